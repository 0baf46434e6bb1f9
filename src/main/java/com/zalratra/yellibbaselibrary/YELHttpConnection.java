/*
 * Runs one HTTP request through YELAsyncTasks.executeSimpleAsyncTask. The background step reads
 * the body line by line, and the post-execute step passes either the body to onResponse or a
 * message to onError. Parameters are fetched from the listener's onAddParameters on every call.
 * execute appends them URL-encoded to the query string of a GET, while execute2 sends them as
 * request headers over an HTTPS connection. Each call starts a new task, so the same instance can
 * be executed more than once.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * The purpose of this code is separation of logic from the view
 */
public class YELHttpConnection {

    private HttpURLConnection mConnection;
    private OutputStream mOutputStream;

    private Context mContext;
    private OnHttpConnectionListener mOnHttpConnectionListener;
    private String mHttpUrl;

    public interface OnHttpConnectionListener {
        void onResponse(String response);
        void onError(String info);
        HashMap<String, String> onAddParameters();
    }

    public YELHttpConnection(Context context, String url, OnHttpConnectionListener listener){
        mContext = context;
        mOnHttpConnectionListener = listener;
        mHttpUrl = url;
    }

    public void execute2(){

        YELAsyncTasks.executeSimpleAsyncTask(mContext, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // Carries the failure text from the background step to onPostExecute, and is cleared
            // before each run.
            String errorMsg;

            @Override
            public void onPreExecute() {
                errorMsg = null;
            }

            @Override
            public String onDoInBackground(String... parameter) {

                try{

                    URL url = new URL(mHttpUrl);
                    // The cast requires an https URL; any other connection type throws here and is
                    // reported through onError.
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                    // parameters are sent as request headers
                    HashMap<String, String> params = mOnHttpConnectionListener.onAddParameters();
                    if(params != null) {
                        for (String key : params.keySet()) {
                            connection.setRequestProperty(key, params.get(key));
                        }
                    }

                    // Reading the input stream sends the request with the default method, and a
                    // status of 400 or above throws, which is caught below.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder result = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        result.append(line + "\n");
                    bufferedReader.close();

                    return result.toString();

                } catch (Exception e) {
                    errorMsg = e.toString();
                    // A null result is how onPostExecute tells failure apart; an empty body is
                    // still passed to onResponse.
                    return null;
                }
            }

            @Override
            public void onPostExecute(String result) {
                if(result != null) {
                    mOnHttpConnectionListener.onResponse(result);
                } else {
                    mOnHttpConnectionListener.onError(errorMsg);
                }
            }
        });
    }

    /**
     * The parameters are added to a copy of mHttpUrl, so each call sends them once.
     */
    public void execute() {

        YELAsyncTasks.executeSimpleAsyncTask(mContext, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            StringBuffer mResult;

            @Override
            public void onPreExecute() {
                // A fresh buffer for each run, so a second execute does not append to the previous
                // response.
                mResult = new StringBuffer();
            }

            // returns null on success, otherwise the error message
            @Override
            public String onDoInBackground(String... strings) {

                //HTTP Connection
                HttpURLConnection urlConnection  = null;
                InputStream inputStream = null;
                BufferedReader bufferedReader = null;

                try{

                    String httpUrl = mHttpUrl;
                    HashMap<String, String> params = mOnHttpConnectionListener.onAddParameters();
                    if(params != null) {
                        // With an empty map the "?" added here is removed again below, leaving the
                        // URL as it was; a URL that already ended in "?" loses that "?".
                        if (httpUrl.charAt(httpUrl.length() - 1) != '?') {
                            httpUrl += "?";
                        }
                        for (String key : params.keySet()) {
                            // Only values are encoded, so a space in a value becomes "+" while
                            // keys go in unchanged; a null value throws and ends up in onError.
                            String param = URLEncoder.encode(params.get(key), "UTF-8");
                            httpUrl += key + "=" + param + "&";
                        }

                        // remove the last symbol
                        httpUrl = httpUrl.substring(0, httpUrl.length() - 1);
                    }

                    URL url = new URL(httpUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    //Read the server response
                    if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                        return urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
                    }
                    inputStream = urlConnection.getInputStream();
                    if(inputStream == null) return null;

                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    while ( (line = bufferedReader.readLine()) != null ) {
                        mResult.append(line + "\n");
                    }
                }
                catch (Exception e){
                    // Falls back to toString so the returned text is never null, because null here
                    // would be taken as success.
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
                finally {
                    // Runs on every return path, including the early error returns above.
                    if (urlConnection != null) urlConnection.disconnect();
                }

                return null;
            }

            @Override
            public void onPostExecute(String errorMsg) {
                if(errorMsg == null) {
                    mOnHttpConnectionListener.onResponse(mResult.toString());
                } else {
                    mOnHttpConnectionListener.onError(errorMsg);
                }
            }
        });
    }
}
