/*
 * Uploads one recording and its metadata as a multipart form to the uploader endpoint on a
 * background task, then reports through an OnUploadListener. onDoInBackground builds the form from
 * the Record, adds the file, joins the server's reply lines and decides success from their text.
 * onPostExecute turns a null result into onSuccessful and any string into onFailed. On success the
 * reply text is stored on the same Record as its remote filename before that Record reaches the
 * listener.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;

import com.welvirex.dearfutureself.constants.API;
import com.welvirex.dearfutureself.database.contract.RecordContract;
import com.welvirex.dearfutureself.interfaces.OnUploadListener;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UploaderHelper extends RecordContract {
    private Context context;
    private static final String charset = "UTF-8";

    public UploaderHelper(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    public void upload(Record record, final String uploadFile,
                       final OnUploadListener onUploadListener) {

        YELAsyncTasks.executeSimpleAsyncTask(getContext(), "", "",
                false, new YELAsyncTasks.OnSimpleAysncTask() {

                    String url = API.API_UPLOADER;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... voids) {
                        try {
                            File uploadedFile = new File(uploadFile);

                            YELDataUploader multipart =
                                    new YELDataUploader(url, charset,
                                            new YELDataUploader.OnUpload() {
                                                @Override
                                                public void onProgress(int progress) {
                                                    // Upload progress reported by the uploader goes
                                                    // straight to the caller's listener.
                                                    onUploadListener.onProgress(progress);
                                                }
                                            });

                            multipart.addFormField("uid", record.getUid());
                            multipart.addFormField("userId", record.getUserId());
                            multipart.addFormField("createdDate", YELUtilsSQLite.DateToSQLiteDateTimeString(
                                    record.getDate()));
                            multipart.addFormField("futureDate", YELUtilsSQLite.DateToSQLiteDateTimeString(
                                    record.getFutureDate()));
                            multipart.addFormField("label", record.getLabel());

                            // The recipient address is lowercased only in the request; the Record
                            // keeps its own value.
                            multipart.addFormField("toEmail", record.getToEmail().toLowerCase());

                            multipart.addFormField("Subject", record.getSubject());
                            multipart.addFormField("message", record.getMessage());
                            multipart.addFormField("privacy", record.getPrivacy());

                            multipart.addFilePart("uploaded_file", uploadedFile);

                            List<String> response = multipart.finish();

                            // Reply lines are joined with no separator, so a multi-line reply
                            // becomes one string.
                            String result = "";
                            for (int i = 0; i < response.size(); i++) {
                                result += response.get(i);
                            }

                            // Any reply without "Error" counts as success, and its whole text is
                            // taken as the remote filename. Setting result to null is what signals
                            // success to onPostExecute. A reply containing "Error" is returned
                            // unchanged as the failure message.
                            if (!result.contains("Error")) {//Success
                                record.setRemoteFilename(result);
                                result = null;
                            }

                            return result;

                        } catch (IOException e) {
                            // Network or file errors become the failure message.
                            return e.getMessage();
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if(error != null){
                            onUploadListener.onFailed(error);
                        } else {
                            onUploadListener.onSuccessful(record);
                        }
                    }
                });
    }
}
