/*
 * Shows the current user's voice recordings for one calendar date in a grid, with a side calendar
 * for choosing the date. Setup runs once from onActivityCreated and builds the calendar first,
 * because onResume and every calendar pick reload the grid through refresh using the calendar's
 * selected date. A recording returned to onActivityResult goes through a send dialog, a local
 * save, a remote save and a database write; after that the grid reloads and an interstitial ad is
 * shown. Tapping a cell plays the recordings, or first downloads one whose local file is missing.
 */
package com.welvirex.dearfutureself.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.activity.DearFutureSelfActivity;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.classes.SideCalendarBuilder;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.dialogs.SendingMailDialog;
import com.welvirex.dearfutureself.interfaces.OnSaveDialog;
import com.welvirex.dearfutureself.interfaces.OnSaveLocalListener;
import com.welvirex.dearfutureself.interfaces.OnSaveRemoteListener;
import com.welvirex.dearfutureself.interfaces.OnSideCalendarBuilderListener;
import com.welvirex.dearfutureself.interfaces.OnVoiceMailDownload;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELGridViewAdapter;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

import java.util.ArrayList;
import java.util.Date;

public class DiaryRecordFragment extends DearFutureSelfFragment {

    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK is
     * treated as a new recording.
     */
    public static final int REQ_CODE = 100;
    /**
     * Host activity, captured in onViewCreated; the save and cancel callbacks cast it to
     * DearFutureSelfActivity to show interstitials.
     */
    private Activity activity;
    private YELGridViewAdapter mRecordListAdapter;
    /**
     * Backing list shared with mRecordListAdapter. refresh changes its contents in place rather
     * than replacing it, so the adapter keeps reading the same list.
     */
    private ArrayList<Record> mRecords;
    private RelativeLayout rlMainBackground;
    private FloatingActionButton fab;
    /**
     * Created in initializeCalendar; its selected date decides which day refresh loads after a
     * resume, a save or a download.
     */
    private SideCalendarBuilder mSideCalendarBuilder;

