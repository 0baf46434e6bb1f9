/*
 * Runs a String-returning job off the main thread, with an optional modal progress dialog. The
 * caller's request first moves to the main looper, or runs inline if it is already there. That
 * step shows the dialog, calls onPreExecute, and hands onDoInBackground to a shared thread pool.
 * The result is then posted back to the main looper, where the dialog is dismissed before
 * onPostExecute gets it.
 */
package com.zalratra.yellibbaselibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * onPreExecute and onPostExecute run on the UI thread, onDoInBackground on a worker thread. An
 * exception thrown in the background reaches onPostExecute as its message.
 */
public class YELAsyncTasks {

    /**
     * A cached pool makes a new thread whenever none is idle, so concurrent tasks never queue
     * behind each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public interface OnSimpleAysncTask {
        void onPreExecute();
        String onDoInBackground(String... params);
        void onPostExecute(String result);
    }

    public static void executeSimpleAsyncTask(final Context context, final String title, final String message,
                                              final boolean show, final OnSimpleAysncTask task) {
        final Handler handler = new Handler(Looper.getMainLooper());
        runOnUiThread(handler, new Runnable() {
            @Override
            public void run() {
                // With show false no dialog is made, so context may be null, as YELFileDownloader
                // passes it.
                final ProgressDialog dialog = show ? ProgressDialog.show(context, title, message, true, false) : null;
                task.onPreExecute();
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        String result;
                        try {
                            // Called with no arguments, so params is always an empty array.
                            result = task.onDoInBackground();
                        } catch (Exception e) {
                            // onPostExecute cannot tell this text from a normal return value.
                            // YELFileDownloader returns null for success and text for failure to
                            // keep the two apart.
                            result = e.getMessage() != null ? e.getMessage() : e.toString();
                        }
                        final String r = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                task.onPostExecute(r);
                            }
                        });
                    }
                });
            }
        });
    }

    static void runOnUiThread(Handler handler, Runnable r) {
        // On the main thread the runnable runs inline, so onPreExecute has finished before
        // executeSimpleAsyncTask returns.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }
}
