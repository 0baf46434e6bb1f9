/*
 * Shows a non-cancelable dialog that loops a slide animation on ivSigningIn while sign-in runs.
 * The constructor builds the window, keeps the listener and calls initialize, which looks up the
 * views, starts the loop and applies the theme to rlMainBackground. performDismiss sets mClosing
 * to stop the loop and closes the dialog 3 s after the call.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.interfaces.OnSigningInDialogListener;

public class SigningInDialog extends DearFutureSelfDialog {

    private OnSigningInDialogListener mOnSigningInDialogListener;

    //region Variables Declaration
    private boolean mClosing;

    private ImageView ivSigningIn;
    private RelativeLayout rlMainBackground;
    //endregion

    //region Constructor
    public SigningInDialog(Context context, OnSigningInDialogListener onSigningInDialogListener) {

        super(context);

        // The no-title feature has to be requested before setContentView, and the layout must be
        // set before initialize looks up the views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_signing_in);
        this.setCancelable(false);

        this.mOnSigningInDialogListener = onSigningInDialogListener;

        initialize();
    }
    //endregion

    //region Initializations
    private void initializeVariables() {

        this.mClosing = false;

        this.ivSigningIn = findViewById(R.id.ivSigningIn);
        this.rlMainBackground = findViewById(R.id.rlMainBackground);
    }

    private void initializeButtons() {

    }

    /**
     * Both delays are 1500 ms and run on the calling thread's Looper: the loop is stopped at 1.5 s
     * and the dialog is dismissed at 3 s.
     */
    public void performDismiss() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mClosing = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dismiss();
                    }
                }, 1500);
            }
        }, 1500);
    }

    /**
     * Slides ivSigningIn out to the right for 1000 ms, then back in from the left for 1000 ms, so
     * each cycle lasts 2 s; the next call is made from the end callback, so the loop does not
     * deepen the stack.
     */
    private void animateSendingMail() {

        if (this.mClosing) return;

        YoYo.with(Techniques.SlideOutRight)
                .duration(1000)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        YoYo.with(Techniques.SlideInLeft)
                                .duration(1000)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // mClosing may have been set while this 2 s cycle played,
                                        // so it is checked again before another cycle starts.
                                        if (mClosing) return;

                                        animateSendingMail();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(ivSigningIn);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(this.ivSigningIn);
    }

    private void updateDisplayTheme() {

        this.getThemeHelper().setDialogTheme(this.rlMainBackground);
    }

    private void initializeDisplay() {

        // The loop starts while the dialog is still being built, so it is already running when the
        // dialog is shown.
        this.animateSendingMail();

        this.updateDisplayTheme();
    }

    private void initialize() {

        initializeVariables();

        initializeButtons();

        initializeDisplay();
    }
    //endregion

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
