/*
 * Asks for an email address, optionally prefilled, in a dialog that back and outside touches can't
 * cancel, and reports the outcome to a listener. Continue validates the text and calls onDone only
 * when it passes. Close calls onCancel, and the create-account link calls onCreateNewAccount. Each
 * call passes this dialog, and since the dialog never dismisses itself, the listener must close
 * it.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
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
import com.welvirex.dearfutureself.interfaces.OnEmailAddressDialogListener;
import com.zalratra.yellibbaselibrary.YELTools;

public class EmailAddressDialog extends DearFutureSelfDialog {

    private RelativeLayout rlMainBackground;
    private ImageView ivBtnClose;
    private EditText etToEmail;
    private Button btnContinue;
    private TextView tvCreateNewUser;

    private OnEmailAddressDialogListener mOnEmailAddressDialogListener;
    private String mDefaultEmail;

    public EmailAddressDialog(Context context, String defaultEmail, OnEmailAddressDialogListener onEmailAddressDialogListener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_email_address);
        setCancelable(false);

        mOnEmailAddressDialogListener = onEmailAddressDialogListener;
        mDefaultEmail = defaultEmail;

        initialize();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This uses the email field's window token, so it relies on initialize having found
        // etToEmail in the constructor.
        imm.hideSoftInputFromWindow(etToEmail.getWindowToken(), 0);
    }

    private boolean isValid() {
        String email = etToEmail.getText().toString();

        // An empty field and a malformed address show the same toast. The empty check runs first,
        // so isEmailValid is never handed an empty string here.
        if (email.isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();

            return false;
        } else if (!YELTools.isEmailValid(email)) {
            Toast.makeText(getContext(), getContext().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    private void initializeVariables() {
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        etToEmail = (EditText) findViewById(R.id.etToEmail);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        tvCreateNewUser = (TextView) findViewById(R.id.tvCreateNewUser);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void updateDisplayTheme() {
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setButtonTheme(btnContinue);
    }

    private void initializeDisplay() {
        // A null or empty default leaves the field as the layout defines it.
        if (mDefaultEmail != null && !mDefaultEmail.isEmpty()) {
            etToEmail.setText(mDefaultEmail);
        }

        // Android N added the flags argument to Html.fromHtml and deprecated the one-argument
        // form, so older versions take the else branch. COMPACT mode separates block elements with
        // single line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvCreateNewUser.setText(Html.fromHtml(getContext().getString(R.string.email_tap_here_to_create_account), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvCreateNewUser.setText(Html.fromHtml(getContext().getString(R.string.email_tap_here_to_create_account)));
        }

        updateDisplayTheme();
    }

    private void initializeButtons() {
        Animation.buttonClick(btnContinue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    // The text is read again here, right after isValid checked it, so the listener
                    // receives exactly what was validated.
                    mOnEmailAddressDialogListener.onDone(getDialog(), etToEmail.getText().toString());
                }
            }
        });
        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnEmailAddressDialogListener.onCancel(getDialog());
            }
        });
        Animation.buttonClick(tvCreateNewUser, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnEmailAddressDialogListener.onCreateNewAccount(getDialog());
            }
        });
    }

    private void initialize() {
        // View lookup must come first, because the click handlers and the display setup both use
        // these fields.
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    /**
     * This returns the outer dialog, because inside the anonymous click listeners "this" refers to
     * the listener.
     */
    private EmailAddressDialog getDialog() {
        return this;
    }
}
