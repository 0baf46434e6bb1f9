/*
 * Shows a non-cancelable dialog with a transparent window that loops an animation on ivMail while
 * a send runs, with a banner ad in llAds and a progress bar, percentage and message that callers
 * update. The constructor builds the window, then initialize looks up the views, starts the loop
 * and applies the theme. setProgress and setMessage post their changes to the UI thread through
 * the constructor's context, so worker threads may call them. performDismiss sets mClosing, which
 * ends the loop, and closes the dialog three seconds after the call.
 */
package com.welvirex.dearfutureself.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.LoadAdError;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.interfaces.OnSendingMailDialogListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobBanner;

public class SendingMailDialog extends DearFutureSelfDialog {

    private OnSendingMailDialogListener mOnSendingMailDialogListener;

    //region Variables Declaration
    private ImageView ivMail;
    private TextView tvProgress;
    private TextView tvMessage;
    private ProgressBar pbProgress;
    private RelativeLayout rlContainer;
    private LinearLayout llAds;

    /**
     * Starts false and only performDismiss sets it to true; animateSendingMail checks it before
     * each cycle so that no new slide starts once closing has begun.
     */
    private boolean mClosing;

    /**
     * Must be an Activity, because setProgress and setMessage cast it to reach runOnUiThread; any
     * other Context makes that cast throw ClassCastException.
     */
    private Context parentContext;
    //endregion

    //region Constructor
    public SendingMailDialog(Context context, OnSendingMailDialogListener onSendingMailDialogListener) {

        super(context);

        this.parentContext = context;

        // requestWindowFeature has to come before setContentView, and the content has to be set
        // before initialize, since findViewById only finds views after the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_sending_mail);
        this.setCancelable(false);

        this.mOnSendingMailDialogListener = onSendingMailDialogListener;

        initialize();
    }
    //endregion

    private Context getParentContext() {
        return this.parentContext;
    }

    //region Initializations
    private void initializeVariables() {

        this.mClosing = false;

        this.ivMail = findViewById(R.id.ivMail);

        this.tvProgress = findViewById(R.id.tvProgress);

        this.pbProgress = findViewById(R.id.pbProgress);

        this.tvMessage = findViewById(R.id.tvMessage);

        this.rlContainer = findViewById(R.id.rlContainer);

        this.llAds = findViewById(R.id.llAds);

        // The controller's banner is detached before showBanner puts it into llAds; the listener
        // passed below ignores every ad event, so a failed load leaves the rest of the dialog
        // unchanged.
        this.getAdMobController().detachBanner();

        this.getAdMobController().showBanner(this.llAds, new YELOnAdMobBanner() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private void initializeButtons() {

    }

    /**
     * Runs in two delayed stages on the Looper of the calling thread, because new Handler() binds
     * to that thread: after 2000 ms the loop is told to stop, and after another 1000 ms the dialog
     * is dismissed, so it closes 3 s after the call.
     */
    public void performDismiss() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The cycle already playing runs to its end, but no new slide-out starts after
                // this.
                mClosing = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dismiss();
                    }
                }, 1000);
            }
        }, 2000);
    }

    /**
     * Example: progress 45 sets the label to "45%" and the bar to 45; no clamping is done here, so
     * callers pass values in the bar's range.
     */
    public void setProgress(final int progress) {

        ((Activity) getParentContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // tvProgress is made invisible in initializeDisplay and this method does not
                // change that, so only the text changes.
                tvProgress.setText(String.valueOf(progress) + "%");
                pbProgress.setProgress(progress);
            }
        });
    }

    public void setMessage(final String message) {

        ((Activity) getParentContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvMessage.setText(message);
            }
        });
    }

    /**
     * Each cycle slides ivMail out to the right over 700 ms, then slides it back in from the left
     * over 700 ms, so one round trip takes 1.4 s. The next cycle is started from the end callback
     * rather than from a loop, so the stack does not grow.
     */
    private void animateSendingMail() {

        if (this.mClosing) return;

        YoYo.with(Techniques.SlideOutRight)
                .duration(700)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        YoYo.with(Techniques.SlideInLeft)
                                .duration(700)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // Checked again here because mClosing may have been set
                                        // during the 1.4 s cycle; without it one more cycle would
                                        // start.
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
                                .playOn(ivMail);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(this.ivMail);
    }

    private void updateDisplayTheme() {

        this.getThemeHelper().setDialogTheme(this.rlContainer);
    }

    private void initializeDisplay() {

        this.tvProgress.setVisibility(View.INVISIBLE);

        this.animateSendingMail();

        this.updateDisplayTheme();
    }

    /**
     * initializeVariables must run first, since initializeDisplay uses the views it looks up.
     */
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
