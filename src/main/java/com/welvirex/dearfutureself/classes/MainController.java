/*
 * Connects the app's screens to its helpers, recorder and player, dialogs, local database and
 * remote API. The constructor stores the application object, and every other method reaches the
 * user, config, database, uploader and theme helpers through it. Most network methods first check
 * the config's network flag and report a localized no-connection message to their listener. Long
 * operations report their outcome through the caller's listener, and any progress dialog they show
 * is dismissed after the listener is told. Uploads and downloads all use one temporary archive,
 * audio_temp.zip, in the app's audio folder, and downloads unzip into the audio folder's unzip
 * subfolder, so each transfer overwrites what the previous one left there.
 */
package com.welvirex.dearfutureself.classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.api.APIManager;
import com.welvirex.dearfutureself.api.Interface.RemoveFavoriteResponse;
import com.welvirex.dearfutureself.api.Interface.RequestInformationResponse;
import com.welvirex.dearfutureself.api.Interface.RequestRecordsResponse;
import com.welvirex.dearfutureself.api.Interface.UpdateFavoriteResponse;
import com.welvirex.dearfutureself.api.models.RecordInfoModel;
import com.welvirex.dearfutureself.api.models.RecordsModel;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.dialogs.AboutDialog;
import com.welvirex.dearfutureself.dialogs.ChooseThemeDialog;
import com.welvirex.dearfutureself.dialogs.EmailAddressDialog;
import com.welvirex.dearfutureself.dialogs.EnterPinDialog;
import com.welvirex.dearfutureself.dialogs.ForgotPinDialog;
import com.welvirex.dearfutureself.dialogs.NewUserDialog;
import com.welvirex.dearfutureself.dialogs.PrivacyPolicyDialog;
import com.welvirex.dearfutureself.dialogs.RegisteringUserDialog;
import com.welvirex.dearfutureself.dialogs.RequestingPINDialog;
import com.welvirex.dearfutureself.dialogs.RestoringDiaryDialog;
import com.welvirex.dearfutureself.dialogs.SaveDialog;
import com.welvirex.dearfutureself.dialogs.SecuritySettingsDialog;
import com.welvirex.dearfutureself.dialogs.SettingsDialog;
import com.welvirex.dearfutureself.dialogs.ShareDialog;
import com.welvirex.dearfutureself.dialogs.SigningInDialog;
import com.welvirex.dearfutureself.dialogs.UpdatingPINDialog;
import com.welvirex.dearfutureself.fragments.DiaryRecordFragment;
import com.welvirex.dearfutureself.fragments.RecorderFragment;
import com.welvirex.dearfutureself.interfaces.OnAudioFileDownloadListener;
import com.welvirex.dearfutureself.interfaces.OnEmailAddressDialogListener;
import com.welvirex.dearfutureself.interfaces.OnEnterPinDialogListener;
import com.welvirex.dearfutureself.interfaces.OnForgotPinDialogListener;
import com.welvirex.dearfutureself.interfaces.OnNewUserDialogListener;
import com.welvirex.dearfutureself.interfaces.OnPrivacyPolicyDialogListener;
import com.welvirex.dearfutureself.interfaces.OnRegisterNewUserListener;
import com.welvirex.dearfutureself.interfaces.OnRemoveFavoriteListener;
import com.welvirex.dearfutureself.interfaces.OnRequestInformationListener;
import com.welvirex.dearfutureself.interfaces.OnRequestPINListener;
import com.welvirex.dearfutureself.interfaces.OnRequestRecordsListener;
import com.welvirex.dearfutureself.interfaces.OnSaveDialog;
import com.welvirex.dearfutureself.interfaces.OnSaveLocalListener;
import com.welvirex.dearfutureself.interfaces.OnSaveRemoteListener;
import com.welvirex.dearfutureself.interfaces.OnSecuritySettingsDialog;
import com.welvirex.dearfutureself.interfaces.OnSignInListener;
import com.welvirex.dearfutureself.interfaces.OnThemeSelectionListener;
import com.welvirex.dearfutureself.interfaces.OnUpdateFavoriteListener;
import com.welvirex.dearfutureself.interfaces.OnUpdatingPINListener;
import com.welvirex.dearfutureself.interfaces.OnUploadListener;
import com.welvirex.dearfutureself.interfaces.OnVoiceMailDownload;
import com.welvirex.dearfutureself.models.Record;
import com.welvirex.dearfutureself.models.User;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELFileDownloader;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yelvoiceplayer.YELAudioPlayer;
import com.zalratra.yelvoiceplayer.model.AudioTrack;
import com.zalratra.yelvoicerecorder.YELAudioRecorder;
import com.zalratra.yelvoicerecorder.model.AudioChannel;
import com.zalratra.yelvoicerecorder.model.AudioSampleRate;
import com.zalratra.yelvoicerecorder.model.AudioSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state but the application reference, so any screen can create its own instance from its
 * Context and get the same helpers.
 */
