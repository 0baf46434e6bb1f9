/*
 * Runs a blocking HttpURLConnection download through YELAsyncTasks without a progress dialog.
 * onPreExecute runs before the request. The background job copies the body in 8 KB chunks and
 * posts each new percentage to the main looper. Its return value picks the outcome: null means
 * onDone, and any text means onError.
 */
package com.zalratra.yellibbaselibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a worker thread, overwriting it. All callbacks run on the UI
 * thread. A status outside 2xx is reported through onError.
 */
public class YELFileDownloader {

    public interface OnDownload {
        void onPreExecute();
        void onProgress(int percent);
        void onDone();
        void onError(String message);
    }

    public void download(final String url, final File target, final OnDownload onDownload) {
        // Progress must go through this handler, because YELAsyncTasks brings only the final
        // result back to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        YELAsyncTasks.executeSimpleAsyncTask(null, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {
                onDownload.onPreExecute();
            }

            @Override
            public String onDoInBackground(String... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    // Returned rather than thrown, and this text still reaches onError. The target
                    // file is neither created nor deleted on this path.
                    if (status < 200 || status >= 300) {
                        return "Download failed: HTTP " + status;
                    }
                    // This is -1 when the server sends no length. The total > 0 check below then
                    // skips every progress call, though the download still completes.
                    long total = connection.getContentLengthLong();
                    File folder = target.getParentFile();
                    // The mkdirs result is not checked. If the folder cannot be made,
                    // FileOutputStream throws, and the catch reports that.
                    if (folder != null) folder.mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        long received = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            received += n;
                            // For example, 1,000,000 of 4,000,000 bytes gives 25. Only changed
                            // values are posted, and the last chunk posts 100 when the length is
                            // known.
                            if (total > 0 && (int) (received * 100 / total) != last) {
                                last = (int) (received * 100 / total);
                                postProgress(handler, last);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    return null;
                } catch (Exception e) {
                    // Any exception, even one raised before the file was opened, deletes whatever
                    // is at target.
                    target.delete();
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                } finally {
                    // Runs on every path, including the early HTTP error return.
                    if (connection != null) connection.disconnect();
                }
            }

            private void postProgress(Handler handler, final int percent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownload.onProgress(percent);
                    }
                });
            }

            @Override
            public void onPostExecute(String error) {
                // A null result means the copy finished without an exception.
                if (error == null) onDownload.onDone();
                else onDownload.onError(error);
            }
        });
    }
}
