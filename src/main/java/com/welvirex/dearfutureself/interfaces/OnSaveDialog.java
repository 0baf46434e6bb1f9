/*
 * Choice from a save dialog: send with recipient, subject, body, future date and privacy, or
 * cancel.
 */
package com.welvirex.dearfutureself.interfaces;

import java.util.Date;

public interface OnSaveDialog {

    void onSend(String to, String subject, String body, Date futureDate, String privacy);

    void onCancel();

}
