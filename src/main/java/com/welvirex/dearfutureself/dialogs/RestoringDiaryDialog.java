package com.welvirex.dearfutureself.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;

/**
 * Dialog that cannot be cancelled. It shows a fading mail icon, a progress bar, percentage text
 * and a message, and any thread can update each of them.
 */
public class RestoringDiaryDialog extends DearFutureSelfDialog {

    private RelativeLayout rlMainBackground;
    private ImageView ivMail;
    private TextView tvProgress;
    private ProgressBar pbProgress;
    private TextView tvMessage;
    private boolean mClosing;

    /**
     * Kept to reach runOnUiThread, so the constructor's context must be an Activity or the setters
     * throw ClassCastException.
     */
    private Context parentContext;

    public RestoringDiaryDialog(Context context) {
        super(context);
        parentContext = context;
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_restoring_diary);
        setCancelable(false);
        initialize();
    }

    private Context getParentContext() {
        return parentContext;
    }

    /**
     * OnShow
     *
     * @param dialog restoring diary dialog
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
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void initializeButtons() {
        // Not used
    }

    /**
     * Stops the loop after 2000 ms and dismisses 1000 ms later, 3000 ms after the call. A fade
     * cycle is 700 + 700 = 1400 ms, so the icon may be mid-fade at dismissal. The Handlers bind to
     * the calling thread's Looper.
     */
    public void performDismiss() {
        Handler firstHandler = new Handler();
        firstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
     * Posted to the UI thread. For example, 42 shows "42%" and sets the bar to 42. The value is
     * not checked, and the bar clamps anything outside its own range.
     */
    public void setProgress(final int progress) {
        Activity activity = (Activity)getParentContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tvProgress is made INVISIBLE in initializeDisplay. This method changes its text
                // but never its visibility.
                tvProgress.setText(String.valueOf(progress) + "%");
                pbProgress.setProgress(progress);
            }
        });
    }

    /**
     * Posted to the UI thread so background work can update the message.
     */
    public void setMessage(final String message) {
        Activity activity = (Activity)getParentContext();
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
        // One cycle fades out for 700 ms, then fades in for 700 ms. The next cycle starts from the
        // end callback, so the stack does not grow.
        YoYo.with(Techniques.FadeOut).duration(700).withListener(new Animator.AnimatorListener() {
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
                YoYo.with(Techniques.FadeIn).duration(700).withListener(new Animator.AnimatorListener() {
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
        getThemeHelper().setDialogTheme(rlMainBackground);
    }

    private void initializeDisplay() {
        // Hidden before the first cycle starts and never made visible by this class.
        tvProgress.setVisibility(View.INVISIBLE);
        animateSendingMail();
        updateDisplayTheme();
    }
}
