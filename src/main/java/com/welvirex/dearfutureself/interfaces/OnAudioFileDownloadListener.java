/*
 * Callbacks for an audio download: download and unzip progress, then the file path or an error.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnAudioFileDownloadListener {

    void onSuccessful(String filePath);

    void onError(String message);

    void onDownloadProgress(int progress);

    void onUnzippingProgress(int progress);
}
