/*
 * Collects a four-digit PIN on a custom keypad in one of two modes. One sets a new PIN in two
 * rounds, enter and then retype to confirm. The other checks an existing PIN through the
 * listener's validatePIN. Digit, delete and clear taps edit mPIN or mRetypePIN, chosen by
 * mIsReEnterPIN, and the display mirrors the active string as asterisks. When the active string
 * reaches four characters the keypad is disabled. After a short delay or a shake animation the
 * dialog then moves to the confirm round, reports OnDone with the PIN, or restarts at its first
 * prompt.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.interfaces.OnEnterPinDialogListener;

public class EnterPinDialog extends DearFutureSelfDialog {

    /**
     * Length at which an entry is complete; a digit tapped past it is trimmed off again, and
     * reaching it triggers the check or the move to the confirm round.
     */
    private static final int MAX_PIN = 4;

    private ImageView ivBtnClose;
    private RelativeLayout rlContainer;
    private TextView tvDisplay;
    private TextView tvTitle;
    private TextView tvInstructions;
    private TextView tvForgotPin;
    private Button btnDel;
    private Button btnClear;
    private RelativeLayout rlMainContainer;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;

    private OnEnterPinDialogListener mOnEnterPinDialogListener;

    /**
     * Fixed by the constructor: true runs the enter-and-confirm flow, false runs a single entry
     * checked by the listener.
     */
    private boolean mNewPIN;

    /**
     * mPIN holds the first or only entry and mRetypePIN the confirmation; mRetypePIN is first set
     * to empty by setupConfirmNewPIN, so it is null until the confirm round begins.
     */
    private String mPIN;
    private String mRetypePIN;
    /**
     * True only during the confirm round; every editing handler and updatePINDisplay use it to
     * pick which of the two strings to act on.
     */
    private boolean mIsReEnterPIN;

    public EnterPinDialog(Context context, boolean newPIN, OnEnterPinDialogListener onEnterPinDialogListener) {
        super(context);

        // Must come before setContentView, since Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets only the layout's own background show around the
        // keypad.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_enter_pin);

        // Back presses and outside touches do not close the dialog, so the user leaves only
        // through the close icon or a completed PIN reported to the listener.
        setCancelable(false);

        mOnEnterPinDialogListener = onEnterPinDialogListener;
        mNewPIN = newPIN;

        initialize();
    }

    private boolean isNewPIN() {
        return mNewPIN;
    }

    private String getPIN() {
        return mPIN;
    }

    private void clearPIN(){
        mPIN = "";
    }

    private String getRetypePIN(){
        return  mRetypePIN;
    }

    private void clearRetypePIN(){
        mRetypePIN = "";
    }

    /**
     * Exact string comparison, consulted only once the retyped entry has MAX_PIN characters; for
     * example "1234" against "1243" fails and leads to animateInvalid.
     */
    private boolean isValidPIN(){
        return getPIN().equals(getRetypePIN());
    }

    private boolean isReEnterPIN(){
        return mIsReEnterPIN;
    }

    /**
     * Starts or restarts the first round of setting a new PIN: empties the entry, leaves confirm
     * mode and hides the forgot-PIN link.
     */
    private void setupEnterNewPIN(){
        clearPIN();
        mIsReEnterPIN = false;

        tvDisplay.setText("");
        tvTitle.setText(getContext().getString(R.string.secure_your_app));
        tvInstructions.setText(getContext().getString(R.string.secure_enter_a_pin));
        tvForgotPin.setVisibility(View.GONE);
    }

    /**
     * Switches to the confirm round while keeping mPIN, so the retyped entry can be compared with
     * it.
     */
    private void setupConfirmNewPIN(){
        clearRetypePIN();
        mIsReEnterPIN = true;

        tvDisplay.setText("");
        tvTitle.setText(getContext().getString(R.string.secure_reenter_pin));
        tvInstructions.setText(getContext().getString(R.string.secure_confirm_pin));
        tvForgotPin.setVisibility(View.GONE);
    }

    /**
     * Prompt for an existing PIN; unlike the new-PIN prompts, this one shows the forgot-PIN link,
     * whose text is parsed as HTML.
     */
    private void setupEnterPIN(){
        clearPIN();
        mIsReEnterPIN = false;

        tvDisplay.setText("");
        tvTitle.setText(getContext().getString(R.string.secure_enter_pin));
        tvInstructions.setText(getContext().getString(R.string.secure_enter_pin_to_use_app));

        tvForgotPin.setVisibility(View.VISIBLE);
        // The fromHtml overload that takes a mode flag exists only from API level N, so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvForgotPin.setText(Html.fromHtml(getContext().getString(R.string.secure_forgot_pin),Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvForgotPin.setText(Html.fromHtml(getContext().getString(R.string.secure_forgot_pin)));
        }
    }

    private void initializeVariables(){
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvInstructions = (TextView) findViewById(R.id.tvInstructions);
        tvForgotPin = (TextView) findViewById(R.id.tvForgotPin);
        btnDel = (Button) findViewById(R.id.btnDel);
        btnClear = (Button) findViewById(R.id.btnClear);
        rlMainContainer = (RelativeLayout) findViewById(R.id.rlMainContainer);
        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);

    }

    /**
     * Builds one '*' per character, e.g. length 3 gives "***", so progress shows without the
     * digits; length 0 gives an empty string.
     */
    private String createAsterisk(int length){
        String temp = "";
        for (int i = 0; i < length; i++){
            temp+="*";
        }
        return temp;
    }

    /**
     * Shows the string being edited; during confirmation the first entry is still held but no
     * longer displayed.
     */
    private void updatePINDisplay(){
        if (isReEnterPIN()){
            tvDisplay.setText(createAsterisk(getRetypePIN().length()));
        } else {
            tvDisplay.setText(createAsterisk(getPIN().length()));
        }

    }

    private void updateDisplayTheme(){
        getThemeHelper().setBackgroundTheme(rlMainContainer);
        getThemeHelper().setButtonTheme(btnDel);
        getThemeHelper().setButtonTheme(btnClear);
        getThemeHelper().setButtonTheme(btn0);
        getThemeHelper().setButtonTheme(btn1);
        getThemeHelper().setButtonTheme(btn2);
        getThemeHelper().setButtonTheme(btn3);
        getThemeHelper().setButtonTheme(btn4);
        getThemeHelper().setButtonTheme(btn5);
        getThemeHelper().setButtonTheme(btn6);
        getThemeHelper().setButtonTheme(btn7);
        getThemeHelper().setButtonTheme(btn8);
        getThemeHelper().setButtonTheme(btn9);
    }

    private void initializeDisplay(){
        if (isNewPIN()){
            setupEnterNewPIN();
        } else {
            setupEnterPIN();
        }

        updateDisplayTheme();
    }

    /**
     * Mismatch path: locks the keypad and shows all four asterisks. It then shakes the container
     * for 500 ms and, when the animation ends, restarts at the starting prompt and unlocks. In
     * new-PIN mode this discards the first entry as well, so both rounds must be typed again.
     */
    private void animateInvalid(){
        disableButtons();

        updatePINDisplay();

        YoYo.with(Techniques.Tada)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        if (isNewPIN()) {
                            setupEnterNewPIN();
                        } else {
                            setupEnterPIN();
                        }

                        enableButtons();

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(rlContainer);
    }

    /**
     * Keeps the keypad locked for 100 ms so the fourth asterisk is seen before the confirm prompt
     * clears the display; Handler() binds to the looper of the calling thread, here the UI thread
     * running the click.
     */
    private void delaySetupConfirmNewPIN(){
        disableButtons();

        updatePINDisplay();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableButtons();
                setupConfirmNewPIN();
            }
        }, 100);
    }

    /**
     * Success path for both modes: after the same 100 ms pause it hands the completed PIN to
     * OnDone, without clearing mPIN or dismissing the dialog here.
     */
    private void delayValidPIN(){
        disableButtons();

        updatePINDisplay();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableButtons();
                mOnEnterPinDialogListener.OnDone(getDialog(), getPIN());
            }
        }, 100);
    }

    /**
     * Locks all twelve keypad buttons, delete and clear included, while a delay or animation is
     * pending; the close icon and forgot-PIN link stay active.
     */
    private void disableButtons(){
        btn0.setEnabled(false);
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        btn3.setEnabled(false);
        btn4.setEnabled(false);
        btn5.setEnabled(false);
        btn6.setEnabled(false);
        btn7.setEnabled(false);
        btn8.setEnabled(false);
        btn9.setEnabled(false);
        btnDel.setEnabled(false);
        btnClear.setEnabled(false);
    }

    private void enableButtons(){
        btn0.setEnabled(true);
        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);
        btn4.setEnabled(true);
        btn5.setEnabled(true);
        btn6.setEnabled(true);
        btn7.setEnabled(true);
        btn8.setEnabled(true);
        btn9.setEnabled(true);
        btnDel.setEnabled(true);
        btnClear.setEnabled(true);
    }

    private void initializeButtons(){

        // One handler shared by the ten digit keys; the character appended is the tapped button's
        // label text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button b = (Button) view;

                if (isNewPIN()){
                    if (!isReEnterPIN()){
                        // Append, then trim: "1234" plus "5" becomes "12345" and is cut back to
                        // "1234", so the entry never exceeds MAX_PIN.
                        mPIN += b.getText().toString();
                        if (mPIN.length() > MAX_PIN){
                            mPIN = mPIN.substring(0, mPIN.length()-1);
                        }
                        updatePINDisplay();

                        if (mPIN.length() == MAX_PIN){
                            delaySetupConfirmNewPIN();
                        }
                    } else {
                        mRetypePIN += b.getText().toString();
                        if (mRetypePIN.length() > MAX_PIN){
                            mRetypePIN = mRetypePIN.substring(0, mRetypePIN.length()-1);
                        }
                        updatePINDisplay();

                        // A complete retyped entry is compared with mPIN: a match reports success,
                        // a mismatch shakes and restarts.
                        if (mRetypePIN.length() == MAX_PIN){
                            if (isValidPIN()){
                                delayValidPIN();
                            } else {
                                animateInvalid();
                            }
                        }
                    }

                } else {
                    mPIN += b.getText().toString();
                    if (mPIN.length() > MAX_PIN){
                        mPIN = mPIN.substring(0, mPIN.length()-1);
                    }
                    updatePINDisplay();

                    // In check mode the listener alone decides whether the four-digit entry is
                    // correct.
                    if (mPIN.length() == MAX_PIN){
                        if (mOnEnterPinDialogListener.validatePIN(getPIN())){
                            delayValidPIN();
                        } else {
                            animateInvalid();
                        }
                    }
                }


            }
        };

        Animation.buttonClickFast(btn0, onClickListener);
        Animation.buttonClickFast(btn1, onClickListener);
        Animation.buttonClickFast(btn2, onClickListener);
        Animation.buttonClickFast(btn3, onClickListener);
        Animation.buttonClickFast(btn4, onClickListener);
        Animation.buttonClickFast(btn5, onClickListener);
        Animation.buttonClickFast(btn6, onClickListener);
        Animation.buttonClickFast(btn7, onClickListener);
        Animation.buttonClickFast(btn8, onClickListener);
        Animation.buttonClickFast(btn9, onClickListener);

        // Removes the last character of the active entry, e.g. "12" becomes "1"; an empty entry is
        // left as it is.
        Animation.buttonClickFast(btnDel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReEnterPIN()){
                    if (mPIN.length() > 0){
                        mPIN = mPIN.substring(0, mPIN.length()-1);
                    }
                } else {
                    if (mRetypePIN.length() > 0){
                        mRetypePIN = mRetypePIN.substring(0, mRetypePIN.length()-1);
                    }
                }

                updatePINDisplay();
            }
        });

        // Empties only the active entry, so clearing during confirmation keeps the first PIN.
        Animation.buttonClickFast(btnClear, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReEnterPIN()){
                    clearPIN();
                } else {
                    clearRetypePIN();
                }

                updatePINDisplay();
            }
        });

        // Close and forgot-PIN only notify the listener; nothing here dismisses the dialog.
        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnEnterPinDialogListener.OnCancel(getDialog());
            }
        });

        Animation.buttonClick(tvForgotPin, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnEnterPinDialogListener.OnForgotPin(getDialog());
            }
        });
    }

    /**
     * Order matters: views are looked up first because both later steps use them. The display
     * setup also sets mPIN to an empty string before any digit tap appends to it.
     */
    private void initialize(){
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    /**
     * Lets the anonymous listeners pass the dialog to callbacks, since "this" inside them is the
     * listener.
     */
    private EnterPinDialog getDialog(){
        return this;
    }
}
