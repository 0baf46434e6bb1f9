/*
 * Shows a cancelable About dialog with no title over a transparent window. Its background follows
 * the app's current theme, and the close image shuts it. The constructor sets up the window and
 * layout, then looks up the views, wires the close button and applies the theme, in that order.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;

public class AboutDialog extends DearFutureSelfDialog {

    private RelativeLayout rlMainBackground;
    private ImageView ivBtnClose;

    public AboutDialog(Context context) {
        super(context);

        // The title feature has to be requested before setContentView, because Android throws once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_about);
        setCancelable(true);
        initialize();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }

    private void initializeVariables() {
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void updateDisplayTheme() {
        getThemeHelper().setBackgroundTheme(rlMainBackground);
    }

    private void initializeDisplay() {
        updateDisplayTheme();
    }

    private void initializeButtons() {
        // The close image dismisses the dialog itself, and no result is reported to any caller.
        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initialize() {
        // The views are looked up first because the button wiring and theming below dereference
        // these fields.
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

}
