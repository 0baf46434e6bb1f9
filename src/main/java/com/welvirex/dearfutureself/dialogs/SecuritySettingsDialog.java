/*
 * Shows and changes whether security is enabled, and offers a button to change the PIN. The radio
 * group reflects getSettingsHelper().isSecured() when built, and each change in it is written
 * straight back through setSecurity, so there is no save step. Closing only dismisses, while the
 * PIN button calls the OnSecuritySettingsDialog listener and leaves the dialog open.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.interfaces.OnSecuritySettingsDialog;

public class SecuritySettingsDialog extends DearFutureSelfDialog {

    private RelativeLayout rlContainer;

    private Button btnChangePIN;
    private ImageView ivBtnClose;
    private RadioGroup rgSecurity;

    private OnSecuritySettingsDialog mOnSecuritySettingsDialog;

    public SecuritySettingsDialog(Context context, OnSecuritySettingsDialog onSecuritySettingsDialog) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_security_settings);
        setCancelable(false);
        mOnSecuritySettingsDialog = onSecuritySettingsDialog;
        initialize();
    }

    /**
     * OnShow
     *
     * @param dialog security settings dialog
     */
    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Initialize
     */

    private void initializeVariables() {
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        rgSecurity = (RadioGroup) findViewById(R.id.rgSecurity);
        btnChangePIN = (Button) findViewById(R.id.btnChangePIN);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
    }

    private void updateDisplayTheme() {
        getThemeHelper().setDialogTheme(rlContainer);
        getThemeHelper().setButtonTheme(btnChangePIN);
    }

    private void initializeDisplay() {
        // Because initializeButtons runs first, this check also fires the change listener, which
        // calls setSecurity with the value for the checked button's index.
        if (getSettingsHelper().isSecured()) {
            rgSecurity.check(R.id.rbEnableSecurity);
        } else {
            rgSecurity.check(R.id.rbDisableSecurity);
        }
        updateDisplayTheme();
    }

    private void initializeButtons() {

        rgSecurity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                // The choice is taken from child position: index 0 enables security and any other
                // index disables it, so reordering the layout's buttons changes the meaning.
                if (index == 0) {
                    getSettingsHelper().setSecurity(true);
                } else {
                    getSettingsHelper().setSecurity(false);
                }
            }
        });

        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without notifying the listener; the security choice has already been
                // stored on each change.
                dismiss();
            }
        });

        Animation.buttonClick(btnChangePIN, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; what happens next is up to the listener.
                mOnSecuritySettingsDialog.onChangePINSelected();
            }
        });
    }

    /**
     * Listeners are attached before initializeDisplay sets the initial radio selection, so that
     * selection goes through the change listener too.
     */
    private void initialize() {
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }
}
