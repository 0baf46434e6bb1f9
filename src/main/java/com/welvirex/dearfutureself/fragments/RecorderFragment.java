/*
 * Runs the voice-message screen: a pulsing record button opens the voice recorder, and a
 * successful recorder result leads to a save dialog. Sending saves the recording locally, then
 * remotely, with a SendingMailDialog showing progress; on remote success the record is stored in
 * the database and an interstitial ad is shown. Cancelling the save dialog deletes the recording
 * and also shows an interstitial. onViewCreated caches the host activity and onActivityCreated
 * then runs initialize, which looks up views and so needs the view to exist.
 */
package com.welvirex.dearfutureself.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdError;
import com.nineoldandroids.animation.Animator;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.activity.DearFutureSelfActivity;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.dialogs.SendingMailDialog;
import com.welvirex.dearfutureself.interfaces.OnSaveDialog;
import com.welvirex.dearfutureself.interfaces.OnSaveLocalListener;
import com.welvirex.dearfutureself.interfaces.OnSaveRemoteListener;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

import java.util.Date;

public class RecorderFragment extends DearFutureSelfFragment {
    /**
     * onActivityResult acts only on results with this request code; any other code reaches the
     * default branch and is ignored.
     */
    public static final int REQ_CODE = 100;

    /**
     * Cached in onViewCreated and used by the ad callbacks, which cast it to
     * DearFutureSelfActivity to show interstitials.
     */
    private Activity activity;
    /**
     * Non-null while the pulse animation runs; null means it was never started or has been
     * cancelled, and both animateRecordButton and the restart in onAnimationEnd depend on this.
     */
    private YoYo.YoYoString mRecordAnimator = null;
    private RelativeLayout rlRecord, rlMainBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the fragment take part in the host's options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Runs before onActivityCreated, so the activity is cached before any save or ad callback
        // can use it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view; the
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_recorder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in onCreate because initializeVariables calls getView(), which
        // is only set once onCreateView has returned.
        initialize(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling clears mRecordAnimator first, so the pulse does not restart on its end.
        if (mRecordAnimator != null)
            mRecordAnimator.stop(false);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQ_CODE:

                if (resultCode == Activity.RESULT_OK) {

                    // show save dialog!
                    showSaveDialog(data.getStringExtra("filePath"));
                }
                break;

            default:
                // do nothing!
        }
    }

    /**
     * Saves in two nested stages so the remote save starts only after the local save succeeds. A
     * local failure shows a toast, removes the recorded file and dismisses the dialog. A remote
     * failure only shows a toast and dismisses the dialog, without removing the file here.
     */
    private void save(final String filePath, String to, String subject, String body, Date futureDate, String privacy) {

        final SendingMailDialog dialog = new SendingMailDialog(getContext(), null);
        dialog.show();

        getController().saveLocal(getContext(), filePath, to, subject, body, futureDate, privacy, new OnSaveLocalListener() {

            @Override
            public void onFailed(String message) {

                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                // Deletes the recording so a failed local save leaves no audio file behind.
                getController().remove(getContext(), filePath);

                dialog.performDismiss();
            }

            @Override
            public void onSuccessful(Record record) {

                // Receives the Record produced by the local save. Its callbacks update the same
                // dialog with progress and stage messages.
                getController().saveRemote(getContext(), record, new OnSaveRemoteListener() {

                    @Override
                    public void onSuccessful(Record record) {

                        //save record info in database
                        getDatabase().getRecordDB().insertOrUpdate(record);

                        dialog.performDismiss();

                        Toast.makeText(getActivity(), getString(R.string.email_recording_sent), Toast.LENGTH_LONG).show();

                        ((DearFutureSelfActivity) activity).showInterstitial(activity, new YELOnAdMobInterstitial() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                            }

                        });

                    }

                    @Override
                    public void onFailed(String message) {

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                        dialog.performDismiss();
                    }

                    @Override
                    public void onProgress(int progress) {

                        // The value is passed straight to the dialog without scaling.
                        dialog.setProgress(progress);

                    }

                    @Override
                    public void onZippingFile(String file) {

                        // Messages move from zipping to sending as the two zipping callbacks
                        // arrive in order.
                        dialog.setMessage(getString(R.string.email_zipping_file));

                    }

                    @Override
                    public void onDoneZippingFile(String file) {

                        dialog.setMessage(getString(R.string.email_sending_to_future));

                    }
                });

            }
        });
    }

    /**
     * Bridges the controller's save dialog to this fragment. onSend hands every field, together
     * with the captured file path, to save. onCancel deletes the recording and then shows an
     * interstitial.
     */
    private void showSaveDialog(final String filePath) {

        getController().showSaveDialog(getActivity(), new OnSaveDialog() {
            @Override
            public void onSend(String to, String subject, String body, Date futureDate, String privacy) {

                save(filePath, to, subject, body, futureDate, privacy);

            }

            @Override
                public void onCancel() {

                getController().remove(getContext(), filePath);

                ((DearFutureSelfActivity) activity).showInterstitial(activity, new YELOnAdMobInterstitial() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        getAdMobController().InitialiseInterstitial(activity ,getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        getAdMobController().InitialiseInterstitial(activity ,getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                    }

                });
            }


        });
    }


    private void initializeVariables() {

        // getView() is non-null only after onCreateView, and initialize is called from
        // onActivityCreated to meet that.
        rlRecord = (RelativeLayout) this.getView().findViewById(R.id.rlRecord);
        rlMainBackground = (RelativeLayout) this.getView().findViewById(R.id.rlMainBackground);

    }

    /**
     * Starts a fade-in on the record button after a 5000 ms delay, lasting 700 ms. The early
     * return keeps a second call from creating another animator. While the field stays non-null,
     * each end restarts the same animator, so the button keeps pulsing. Cancelling sets the field
     * back to null.
     */
    private void animateRecordButton() {

        if (mRecordAnimator != null) {
            return;

        }

        // restart the fade-in whenever it ends so the button keeps pulsing, until it is cancelled
        mRecordAnimator = YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The null check lets a cancel from onDestroyView stop the loop instead of
                // restarting it.
                if (mRecordAnimator != null)
                    animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Clearing the field here is what stops onAnimationEnd from restarting the pulse
                // and lets a later call start a new one.
                mRecordAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                animator.start();
            }
        }).delay(5000).duration(700).playOn(rlRecord);
    }

    private String getAudioFileName() {

        // Builds the path inside the app's "audio" folder, putting "audio_" before the name that
        // createFilename returns for "wav". A new name is requested on each call.
        return Tools.getAppFolder(getActivity(), "audio").getPath() + "/audio_" + Tools.createFilename("wav");
    }

    private void initializeButtons() {

        Animation.buttonClick(rlRecord, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the "showVoiceMessageHint" setting equals "1", the recorder opens directly.
                // Otherwise the hint is shown under the same key, and the recorder opens only when
                // the user presses OK.
                if (getConfig().GetSettings("showVoiceMessageHint").equals("1"))
                    getController().showVoiceRecorder(getActivity(), getAudioFileName());
                else {
                    YELDialogs.ShowHint(getContext(), "showVoiceMessageHint", getString(R.string.email_recording_instruction), new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialog) {

                            getController().showVoiceRecorder(getActivity(), getAudioFileName());

                        }

                    });
                }

            }
        });

    }

    private void updateDisplayTheme() {

        // Applies the theme to the background, the record button and the action bar; the cast
        // requires the host to be an AppCompatActivity.
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setCircleButtonTheme(rlRecord);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        getThemeHelper().setActionBarTheme(actionBar);
    }

    private void initializeDisplay() {
        updateDisplayTheme();

    }

    private void initialize(Bundle savedInstanceState) {

        // Views are looked up first because the button and theme setup both use rlRecord and
        // rlMainBackground.
        initializeVariables();
        initializeButtons();
        initializeDisplay();

        // A null bundle means a first creation, so the pulse starts only then and is not started
        // again after the fragment is recreated.
        if (savedInstanceState == null)
            animateRecordButton();
    }

}