public class MainController {
    /**
     * Request code passed to requestPermissions; the activity gets it back in
     * onRequestPermissionsResult, and nothing here starts the recorder once the permission is
     * granted.
     */
    public static final int REQUEST_MICROPHONE = 1882;
    /**
     * Application object that owns the user, config, database, uploader and theme helpers that the
     * methods below use.
     */
    DearFutureSelfApplication mApp;
    public MainController(Context context) {
        // getApplicationContext returns the single Application whatever kind of Context is passed,
        // so an activity or a service gives the same object; the cast throws ClassCastException if
        // the running application is not a DearFutureSelfApplication.
        mApp = (DearFutureSelfApplication) context.getApplicationContext();
    }

    public DearFutureSelfApplication getApp(){
        return mApp;
    }

    /**
     * Either asks for the microphone permission or opens the recorder, never both in one call, so
     * a caller usually calls this again after the permission result.
     */
    public void showVoiceRecorder(Activity activity, String filePath){
        // Without RECORD_AUDIO the recorder is not opened; the runtime prompt is shown instead and
        // the method returns.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
        }else{
            // The recorder starts at once and keeps the screen on while recording. Its result
            // comes back to the activity with RecorderFragment.REQ_CODE, which equals the player's
            // DiaryRecordFragment.REQ_CODE, so that code alone cannot tell the two apart.
            YELAudioRecorder.with(activity)

                    .setFilePath(filePath)
                    .setColor(getApp().getThemeHelper().getRecordingColor())
                    .setRequestCode(RecorderFragment.REQ_CODE)

                    .setSource(AudioSource.MIC)
                    .setChannel(AudioChannel.STEREO)
                    .setSampleRate(AudioSampleRate.HZ_48000)

                    .setAutoStart(true)
                    .setKeepDisplayOn(true)

                    .record();
        }
    }

    /**
     * Opens the player on the whole list rather than on a single record, starting at position, and
     * it waits for the user to press play because autoStart is false.
     */
    public void showVoicePlayer(Activity activity, ArrayList<Record> records, int position){
        ArrayList<AudioTrack> audioTracks = new ArrayList<>();
        // Tracks are added in the same order as records, so position indexes both lists; for
        // example position 2 starts playback at the third record, and the player's own controls
        // move through the rest.
        for(int i=0;i<records.size();i++){
            String path = records.get(i).getLocalFilename();
            String title = records.get(i).getLabel();
            Date date = records.get(i).getDate();
            audioTracks.add(new AudioTrack(path, title, date));
        }
        YELAudioPlayer.with(activity)
                .setColor(getApp().getThemeHelper().getPlayerColor())
                .setRequestCode(DiaryRecordFragment.REQ_CODE)

                .setSource(com.zalratra.yelvoicerecorder.model.AudioSource.MIC)
                .setChannel(com.zalratra.yelvoicerecorder.model.AudioChannel.STEREO)
                .setSampleRate(com.zalratra.yelvoicerecorder.model.AudioSampleRate.HZ_48000)

                .setAutoStart(false)
                .setKeepDisplayOn(true)

                .play(audioTracks,position);
    }

    /**
     * The dialog only collects the user's choice, and what happens next is up to the OnSaveDialog
     * callback.
     */
    public void showSaveDialog(Activity activity, OnSaveDialog onSaveDialog){
        SaveDialog dialog = new SaveDialog(activity, onSaveDialog);
        dialog.show();
    }

    /**
     * Stores a new local record for an audio file already on disk; the database write runs in
     * YELAsyncTasks' background step, and the listener is called from onPostExecute.
     */
    public void saveLocal(Context context, String audioFile, String email, String subject, String message, Date futureDate, String privacy, OnSaveLocalListener listener){

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask(){
            // Set in onDoInBackground and read in onPostExecute, so they are fields of the task
            // rather than locals.
            Date date;
            String label;
            Record record;

            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... params) {
                // A null return means success; any exception, including one from a missing
                // signed-in user or from the database, is turned into its message and returned as
                // the error string.
                try{
                    date = new Date();

                    // The label is Audio_ followed by the current year, month, day, hour, minute
                    // and second, each separated by underscores, so two saves in the same second
                    // get the same label but different ids.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
                    String formattedDate = sdf.format(date);

                    label = "Audio_"+formattedDate;

                    User user = getApp().getUserHelper().getUser();

                    // The record gets a freshly generated unique id, the signed-in user's id, the
                    // current time as its creation date and the caller's futureDate, so
                    // insertOrUpdate below always adds a new row.
                    record = new Record(YELTools.GenerateUniqueUID(), user.getUserID(), date,
                            futureDate, label, null, audioFile, email, subject, message, privacy, false);
                    getApp().getDatabase().getRecordDB().insertOrUpdate(record);

                    return null;
                }catch (Exception ex){
                    return ex.getMessage();
                }
            }

            @Override
            public void onPostExecute(String error) {
                // Unlike the other methods, this one accepts a null listener and then saves
                // silently.
                if(listener != null){
                    if(error == null){
                        listener.onSuccessful(record);
                    }else{
                        listener.onFailed(error);
                    }
                }
            }
        });


    }
    /**
     * Zips the record's local audio file into the shared temporary archive, then hands that
     * archive to the uploader; the listener hears about each stage in order: onZippingFile,
     * onDoneZippingFile, progress, then success or failure.
     */
    public void saveRemote(Context context, Record record, OnSaveRemoteListener listener){
        if(!getApp().getConfig().isNetworkAvailable()){
            // The listener is required here; this is the only exit when offline, and nothing is
            // zipped.
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        // The same archive path is used by both download methods, so a download running at the
        // same time would write over the zip being uploaded.
        String path = Tools.getAppFolder(context, "audio").getPath() + "/audio_temp.zip";
        ArrayList<String> files = new ArrayList<>();
        files.add(record.getLocalFilename());
        try {
            // Called before zipping starts, with the path the archive will be written to.
            listener.onZippingFile(path);
            // Percent values from zipping and then from uploading arrive on the same onProgress,
            // so a caller sees one progress sequence for each stage.
            ZipHelper.zip(context, files, path, new ZipHelper.OnZipHelper() {
                @Override
                public void onSuccess(String file) {
                    listener.onDoneZippingFile(file);

                    // The uploader receives the zip, not the raw audio file, and the Record it
                    // returns is passed straight on to the caller.
                    getApp().getUploaderHelper().upload(record, file, new OnUploadListener() {
                        @Override
                        public void onSuccessful(Record record) {
                            listener.onSuccessful(record);
                        }

                        @Override
                        public void onFailed(String error) {
                            listener.onFailed(error);
                        }

                        @Override
                        public void onProgress(int percent) {
                            listener.onProgress(percent);
                        }
                    });
                }

                @Override
                public void onFailed(String error) {
                    listener.onFailed(error);
                }

                @Override
                public void onProgress(int percent) {
                    listener.onProgress(percent);
                }
            });
        } catch (IOException ex) {
            // Covers an IOException thrown by ZipHelper.zip itself, as opposed to failures it
            // reports through onFailed.
            listener.onFailed(ex.getMessage());
        }
    }
    /**
     * Deletes the file only if it exists, so a missing file is not an error; an exception such as
     * a SecurityException from File.delete is shown as a short toast and not rethrown.
     */
    public void remove(Context context, String path){
        try{
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }catch(Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void showNewUserDialog(Activity activity, OnNewUserDialogListener listener){
        User user = getApp().getUserHelper().getUser();
        // The dialog is prefilled with the current user's email, so getUser must return a user
        // here.
        NewUserDialog dialog = new NewUserDialog(activity, user.getEmail(), listener);
        dialog.show();
    }

    public void showChooseThemeDialog(Activity activity, OnThemeSelectionListener listener){
        User user = getApp().getUserHelper().getUser();
        ChooseThemeDialog dialog = new ChooseThemeDialog(activity, listener);
        dialog.show();
    }

    /**
     * isRecreate is passed straight to the dialog, which decides how to use it.
     */
    public void showEnterPinDialog(Activity activity, boolean isRecreate, OnEnterPinDialogListener listener){
        EnterPinDialog dialog = new EnterPinDialog(activity, isRecreate, listener);
        dialog.show();
    }

    public void showForgotPinDialog(Activity activity, String email, OnForgotPinDialogListener listener){
        ForgotPinDialog dialog = new ForgotPinDialog(activity, email, listener);
        dialog.show();
    }

    /**
     * The progress dialog is shown before the network check, so even when offline it appears
     * briefly before being dismissed.
     */
    public void registerNewUser(Context context, String email, String pin, OnRegisterNewUserListener listener){
        RegisteringUserDialog dialog = new RegisteringUserDialog(context, null);
        dialog.show();

        if(!getApp().getConfig().isNetworkAvailable()){
            // The caller's listener is called before the dialog is dismissed, both here and in the
            // callbacks below, so listener code runs while the dialog is still on screen.
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            dialog.performDismiss();
        }else {
            // Wraps the caller's listener only to add the dismissal; the user and error pass
            // through unchanged.
            getApp().getUserHelper().register(context, email, pin, new OnRegisterNewUserListener() {
                @Override
                public void onSuccessful(User user) {
                    listener.onSuccessful(user);

                    dialog.performDismiss();
                }

                @Override
                public void onFailed(String error) {
                    listener.onFailed(error);

                    dialog.performDismiss();
                }
            });
        }

    }

    public void showEmailAddressDialog(Activity activity, String email, OnEmailAddressDialogListener listener){
        EmailAddressDialog dialog = new EmailAddressDialog(activity, email, listener);
        dialog.show();
    }

    public void showPrivacyPolicyDialog(Activity activity, OnPrivacyPolicyDialogListener listener){
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, listener);
        dialog.show();
    }

    /**
     * Works the same way as registerNewUser, with a signing-in dialog, and the helper's sign-in
     * result also carries the user's records.
     */
    public void signIn(Context context, String email, String pin, OnSignInListener listener){
        SigningInDialog dialog = new SigningInDialog(context, null);
        dialog.show();

        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            dialog.performDismiss();
        }else {
            getApp().getUserHelper().signIn(context, email, pin, new OnSignInListener() {
                @Override
                public void onSuccessful(User user, ArrayList<Record> records) {
                    listener.onSuccessful(user, records);

                    dialog.performDismiss();
                }

                @Override
                public void onFailed(String message) {
                    listener.onFailed(message);

                    dialog.performDismiss();
                }
            });
        }
    }

    /**
     * Shows a requesting dialog while the user helper asks for a PIN for this email; no PIN value
     * comes back, only success or a failure message.
     */
    public void requestPIN(Context context, String email, OnRequestPINListener listener){
        RequestingPINDialog dialog = new RequestingPINDialog(context);
        dialog.show();

        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            dialog.performDismiss();
        }else {
            getApp().getUserHelper().requestPIN(context, email, new OnRequestPINListener() {
                @Override
                public void onSuccessful() {
                    listener.onSuccessful();

                    dialog.performDismiss();
                }

                @Override
                public void onFailed(String message) {
                    listener.onFailed(message);

                    dialog.performDismiss();
                }
            });
        }
    }

    /**
     * Old and new PIN go to the user helper unchanged; the result is only success or a failure
     * message.
     */
    public void updatingPIN(Context context, String oldPIN, String newPIN, OnUpdatingPINListener listener){
        UpdatingPINDialog dialog = new UpdatingPINDialog(context);
        dialog.show();

        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            dialog.performDismiss();
        }else {
            getApp().getUserHelper().updatePIN(context, oldPIN, newPIN, new OnUpdatingPINListener() {
                @Override
                public void onSuccessful() {
                    listener.onSuccessful();

                    dialog.performDismiss();
                }

                @Override
                public void onFailed(String message) {
                    listener.onFailed(message);

                    dialog.performDismiss();
                }
            });
        }
    }

    /**
     * Signs in and fetches the user's records with the restoring dialog on screen; the records go
     * to the listener and are not stored here, and saveRecords is the method that writes such a
     * list to the database.
     */
    public void signInAndPullRecords(Context context, String email, String pin, OnSignInListener listener){
        RestoringDiaryDialog dialog = new RestoringDiaryDialog(context);
        dialog.show();
        // The message is set after show, and the dialog stays until one of the outcome branches
        // below dismisses it.
        dialog.setMessage(context.getString(R.string.restore_diary));

        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onFailed(context.getResources().getString(R.string.no_internet_connection));
            dialog.performDismiss();
        }else {
            getApp().getUserHelper().signInAndPullRecords(context, email, pin, new OnSignInListener() {
                @Override
                public void onSuccessful(User user, ArrayList<Record> records) {
                    listener.onSuccessful(user, records);

                    dialog.performDismiss();
                }

                @Override
                public void onFailed(String message) {
                    listener.onFailed(message);

                    dialog.performDismiss();
                }
            });
        }
    }

    /**
     * These dialogs take no listener, so any result they produce is handled inside the dialogs
     * themselves.
     */
    public void showSettingsDialog(Activity activity){
        SettingsDialog dialog = new SettingsDialog(activity);
        dialog.show();
    }

    public void showSecuritySettingsDialog(Activity activity, OnSecuritySettingsDialog listener){
        SecuritySettingsDialog dialog = new SecuritySettingsDialog(activity, listener);
        dialog.show();
    }

    public void showShareDialog(Activity activity){
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show();
    }

    public void showAboutDialog(Activity activity){
        AboutDialog dialog = new AboutDialog(activity);
        dialog.show();
    }


    /**
     * Writes a list of records to the local database in the background with a progress dialog; the
     * caller gets no callback, so the dialog closing is the only sign that it has finished.
     */
    public void saveRecords(Context context, ArrayList<Record> records){
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask(){

            RestoringDiaryDialog restoringDiaryDialog;

            @Override
            public void onPreExecute() {
                // The dialog is created before the background step starts, so it already exists
                // when setProgress is called in the loop.
                restoringDiaryDialog = new RestoringDiaryDialog(context);
                restoringDiaryDialog.show();
            }

            @Override
            public String onDoInBackground(String... params) {
                for(int i=0;i<records.size();i++){
                    // insertOrUpdate lets a restored record replace a local row with the same id
                    // instead of adding a duplicate.
                    getApp().getDatabase().getRecordDB().insertOrUpdate(records.get(i));

                    // Multiplying before dividing keeps integer division from dropping to 0; with
                    // 3 records the progress goes 33, 66, 100, while (i + 1) / size * 100 would
                    // give 0, 0, 100. An empty list skips the loop, so nothing is divided by zero.
                    restoringDiaryDialog.setProgress(100 * (i + 1) / records.size());
                }


                return null;
            }

            @Override
            public void onPostExecute(String error) {
                // Reached after the last record is written, with error always null because the
                // background step never returns anything else.
                restoringDiaryDialog.performDismiss();
            }
        });
    }
    /**
     * Downloads a zipped audio file from url into the shared temporary archive, unzips it into the
     * audio folder's unzip subfolder, moves the first extracted file into the audio folder under a
     * name taken from the URL, and reports that local path.
     */
    public void downloadAudioFile(Context context, String url, OnAudioFileDownloadListener listener){
        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onError(context.getResources().getString(R.string.no_internet_connection));
            return;
        }


        // Download, unzip and the final rename are chained through callbacks, so onSuccessful
        // comes only after all three have finished.
        String path = Tools.getAppFolder(context, "audio").getPath() + "/audio_temp.zip";
        File file = new File(path);

        new YELFileDownloader().download(url, file, new YELFileDownloader.OnDownload() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int percent) {
                listener.onDownloadProgress(percent);
            }

            @Override
            public void onDone() {
                // Extraction goes to a separate folder so the extracted files can be told apart
                // from the finished .wav files in the audio folder.
                String unzipPath = Tools.getAppFolder(context, "audio").getPath() + "/unzip";

                try {
                    ZipHelper.unzip(context, path, unzipPath, new ZipHelper.OnZipHelper() {
                        @Override
                        public void onSuccess(String path) {
                            File folder = new File(path);
                            File[] files = folder.listFiles();
                            // Only the first extracted file is kept. For a URL whose last path
                            // segment is abc.zip, File.getName returns abc.zip and the result is
                            // audio/abc.wav; replace changes every .zip in the whole path, not
                            // only the extension.
                            if (files.length > 0) {
                                File f = new File(url);
                                String p = Tools.getAppFolder(context, "audio").getPath() + "/" + f.getName();
                                p = p.replace(".zip", ".wav");
                                File r = new File(p);
                                files[0].renameTo(r);

                                // Each File still holds its path from before the rename, so
                                // deleting files[0] no longer touches the moved audio, and the
                                // loop removes only the remaining extracted files.
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }

                                listener.onSuccessful(p);
                            } else {
                                // An archive that unpacks to nothing is reported as an error and
                                // no .wav is created.
                                listener.onError("Unable to download voice mail.");
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // leave an empty .wav in place of the audio that could not be unzipped
                            try {
                                File f = new File(url);
                                String p = Tools.getAppFolder(context, "audio").getPath() + "/" + f.getName();
                                p = p.replace(".zip", ".wav");
                                File r = new File(p);
                                r.createNewFile();
                            } catch (IOException ex) {

                            }
                            listener.onError(error);
                        }

                        @Override
                        public void onProgress(int percent) {
                            // Unzip progress uses its own callback, separate from
                            // onDownloadProgress, so a caller can show the two stages differently.
                            listener.onUnzippingProgress(percent);
                        }
                    });
                } catch (IOException ex) {
                    // An IOException thrown by starting ZipHelper.unzip is reported here, apart
                    // from failures it reports through onFailed.
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                // Download failures from YELFileDownloader are passed to the listener unchanged.
                listener.onError(message);
            }
        });
    }
    /**
     * Same download, unzip and rename chain as downloadAudioFile, but for the record's remote
     * file, with progress shown in a restoring dialog, and the resulting path stored on the
     * record.
     */
    public void downloadVoiceMessage(Context context, Record record, OnVoiceMailDownload listener){

        // The network check comes before the dialog is created, so when offline no dialog appears,
        // unlike signIn and registerNewUser.
        if(!getApp().getConfig().isNetworkAvailable()){
            listener.onError(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        RestoringDiaryDialog dialog = new RestoringDiaryDialog(context);
        dialog.show();
        dialog.setMessage(context.getString(R.string.restore_download_voice_message));

        String path = Tools.getAppFolder(context, "audio").getPath() + "/audio_temp.zip";
        File file = new File(path);
        new YELFileDownloader().download(record.getRemoteFilename(), file, new YELFileDownloader.OnDownload() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int percent) {
                // Download and unzip progress share this one dialog, so its bar goes through one
                // sequence for each stage.
                dialog.setProgress(percent);
            }

            @Override
            public void onDone() {
                String unzipPath = Tools.getAppFolder(context, "audio").getPath() + "/unzip";

                // The message switches once the download finishes, so the user can see that the
                // second stage, unzipping and saving, has started.
                dialog.setMessage(context.getString(R.string.restore_saving_file));
                try {
                    ZipHelper.unzip(context, path, unzipPath, new ZipHelper.OnZipHelper() {
                        @Override
                        public void onSuccess(String path) {
                            File folder = new File(path);
                            File[] files = folder.listFiles();
                            if (files.length > 0) {
                                File f = new File(record.getRemoteFilename());
                                String p = Tools.getAppFolder(context, "audio").getPath() + "/" + f.getName();
                                p = p.replace(".zip", ".wav");
                                File r = new File(p);
                                files[0].renameTo(r);

                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                                // The caller's Record object is changed in place to point at the
                                // new .wav before it is handed back; nothing here writes it to the
                                // database.
                                record.setLocalFilename(p);
                                listener.onSuccessful(record);
                                dialog.performDismiss();
                            } else {
                                listener.onError("No Voice Mail to restore.");
                                dialog.performDismiss();
                            }
                        }

                        // Unlike downloadAudioFile, an unzip failure here leaves no placeholder
                        // file; it only reports the error and closes the dialog.
                        @Override
                        public void onFailed(String error) {

                            listener.onError(error);
                            dialog.performDismiss();
                        }

                        @Override
                        public void onProgress(int percent) {
                            dialog.setProgress(percent);
                        }
                    });
                } catch (IOException ex) {
                    listener.onError(ex.getMessage());
                    dialog.performDismiss();
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
                dialog.performDismiss();
            }
        });
    }

    /**
     * Adapts the API's three outcomes to a two-callback listener: onUnSuccessful's error text and
     * OnFailed's exception message both end up in onFailed. date and page are passed to the API
     * unchanged.
     */
    public void requestRecords(Context context, Date date, int page, OnRequestRecordsListener response){
        if(!getApp().getConfig().isNetworkAvailable()){
            response.onFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        APIManager.requestRecords(context, date, page, new RequestRecordsResponse() {
            @Override
            public void onSuccess(List<RecordsModel> records) {
                response.onSuccessful(records);
            }

            @Override
            public void onUnSuccessful(String error) {
                response.onFailed(error);
            }

            @Override
            public void OnFailed(Exception error) {
                // getMessage may be null, so a listener should not rely on getting non-empty text
                // here.
                response.onFailed(error.getMessage());
            }
        });
    }

    /**
     * Fetches a single record's details by remote and local id, using the same offline check and
     * mapping of outcomes as requestRecords.
     */
    public void requestInformation(Context context, String remoteId, String recordId, OnRequestInformationListener response){
        if(!getApp().getConfig().isNetworkAvailable()){
            response.onFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        APIManager.requestInformation(context, remoteId, recordId, new RequestInformationResponse() {
            @Override
            public void onSuccess(RecordInfoModel item) {
                response.onSuccessful(item);
            }

            @Override
            public void onUnSuccessful(String error) {
                response.onFailed(error);
            }

            @Override
            public void OnFailed(Exception error) {
                response.onFailed(error.getMessage());
            }
        });
    }

    /**
     * Sends the favorite change to the server only; the returned RecordInfoModel goes to the
     * listener, and the local database is not touched here.
     */
    public void updateFavorite(Context context, String remoteId, String recordId, OnUpdateFavoriteListener response){
        if(!getApp().getConfig().isNetworkAvailable()){
            response.onFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        APIManager.updateFavorite(context, remoteId, recordId, new UpdateFavoriteResponse() {
            @Override
            public void onSuccess(RecordInfoModel item) {
                response.onSuccessful(item);
            }

            @Override
            public void onUnSuccessful(String error) {
                response.onFailed(error);
            }

            @Override
            public void OnFailed(Exception error) {
                response.onFailed(error.getMessage());
            }
        });
    }

    /**
     * Counterpart of updateFavorite for removing a favorite, with the same offline check and the
     * same collapsing of both failure kinds into onFailed.
     */
    public void removeFavorite(Context context, String remoteId, String recordId, OnRemoveFavoriteListener response){
        if(!getApp().getConfig().isNetworkAvailable()){
            response.onFailed(context.getResources().getString(R.string.no_internet_connection));
            return;
        }

        APIManager.removeFavorite(context, remoteId, recordId, new RemoveFavoriteResponse() {
            @Override
            public void onSuccess(RecordInfoModel item) {
                response.onSuccessful(item);
            }

            @Override
            public void onUnSuccessful(String error) {
                response.onFailed(error);
            }

            @Override
            public void OnFailed(Exception error) {
                response.onFailed(error.getMessage());
            }
        });
    }
}
