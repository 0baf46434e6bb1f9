/*
 * Asks a new user for an email address, prefilled with the given default when there is one. The
 * address goes to the listener's OnSave only after it passes validation; a failure shows a toast
 * and keeps the dialog open. The close icon and the HTML-formatted existing-user link report
 * OnCancel and OnSignIn instead. Construction finds views, wires handlers and fills the display in
 * that order, and onShow hides the soft keyboard.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.interfaces.OnNewUserDialogListener;
import com.zalratra.yellibbaselibrary.YELTools;

public class NewUserDialog extends DearFutureSelfDialog {

    private ImageView ivBtnClose;
    private EditText etToEmail;
    private Button btnContinue;
    private TextView tvExistingUser;
    private OnNewUserDialogListener mOnNewUserDialogListener;
    private String mDefaultEmail;
    private RelativeLayout rlMainBackground;



    public NewUserDialog(Context context, String defaultEmail, OnNewUserDialogListener onNewUserDialogListener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_new_user);

        // Not cancelable, so the user must leave through one of the three listener callbacks.
        setCancelable(false);

        mOnNewUserDialogListener = onNewUserDialogListener;
        mDefaultEmail = defaultEmail;

        initialize();
    }

    /**
     * Uses the email field's window token to ask the input method service to hide the keyboard
     * once the dialog appears.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etToEmail.getWindowToken(), 0);
    }

    /**
     * Rejects an empty entry before calling YELTools.isEmailValid; both failures show the same
     * email_invalid toast and return false, so callers only check the result.
     */
    private boolean isValid(){
        String email = etToEmail.getText().toString();

        if (email.isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!YELTools.isEmailValid(email)){
                Toast.makeText(getContext(), getContext().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        }

    }

    private void initializeVariables(){
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        etToEmail = (EditText) findViewById(R.id.etToEmail);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        tvExistingUser = (TextView) findViewById(R.id.tvExistingUser);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void updateDisplayTheme(){
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setButtonTheme(btnContinue);
    }

    private void initializeDisplay(){
        // A null or empty default leaves the field as the layout defines it.
        if (null != mDefaultEmail && !mDefaultEmail.isEmpty()) {
            etToEmail.setText(mDefaultEmail);
        }

        Spanned s;
        // The fromHtml overload with a mode flag exists only from API level N, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            s = Html.fromHtml(getContext().getString(R.string.email_existing_user_sign_in),Html.FROM_HTML_MODE_COMPACT);
        } else {
            s = Html.fromHtml(getContext().getString(R.string.email_existing_user_sign_in));
        }
        tvExistingUser.setText(s);

        updateDisplayTheme();
    }

    private void initializeButtons(){
        Animation.buttonClick(btnContinue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read again after validation and passed as typed, without trimming.
                if (isValid()){
                    mOnNewUserDialogListener.OnSave(getDialog(), etToEmail.getText().toString());
                }

            }
        });

        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnNewUserDialogListener.OnCancel(getDialog());
            }
        });

        Animation.buttonClick(tvExistingUser, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnNewUserDialogListener.OnSignIn(getDialog());
            }
        });

    }

    /**
     * Views must be looked up before the handlers and display setup use them.
     */
    private void initialize(){
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    /**
     * Lets the anonymous listeners pass the dialog to callbacks, where "this" would be the
     * listener.
     */
    private NewUserDialog getDialog(){
        return this;
    }
}
