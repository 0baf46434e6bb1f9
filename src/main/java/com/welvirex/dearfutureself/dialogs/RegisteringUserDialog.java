package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.interfaces.OnRegisteringUserDialogListener;

/**
 * Dialog that cannot be cancelled. It loops a slide-out/slide-in animation on ivRegistering until
 * performDismiss closes it.
 */
public class RegisteringUserDialog extends DearFutureSelfDialog {

    private ImageView ivRegistering;
    private RelativeLayout rlMainBackground;
    private boolean mClosing;
    private OnRegisteringUserDialogListener mOnRegisteringUserDialogListener;

    public RegisteringUserDialog(Context context, OnRegisteringUserDialogListener onRegisteringUserDialogListener) {
        super(context);
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_registering_user);
        // The back key and outside taps do not close it. performDismiss is the only way out shown
        // here.
        setCancelable(false);
        mOnRegisteringUserDialogListener = onRegisteringUserDialogListener;
        initialize();
    }

    /**
     * Initialize
     */

    private void initialize() {
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    private void initializeVariables() {
        mClosing = false;
        ivRegistering = (ImageView) findViewById(R.id.ivRegistering);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void initializeButtons() {
        // Not used
    }

    /**
     * Closes in two stages. After 3000 ms the loop is told to stop, and 2000 ms later the dialog
     * is dismissed, 5000 ms after the call. The 2000 ms gap equals one full 1000 + 1000 ms slide
     * cycle, so the running cycle can end before the window goes. Handlers bind to the calling
     * thread's Looper, so call this from a thread that has one.
     */
    public void performDismiss() {
        Handler firstHandler = new Handler();
        firstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop reads this flag before each cycle and after each slide-in, so it stops
                // at the end of the current cycle.
                mClosing = true;
                Handler secondHandler = new Handler();
                secondHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000);
            }
        }, 3000);
    }

    /**
     * Initialize Display
     */

    private void animateSendingMail() {
        if (mClosing) {
            return;
        }
        // One cycle slides out right for 1000 ms, then slides in from the left for 1000 ms. The
        // next cycle starts from the end callback, so repeated calls do not nest on the stack.
        YoYo.with(Techniques.SlideOutRight).duration(1000).withListener(new Animator.AnimatorListener() {
            /**
             * <p>Notifies the start of the animation.</p>
             *
             * @param animation The started animation.
             */
            @Override
            public void onAnimationStart(Animator animation) {

            }

            /**
             * <p>Notifies the end of the animation. This callback is not invoked
             * for animations with repeat count set to INFINITE.</p>
             *
             * @param animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.SlideInLeft).duration(1000).withListener(new Animator.AnimatorListener() {
                    /**
                     * <p>Notifies the start of the animation.</p>
                     *
                     * @param animation The started animation.
                     */
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    /**
                     * <p>Notifies the end of the animation. This callback is not invoked
                     * for animations with repeat count set to INFINITE.</p>
                     *
                     * @param animation The animation which reached its end.
                     */
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Ends the loop once performDismiss has set mClosing.
                        if (mClosing) {
                            return;
                        }
                        animateSendingMail();
                    }

                    /**
                     * <p>Notifies the cancellation of the animation. This callback is not invoked
                     * for animations with repeat count set to INFINITE.</p>
                     *
                     * @param animation The animation which was canceled.
                     */
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    /**
                     * <p>Notifies the repetition of the animation.</p>
                     *
                     * @param animation The animation which was repeated.
                     */
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(ivRegistering);
            }

            /**
             * <p>Notifies the cancellation of the animation. This callback is not invoked
             * for animations with repeat count set to INFINITE.</p>
             *
             * @param animation The animation which was canceled.
             */
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            /**
             * <p>Notifies the repetition of the animation.</p>
             *
             * @param animation The animation which was repeated.
             */
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(ivRegistering);
    }

    private void updateDisplayTheme() {
        getThemeHelper().setBackgroundTheme(rlMainBackground);
    }

    private void initializeDisplay() {
        // Called from the constructor, so the animation is already running before the dialog is
        // shown.
        animateSendingMail();
        updateDisplayTheme();
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
