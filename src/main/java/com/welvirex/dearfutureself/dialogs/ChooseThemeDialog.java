/*
 * Lets the user pick between two themes and previews each one live by switching the shared theme
 * helper when a radio button is tapped. On opening, it applies the theme saved in settings,
 * remembers the theme the helper then holds, and checks the matching radio button. Continue passes
 * the dialog and the helper's current theme to the listener. Close restores the remembered theme
 * and reports a cancel. Back and outside touches can't cancel the dialog, and it never dismisses
 * itself, so the listener has to close it.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.enumerations.ThemeType;
import com.welvirex.dearfutureself.interfaces.OnThemeSelectionListener;

public class ChooseThemeDialog extends DearFutureSelfDialog {

    private RelativeLayout rlMainBackground;
    private ImageView ivBtnClose;
    private Button btnContinue;
    private RadioButton rbAthena;
    private RadioButton rbZeus;

    private OnThemeSelectionListener mOnThemeSelectionListener;
    /**
     * This is the theme the helper held when the dialog opened. The close button puts it back so a
     * previewed theme is not left applied.
     */
    private ThemeType mDefaultTheme;

    public ChooseThemeDialog(Context context, OnThemeSelectionListener onThemeSelectionListener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_choose_theme);
        setCancelable(false);

        this.mOnThemeSelectionListener = onThemeSelectionListener;

        initialize();
    }

    private void initializeVariables() {
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        rbAthena = (RadioButton) findViewById(R.id.rbAthena);
        rbZeus = (RadioButton) findViewById(R.id.rbZeus);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void initializeDisplay() {
        updateDisplayTheme(getSettingsHelper().getThemeType());

        mDefaultTheme = getThemeHelper().getTheme();

        // Only ZEUS checks the Zeus button; any other theme, HERA included, checks the Athena
        // button.
        switch (mDefaultTheme) {
            case ZEUS:
            {
                rbAthena.setChecked(false);
                rbZeus.setChecked(true);
                break;
            }
            default:
            {
                rbAthena.setChecked(true);
                rbZeus.setChecked(false);
                break;
            }
        }
    }

    /**
     * The helper's theme is set before the background and Continue button are restyled, so the
     * preview shows the new choice.
     */
    private void updateDisplayTheme(ThemeType themeType) {
        getThemeHelper().setTheme(themeType);
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setButtonTheme(btnContinue);
    }

    private void initializeButtons() {
        Animation.buttonClick(btnContinue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This sends whatever theme the helper holds now, which is the last one previewed;
                // nothing is read from the radio buttons.
                mOnThemeSelectionListener.OnThemeSelected(getDialog(), getThemeHelper().getTheme());
            }
        });
        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getThemeHelper().setTheme(mDefaultTheme);

                mOnThemeSelectionListener.OnCancel(getDialog());
            }
        });
        Animation.buttonClickFast(rbAthena, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are set by hand so that exactly one stays checked. The Athena
                // button previews HERA.
                rbAthena.setChecked(true);
                rbZeus.setChecked(false);

                updateDisplayTheme(ThemeType.HERA);
            }
        });
        Animation.buttonClickFast(rbZeus, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbAthena.setChecked(false);
                rbZeus.setChecked(true);

                updateDisplayTheme(ThemeType.ZEUS);
            }
        });
    }

    private void initialize() {
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    private ChooseThemeDialog getDialog() {
        return this;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }
}
