/*
 * Collects a letter (recipient, subject, body, delivery date and privacy) and hands it to an
 * OnSaveDialog listener. The constructor builds a title-less, non-cancelable window and then runs
 * initialize, which finds the views, attaches the send, close, privacy and date listeners, and
 * fills the recipient from the stored user. mDate and mSelectedPrivacy are the shared state: the
 * date picker handler and the radio group update them, and the send handler validates and reads
 * them. Both buttons dismiss the dialog before calling the listener.
 */
package com.welvirex.dearfutureself.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.interfaces.OnSaveDialog;
import com.welvirex.dearfutureself.models.User;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.Calendar;
import java.util.Date;

public class SaveDialog extends DearFutureSelfDialog {

    private RelativeLayout rlContainer;

    private ImageView ivBtnClose;
    private EditText etToEmail;
    private EditText etSubject;
    private EditText etLetter;
    private RadioGroup rgPrivacy;

    private Button btnSend;

    /**
     * Gets onSend after a send that passes validation, or onCancel after the close button.
     */
    private OnSaveDialog mOnSaveDialog;
    private EditText etDeliverOn;
    /**
     * Child index of the checked privacy radio button; getPrivacy maps 1 to "Public" and any other
     * value, including the starting 0, to "Private".
     */
    private int mSelectedPrivacy;
    /**
     * Delivery date that is both validated and sent. It starts at the current moment plus the
     * default number of years and is replaced only when a date is picked.
     */
    private Date mDate;

    public SaveDialog(Context context, OnSaveDialog onSaveDialog) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_save);
        setCancelable(false);
        mOnSaveDialog = onSaveDialog;
        initialize();
    }

    /**
     * OnShow
     *
     * @param dialog letter dialog
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // Hides the soft keyboard if a view already holds focus when the dialog appears.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Initialize
     */

    private void initializeVariables() {

        // Initialize future date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // With a default value of 1, a letter written now defaults to delivery at the same moment
        // one year later.
        calendar.add(Calendar.YEAR, getSettingsHelper().getFutureDefaultYearValue());
        mDate = calendar.getTime();

        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        btnSend = (Button)findViewById(R.id.btnSend);

        etToEmail = (EditText) findViewById(R.id.etToEmail);
        etSubject = (EditText) findViewById(R.id.etSubject);
        etLetter = (EditText) findViewById(R.id.etLetter);
        // The hint uses the same formatted text that the send handler puts in place of an empty
        // subject.
        String hint = String.format(getContext().getString(R.string.email_subject), Tools.getFormattedDate(new Date()));
        etSubject.setHint(hint);
        etDeliverOn = (EditText) findViewById(R.id.etDeliverOn);
        // Only the hint shows the default date; the field's text stays empty until a date is
        // picked, but mDate is used in either case.
        etDeliverOn.setHint(Tools.getFormattedDate(mDate));
        // Not focusable but clickable, so a tap runs the click listener that opens the date picker
        // instead of bringing up the keyboard.
        etDeliverOn.setFocusable(false);
        etDeliverOn.setClickable(true);

        rgPrivacy = (RadioGroup) findViewById(R.id.rgPrivacy);

        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

        mSelectedPrivacy = 0;
    }

    /**
     * The first failing check shows its toast and returns false. The date checked is mDate, the
     * one that is sent. A date equal to or before now gets the same message.
     */
    private boolean validateEntry() {
        if (!YELTools.isEmailValid(etToEmail.getText().toString())) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        Date today = new Date();
        Date future = mDate;
        if (today.equals(future)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.email_invalid_date), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (today.after(future)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.email_invalid_date), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateDisplayTheme() {
        getThemeHelper().setDialogTheme(rlContainer);
        getThemeHelper().setButtonTheme(btnSend);
    }

    private void initializeDisplay() {
        User user = getUserHelper().getUser();
        etToEmail.setText(user.getEmail());
        updateDisplayTheme();
    }

    private String getPrivacy() {
        String result;
        if (mSelectedPrivacy == 1) {
            result = "Public";
        } else {
            result = "Private";
        }
        return result;
    }

    private void initializeButtons() {
        Animation.buttonClick(btnSend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the dialog open with its fields unchanged.
                if (!validateEntry()) {
                    return;
                }
                dismiss();
                String toEmail = etToEmail.getText().toString();
                String subject = etSubject.getText().toString();
                // An empty subject or letter is replaced by string resources, so the listener
                // never receives an empty subject or body.
                if (subject.isEmpty()) {
                    subject = String.format(getContext().getString(R.string.email_subject), Tools.getFormattedDate(new Date()));
                }
                String letter = etLetter.getText().toString();
                if (letter.isEmpty()) {
                    letter = getContext().getString(R.string.email_letter);
                }
                Date date = mDate;
                String privacy = getPrivacy();
                mOnSaveDialog.onSend(toEmail, subject, letter, date, privacy);
            }
        });

        rgPrivacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned into the button's position in the group, which is what
                // getPrivacy compares against.
                View radioButton = group.findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                mSelectedPrivacy = index;
            }
        });

        etDeliverOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mDate);
                // Calendar and DatePickerDialog both count months from 0, so the fields pass
                // through unchanged and the picker opens on the current mDate.
                DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), getThemeHelper().getDialogColor(), new DatePickHandler(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                pickerDialog.setTitle(getContext().getString(R.string.email_set_future_date));
                pickerDialog.show();
            }
        });

        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissed first, then the listener is told; nothing typed is passed back.
                mOnSaveDialog.onCancel();
            }
        });
    }

    /**
     * Views must be found before listeners are attached and before initializeDisplay writes the
     * user's email into etToEmail.
     */
    private void initialize() {
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    class DatePickHandler implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set; the time of day stays at the moment of picking.
            // Picking today's date therefore yields a time slightly before the later send, and
            // validateEntry rejects it.
            calendar.set(year, month, day);
            mDate = calendar.getTime();
            etDeliverOn.setText(Tools.getFormattedDate(calendar.getTime()));
        }
    }
}
