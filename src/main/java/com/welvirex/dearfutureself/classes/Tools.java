/*
 * Static helpers for time labels and dates, app storage folders, connectivity, HTML text and an
 * app restart. Folder lookups go through createAppFolder, which prefers the app's external files
 * directory and falls back to a path under /data. cleanAudioDirectory uses that lookup to find and
 * delete the "audio" folder. getFormattedDate and FormattedDateToDate share one pattern, so a
 * formatted date can be parsed back.
 */
package com.welvirex.dearfutureself.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class Tools {

    public static String formatLabel(Date date) {
        // Format label
        String formattedTime = "";
        String label = "";

        if (date != null) {
            // 12-hour clock with an AM/PM marker in the default locale; for example, 14:05:09
            // becomes "Audio\n02:05:09 PM". A null date yields an empty label.
            formattedTime = new SimpleDateFormat("hh:mm:ss a").format(date);
            label = "Audio\n" + formattedTime;
        }

        return label;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Create or prepare directory for media access
     */
    private static File createAppFolder(Context context, String folder) {
        File dir, result;

        if (Tools.isExternalStorageWritable()) {
            dir = new File(context.getExternalFilesDir(null), folder);

            // mkdirs' result is not checked, so the File is returned whether or not the directory
            // could be created.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            result = dir;
        } else {
            // Used when external storage is not fully mounted: a directory under /data named after
            // the package.
            dir = new File("/data/" + context.getApplicationContext().getPackageName() + "/" + folder);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            result = dir;
        }

        return result;
    }

    public static File getAppFolder(Context context, String folder) {
        return createAppFolder(context, folder);
    }

    public static String createFilename(String extension) {
        // A zero-padded 24-hour pattern with one-second resolution, so two calls within the same
        // second with the same extension return the same name.
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(
                new Date());

        return timeStamp + "." + extension;
    }

    public static String getFormattedDate(Date date) {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public static Date FormattedDateToDate(String dateString){
        Date date;

        // Must match getFormattedDate's pattern and locale, because this parses that method's
        // output.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable string yields the current date instead of failing; the stack trace is
            // only printed.
            date = new Date();
        }

        return date;
    }

    public static void restartApp() {
        Intent mStartActivity = new Intent(DearFutureSelfApplication.getInstance(),
                MainActivity.class);

        int mPendingIntentId = 1976;
        PendingIntent mPendingIntent = PendingIntent.getActivity(DearFutureSelfApplication.getInstance(),
                mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) DearFutureSelfApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // The alarm fires about 100 ms later, after System.exit below has ended the process. The
        // system holds the alarm, so MainActivity starts in a fresh process. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with this request code.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static void cleanAudioDirectory(Context context) {
        String path = Tools.getAppFolder(context, "audio").getPath() + "/";
        File directory = new File(path);

        try {
            // getAppFolder first recreates the folder if it is missing. deleteDirectory then
            // removes it with all its contents, and the next getAppFolder call makes it again. An
            // IOException is printed and otherwise ignored.
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void SetTextHTML(TextView textView, String htmlString){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and up takes the flags argument; older releases only have the one-argument
            // form.
            textView.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(htmlString));
        }
    }
}
