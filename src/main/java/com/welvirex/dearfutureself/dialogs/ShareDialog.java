/*
 * Offers two share icons and a close button in a non-cancelable dialog. The constructor keeps the
 * Activity, builds the window and runs initialize, which looks up the views, attaches the click
 * handlers and applies the theme. Each share icon picks an image number at random, adds it to a
 * fixed link and passes the link to the matching Share helper, which receives the stored Activity.
 */
package com.welvirex.dearfutureself.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.classes.Share;

import java.util.Random;

public class ShareDialog extends DearFutureSelfDialog {

    //region Variables Declaration
    private ImageView ivFacebook;
    private ImageView ivTwitter;
    private ImageView ivBtnClose;
    private RelativeLayout rlContainer;

    /**
     * Kept because the Share helpers take an Activity rather than the dialog's Context.
     */
    private Activity activity;
    //endregion

    //region Constructor
    public ShareDialog(Activity activity) {

        super(activity);

        this.activity = activity;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_share);
        this.setCancelable(false);

        initialize();
    }
    //endregion

    private Activity getActivity() {
        return this.activity;
    }

    //region Initializations
    private void initializeVariables() {

        this.ivFacebook = findViewById(R.id.ivFacebook);
        this.ivTwitter = findViewById(R.id.ivTwitter);
        this.ivBtnClose = findViewById(R.id.ivBtnClose);

        this.rlContainer = findViewById(R.id.rlContainer);
    }

    private void updateDisplayTheme() {

        this.getThemeHelper().setDialogTheme(this.rlContainer);
    }

    private void initializeDisplay() {

        this.updateDisplayTheme();
    }

    private void initializeButtons() {

        Animation.buttonClick(this.ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        Animation.buttonClick(this.ivFacebook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nextInt(4) returns 0 to 3, and the clamp below maps 0 and 1 to 1, and 2 and 3 to
                // 2, so each of the two image numbers comes up half the time.
                int id = new Random().nextInt(4);

                if (id<1) id=1;
                else if (id>2) id=2;

                // The chosen number is put into the image name at the end of the query string.
                Share.ShareURLToFaceBook(getActivity(), "http://www.share-page.example/index_1.0.0.php?headline=zalratra_facebook" + id + ".png");
            }
        });

        Animation.buttonClick(this.ivTwitter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = new Random().nextInt(4);

                if (id<1) id=1;
                else if (id>2) id=2;

                // The link is built the same way as in the ivFacebook handler and sent to the
                // other share helper.
                Share.ShareURLToTwitter(getActivity(), "http://www.share-page.example/index_1.0.0.php?headline=zalratra_facebook" + id + ".png");
            }
        });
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
