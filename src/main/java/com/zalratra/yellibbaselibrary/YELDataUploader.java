/*
 * Sends one multipart/form-data POST over a connection opened in the constructor. Callers add
 * parts in the order they should appear. Each add writes its boundary line, headers and content
 * straight to the connection's stream. The request must end with finish, which closes the stream
 * and disconnects, so an instance serves one request. Upload progress for file parts is reported
 * to the optional OnUpload listener on the calling thread.
 */
package com.zalratra.yellibbaselibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data POST. The body is streamed in chunks while it is written; finish() sends
 * the closing boundary and returns the response lines. A status outside 2xx throws IOException.
 */
public class YELDataUploader {

    private static final String LINE_FEED = "\r\n";
    /**
     * The millisecond clock makes the boundary differ between uploads. It must not occur inside
     * any part's content, or the server would split the body there.
     */
    private final String mBoundary = "----YELDataUploader" + System.currentTimeMillis();
    private final String mCharset;
    private final HttpURLConnection mConnection;
    private final OutputStream mOutputStream;
    private final OnUpload mOnUpload;

    public interface OnUpload {
        void onProgress(int progress);
    }

    public YELDataUploader(String url, String charset, OnUpload onUpload) throws IOException {
        mCharset = charset;
        mOnUpload = onUpload;
        // openConnection gives an HttpsURLConnection with the default SSL setup for https URLs.
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        // Chunked mode sends bytes as they are written instead of buffering the whole body to find
        // its length, so a large file need not fit in memory.
        mConnection.setChunkedStreamingMode(8192);
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        // Getting the output stream connects, so the constructor can throw network IOExceptions,
        // and every request setting must come before this line.
        mOutputStream = mConnection.getOutputStream();
    }

    private void write(String text) throws IOException {
        mOutputStream.write(text.getBytes(mCharset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + mCharset + LINE_FEED + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // The guess uses only the file name's extension; an unknown one gets
        // application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        long total = file.length();
        long sent = 0;
        int last = -1;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, n);
                sent += n;
                // For example, 4096 of 16384 bytes gives 25. An empty file never enters the loop,
                // so a zero total is never divided by.
                int percent = (int) (sent * 100 / total);
                // Only changed percentages are reported, so a file of any size gives at most 101
                // callbacks.
                if (percent != last && mOnUpload != null) {
                    last = percent;
                    mOnUpload.onProgress(percent);
                }
            }
        } finally {
            in.close();
        }
        // Guarantees a final 100, even for an empty file, where the loop reported nothing.
        if (last != 100 && mOnUpload != null) mOnUpload.onProgress(100);
        // The CRLF ends the file content, so the next boundary starts on its own line.
        write(LINE_FEED);
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        try {
            // The closing boundary ends with two extra dashes, which marks the end of the body.
            write("--" + mBoundary + "--" + LINE_FEED);
            mOutputStream.close();
            // Blocks until the server answers the completed body.
            int status = mConnection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // getErrorStream can be null when the server sent no body, hence the null check below.
            InputStream in = ok ? mConnection.getInputStream() : mConnection.getErrorStream();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, mCharset));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) response.add(line);
                } finally {
                    reader.close();
                }
            }
            // The body lines are joined with no separator in the message.
            if (!ok) throw new IOException("Error: HTTP " + status + " " + String.join("", response));
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            mConnection.disconnect();
        }
        return response;
    }
}
