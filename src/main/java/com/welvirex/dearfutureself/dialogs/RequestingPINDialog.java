package com.welvirex.dearfutureself.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;

/**
 * Dialog that cannot be cancelled. It loops a sliding mail icon and shows a message that any
 * thread can update.
 */
public class RequestingPINDialog extends DearFutureSelfDialog {

    private RelativeLayout rlContainer;
    private ImageView ivMail;
    private TextView tvMessage;
    private boolean mClosing;

    /**
     * Kept to reach runOnUiThread, so the context passed to the constructor must be an Activity.
     */
    private Context parentContext;

    public RequestingPINDialog(Context context) {
        super(context);
        parentContext = context;
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_requesting_pin);
        setCancelable(false);
        initialize();
    }

    private Context getParentContext() {
        return parentContext;
    }

    /**
     * OnShow
     *
     * @param dialog requesting pin dialog
     */
    @Override
    public void onShow(DialogInterface dialog) {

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
        ivMail = (ImageView) findViewById(R.id.ivMail);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
    }

    private void initializeButtons() {
        // Not used
    }

    /**
     * Stops the loop after 2000 ms and dismisses 1000 ms later, 3000 ms after the call. One cycle
     * here is 700 + 700 = 1400 ms, longer than the 1000 ms gap, so the icon can still be moving
     * when the window closes. The Handlers use the calling thread's Looper.
     */
    public void performDismiss() {
        Handler firstHandler = new Handler();
        firstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read by the animation loop before each cycle and after each slide-in.
                mClosing = true;
                Handler secondHandler = new Handler();
                secondHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1000);
            }
        }, 2000);
    }

    /**
     * Can be called from a background thread, because the text change is posted to the UI thread.
     * Throws ClassCastException if the context is not an Activity.
     */
    public void setMessage(final String message) {
        Activity activity = (Activity) getParentContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMessage.setText(message);
            }
        });
    }

    /**
     * Initialize Display
     */

    private void animateSendingMail() {
        if (mClosing) {
            return;
        }
        // One cycle slides out right for 700 ms, then slides in from the left for 700 ms. The next
        // cycle is started from the end callback, not by nesting calls.
        YoYo.with(Techniques.SlideOutRight).duration(700).withListener(new Animator.AnimatorListener() {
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
                YoYo.with(Techniques.SlideInLeft).duration(700).withListener(new Animator.AnimatorListener() {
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
                }).playOn(ivMail);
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
        }).playOn(ivMail);
    }

    private void updateDisplayTheme() {
        getThemeHelper().setDialogTheme(rlContainer);
    }

    private void initializeDisplay() {
        // Called from the constructor, so the icon is already moving when the dialog appears.
        animateSendingMail();
        updateDisplayTheme();
    }
}