    public DiaryRecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept for the asynchronous save and cancel callbacks, which run later and cast it to
        // DearFutureSelfActivity.
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All view lookups happen here, because they need both getView() and the activity's views,
        // such as the floating action button.
        initialize(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid on every return to the screen. This relies on initialize having already
        // created mSideCalendarBuilder, which holds because onActivityCreated runs before
        // onResume.
        refresh(mSideCalendarBuilder.getSelectedDate());
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            // The recorded file's path comes from the "filePath" extra. The file is kept until the
            // user either sends it or cancels in the dialog.
            showSaveDialog(data.getStringExtra("filePath"));
        }
    }

    /**
     * Saves a recording in two stages: saveLocal runs first, and only when it succeeds does
     * saveRemote run with the resulting Record. One progress dialog stays up across both stages
     * and is dismissed on success or on either failure.
     */
    private void save(String filePath, String to, String subject, String body, Date futureDate, String privacy) {
        final SendingMailDialog sendingMailDialog = new SendingMailDialog(getContext(), null);
        sendingMailDialog.show();

        getController().saveLocal(getContext(), filePath, to, subject, body, futureDate, privacy, new OnSaveLocalListener() {
            @Override
            public void onSuccessful(final Record record) {
                getController().saveRemote(getContext(), record, new OnSaveRemoteListener() {
                    @Override
                    public void onSuccessful(Record record) {
                        // The record returned by the remote save is written to the local database
                        // before refresh runs, so the reload can find it.
                        getDatabase().getRecordDB().insertOrUpdate(record);
                        sendingMailDialog.performDismiss();
                        refresh(mSideCalendarBuilder.getSelectedDate());

                        ((DearFutureSelfActivity) activity).showInterstitial(activity, new YELOnAdMobInterstitial() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // After an ad is shown, and also after one fails to show, a new
                                // interstitial is initialised for the next save or cancel. A
                                // dismissed ad needs no action here.
                                getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // A remote failure only reports the error and closes the dialog; the file
                        // is not removed on this path.
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        sendingMailDialog.performDismiss();
                    }

                    @Override
                    public void onProgress(int progress) {
                        sendingMailDialog.setProgress(progress);
                    }

                    @Override
                    public void onZippingFile(String filename) {
                        // The zipping events only swap the dialog's message text; the filename
                        // argument is not displayed.
                        sendingMailDialog.setMessage(getString(R.string.email_zipping_file));
                    }

                    @Override
                    public void onDoneZippingFile(String filename) {
                        sendingMailDialog.setMessage(getString(R.string.email_sending_to_future));
                    }
                });

            }

            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                //Remove the file when it failed
                getController().remove(getContext(), filePath);

                sendingMailDialog.performDismiss();
            }
        });
    }

    private void showSaveDialog(final String filePath) {
        // On send, the entered fields are passed to save together with the captured filePath. On
        // cancel, the file is deleted and an interstitial is still shown.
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
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        getAdMobController().InitialiseInterstitial(activity, getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }
                });
            }
        });
    }


    /**
     * Loads the user's records for selectedDate off the main thread, then swaps them into mRecords
     * and notifies the adapter in onPostExecute.
     */
    private void refresh(final Date selectedDate) {
        YELAsyncTasks.executeSimpleAsyncTask(getContext(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // Reassigned in onDoInBackground and read in onPostExecute; the null string returned
            // from the background step is not used.
            ArrayList<Record> records = new ArrayList<>();

            @Override
            public String onDoInBackground(String... strings) {
                records = getDatabase().getRecordDB().getRecordsByDate(getUserHelper().getUser().getUserID(), selectedDate);
                return null;
            }

            @Override
            public void onPostExecute(String s) {
                // Clearing and then adding keeps the same list instance the adapter holds, so
                // notifyDataSetChanged redraws the new contents.
                mRecords.clear();
                mRecords.addAll(records);
                mRecordListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onPreExecute() {

            }
        });
    }

    /**
     * Fetches a recording whose local file is missing. On success the updated record is saved and
     * the grid reloaded, then the player opens on a one-item list holding just that record at
     * index 0.
     */
    private void downloadVoiceMessage(Record record) {
        getController().downloadVoiceMessage(getContext(), record, new OnVoiceMailDownload() {
            @Override
            public void onSuccessful(Record record) {
                getDatabase().getRecordDB().update(record);
                refresh(mSideCalendarBuilder.getSelectedDate());

                ArrayList<Record> records = new ArrayList<>();
                records.add(record);
                getController().showVoicePlayer(getActivity(), records, 0);
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when the local filename is present but empty; a null filename counts as found. For
     * example, "" gives true and null gives false.
     */
    private boolean isFileNotFound(Record record) {
        return (record.getLocalFilename() != null && record.getLocalFilename().isEmpty());
    }

    private void updateRecordView(View v, final Record record, final int position) {
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvDate.setText(Tools.formatLabel(record.getDate()));

        ImageView ivRecorderImage = (ImageView) v.findViewById(R.id.ivRecorderImage);
        // The download icon marks cells that a tap will download instead of play.
        if (isFileNotFound(record)) {
            ivRecorderImage.setImageResource(R.drawable.sound_recorder_download);
        } else {
            ivRecorderImage.setImageResource(R.drawable.sound_recorder);
        }


        LinearLayout llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        Animation.cellClick(llContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFileNotFound(record)) {
                    downloadVoiceMessage(record);
                } else {
                    // Plays through the whole list for the current date, starting at the tapped
                    // cell. For example, position 2 of five records starts at the third one.
                    getController().showVoicePlayer(getActivity(), mRecords, position);
                }
            }
        });
    }

    private void initializeRecordLists() {
        mRecords = new ArrayList<>();

        mRecordListAdapter = new YELGridViewAdapter(getContext(), R.layout.grid_record, mRecords, new YELGridViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int i, View view, ArrayList arrayList) {
                // The adapter passes its list and the cell index. updateRecordView keeps that
                // index for the click handler, which uses it as the playback start.
                Record record = (Record) arrayList.get(i);
                updateRecordView(view, record, i);
            }
        });
        GridView gvRecords = (GridView) getView().findViewById(R.id.gvRecords);
        gvRecords.setAdapter(mRecordListAdapter);

    }

    private void initializeCalendar(Date currentDate) {
        LinearLayout llCalendarContainer = (LinearLayout) getView().findViewById(R.id.llCalendarContainer);
        // Clears the container first so a repeated initialize does not stack a second calendar.
        llCalendarContainer.removeAllViews();
        // Picking a date, a month or a year each reload the grid through refresh with the chosen
        // date.
        mSideCalendarBuilder = new SideCalendarBuilder(getContext(), new OnSideCalendarBuilderListener() {
            @Override
            public void onSelectedDate(Date date) {
                refresh(date);
            }

            @Override
            public void onSelectedMonth(Date date) {
                refresh(date);
            }

            @Override
            public void onSelectdYear(Date date) {
                refresh(date);
            }
        });
        llCalendarContainer.addView(mSideCalendarBuilder.build(currentDate));
    }

    private void initializeVariables() {
        rlMainBackground = (RelativeLayout) getView().findViewById(R.id.rlMainBackground);
    }

    private void initalizeButtons() {
        // The floating action button belongs to the host activity's layout, not this fragment's,
        // so it is looked up on the activity and made visible here.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.show();
    }

    private void updateDisplayTheme() {
        // Uses rlMainBackground and fab, so it must run after initializeVariables and
        // initalizeButtons have set them.
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setFloatingActionButtonTheme(fab);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        getThemeHelper().setActionBarTheme(actionBar);
    }

    private void initializeDisplay() {
        updateDisplayTheme();
    }

    /**
     * Order matters: the background view and button must exist before the theme is applied. The
     * calendar is built before the record list, so mSideCalendarBuilder is ready for the first
     * refresh in onResume.
     */
    private void initialize(Bundle savedInstanceState) {
        // The calendar starts on today's date.
        Date today = new Date();

        initializeVariables();
        initializeCalendar(today);
        initializeRecordLists();
        initalizeButtons();
        initializeDisplay();
    }
}
