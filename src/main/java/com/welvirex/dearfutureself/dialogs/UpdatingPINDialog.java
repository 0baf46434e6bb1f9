/*
 * Shows a non-cancelable dialog with a message and a looping slide animation on ivMail while a PIN
 * update runs. The constructor keeps the context, builds the window and calls initialize, which
 * looks up the views, starts the loop and applies the theme. setMessage posts the new text to the
 * UI thread so that worker threads may call it. performDismiss sets mClosing to stop the loop and
 * then dismisses the dialog, 3 s after it is called.
 */
package com.welvirex.dearfutureself.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

public class UpdatingPINDialog extends DearFutureSelfDialog {

    //region Variables Declaration
    private ImageView ivMail;
    private TextView tvMessage;
    private RelativeLayout rlContainer;

    /**
     * False until performDismiss runs; the animation reads it before it starts a new cycle.
     */
    private boolean mClosing;

    /**
     * Must be an Activity, since setMessage casts it to call runOnUiThread; any other Context
     * makes the cast throw ClassCastException.
     */
    private Context parentContext;
    //endregion

    //region Constructor
    public UpdatingPINDialog(Context context) {

        super(context);

        this.parentContext = context;

        // The window feature must be requested before setContentView, and the layout must be set
        // before initialize calls findViewById.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_updating_pin);
        this.setCancelable(false);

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

        this.tvMessage = findViewById(R.id.tvMessage);

        this.rlContainer = findViewById(R.id.rlContainer);
    }

    private void initializeButtons() {

    }

    /**
     * After 2000 ms the loop is told to stop, and 1000 ms after that the dialog is dismissed; both
     * runs are posted to the Looper of the thread that calls this method.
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
                }, 1000);
            }
        }, 2000);
    }

    /**
     * The text is set inside runOnUiThread because views may only be changed on the UI thread.
     */
    public void setMessage(final String message) {

        ((Activity) getParentContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvMessage.setText(message);
            }
        });
    }

    /**
     * Each cycle slides ivMail out to the right over 700 ms and back in from the left over 700 ms,
     * 1.4 s in all. The next cycle starts from the end callback, so there is no loop and the stack
     * does not grow.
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

                                        // Without this second check, a cycle that was playing when
                                        // mClosing was set would start one more.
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

        // The loop starts during construction, before the theme is applied, and runs until
        // performDismiss sets mClosing.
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
