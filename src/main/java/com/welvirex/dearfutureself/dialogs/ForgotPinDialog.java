/*
 * Shows a confirmation screen for recovering a forgotten PIN and passes the user's choice to the
 * listener. Continuing sends the stored default email to onRequestPIN, and closing calls onCancel.
 * Setup runs once from the constructor, looking up views before wiring buttons and applying the
 * theme; no code here dismisses the dialog.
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
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.interfaces.OnForgotPinDialogListener;

public class ForgotPinDialog extends DearFutureSelfDialog {

    private ImageView ivBtnClose;
    private Button btnContinue;
    private OnForgotPinDialogListener mOnForgotPinDialogListener;
    private String mDefaultEmail;
    private RelativeLayout rlMainBackground;



    /**
     * defaultEmail is stored as given and only passed on to onRequestPIN; it is neither shown nor
     * checked here.
     */
    public ForgotPinDialog(Context context, String defaultEmail, OnForgotPinDialogListener onForgotPinDialogListener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_forgot_pin);

        // Not cancelable, so back presses and outside touches do nothing; only the two listener
        // callbacks respond to the user.
        setCancelable(false);

        mOnForgotPinDialogListener = onForgotPinDialogListener;
        mDefaultEmail = defaultEmail;

        initialize();
    }

    private void initializeVariables(){
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);

    }

    private void updateDisplayTheme(){
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setButtonTheme(btnContinue);
    }

    private void initializeDisplay(){
        updateDisplayTheme();
    }

    private void initializeButtons(){
        Animation.buttonClick(btnContinue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnForgotPinDialogListener.onRequestPIN(getDialog(), mDefaultEmail);
            }
        });

        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnForgotPinDialogListener.onCancel(getDialog());
            }
        });

    }

    /**
     * Views must be found first, since the button wiring and theme both use them.
     */
    private void initialize(){
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    @Override
    public void onShow(DialogInterface di) {

    }

    /**
     * Gives the anonymous click listeners the dialog itself, because "this" inside them is the
     * listener.
     */
    private ForgotPinDialog getDialog(){
        return this;
    }
}
