/*
 * Single callback fired when changing the PIN is chosen in the security settings.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnSecuritySettingsDialog {

    void onChangePINSelected();
}
