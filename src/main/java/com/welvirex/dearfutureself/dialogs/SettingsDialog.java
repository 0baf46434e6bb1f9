/*
 * Lets the user choose the default future year setting from a fixed list, and saves it through the
 * settings helper. The constructor builds the window and calls initialize, which looks up the
 * views, wires the year field and the close button, and then shows the stored value and applies
 * the theme. Tapping the year field opens a radio popup, and the picked entry is saved and written
 * back into the field.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class SettingsDialog extends DearFutureSelfDialog {

    //region Variables Declaration
    private ImageView ivBtnClose;
    private EditText etReceiveFutureYear;
    private RelativeLayout rlContainer;
    //endregion

    //region Constructor
    public SettingsDialog(Context context) {

        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_settings);
        this.setCancelable(false);

        initialize();
    }
    //endregion

    @Override
    public void onShow(DialogInterface dialog) {

        // When the dialog is shown, any soft keyboard opened for the focused view is hidden; if
        // nothing has focus, nothing is done.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    //region Initializations
    private void initializeVariables() {

        this.ivBtnClose = findViewById(R.id.ivBtnClose);
        this.etReceiveFutureYear = findViewById(R.id.etReceiveFutureYear);
        // The field cannot take focus, so a tap opens the year picker through its click listener
        // and the text cannot be typed.
        this.etReceiveFutureYear.setFocusable(false);
        this.etReceiveFutureYear.setClickable(true);
        this.rlContainer = findViewById(R.id.rlContainer);
    }

    private void updateDisplayTheme() {

        this.getThemeHelper().setDialogTheme(this.rlContainer);
    }

    private void initializeDisplay() {

        // The stored setting is the display string itself, so it is shown as is.
        this.etReceiveFutureYear.setText(this.getSettingsHelper().getFutureDefaultYear());

        this.updateDisplayTheme();
    }

    private void showFutureYearSelection() {

        // The fifteen choices come from string resources in this order; their indexes are the
        // "which" values the popup reports.
        final ArrayList<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.future_date_1_year));
        list.add(getContext().getString(R.string.future_date_2_year));
        list.add(getContext().getString(R.string.future_date_3_year));
        list.add(getContext().getString(R.string.future_date_4_year));
        list.add(getContext().getString(R.string.future_date_5_year));
        list.add(getContext().getString(R.string.future_date_10_year));
        list.add(getContext().getString(R.string.future_date_15_year));
        list.add(getContext().getString(R.string.future_date_20_year));
        list.add(getContext().getString(R.string.future_date_25_year));
        list.add(getContext().getString(R.string.future_date_30_year));
        list.add(getContext().getString(R.string.future_date_40_year));
        list.add(getContext().getString(R.string.future_date_50_year));
        list.add(getContext().getString(R.string.future_date_70_year));
        list.add(getContext().getString(R.string.future_date_75_year));
        list.add(getContext().getString(R.string.future_date_100_year));

        String futureDefaultYear = getSettingsHelper().getFutureDefaultYear();

        // Stays 0, the first choice, if no entry equals the stored string, for example when the
        // string resources have changed since it was saved. The loop does not break, so if two
        // entries matched, the last one would win. Example: a stored value equal to the fifth
        // entry gives index 4.
        int selectedIndex = 0;
        for (int i = 0; i<list.size(); i++) {

            if (list.get(i).equals(futureDefaultYear)) selectedIndex = i;
        }

        YELMenu.showPopupRadioButtons(getContext(), "Select future date", list, selectedIndex, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {
                return false;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {
                return false;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {

                // The label itself is saved, so the setting only matches again while the resource
                // text stays the same.
                String futureYear = list.get(which);

                getSettingsHelper().setFutureDefaultYear(futureYear);

                etReceiveFutureYear.setText(futureYear);

                return true;
            }
        });
    }

    private void initializeButtons() {

        this.etReceiveFutureYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFutureYearSelection();
            }
        });

        // The close button only dismisses; the year has already been saved when it was picked.
        Animation.buttonClick(this.ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    private void initialize() {

        initializeVariables();

        initializeButtons();

        initializeDisplay();
    }
    //endregion
}
