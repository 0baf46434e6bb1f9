/*
 * Displays the bundled privacy policy page in a WebView and reports the user's choice to the
 * listener. The accept button is offered only while the settings helper reports the policy as not
 * yet set; after that only the close icon remains. Accept calls onAccept and close calls onCancel.
 * Views are looked up before the buttons and display are set up.
 */
package com.welvirex.dearfutureself.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.interfaces.OnPrivacyPolicyDialogListener;

public class PrivacyPolicyDialog extends DearFutureSelfDialog {

    private ImageView ivBtnClose;
    private Button btnContinue;
    private OnPrivacyPolicyDialogListener mOnPrivacyPolicyDialogListener;
    private RelativeLayout rlMainBackground;



    public PrivacyPolicyDialog(Context context, OnPrivacyPolicyDialogListener onPrivacyPolicyDialogListener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_privacy_policy);

        // Not cancelable, so only the accept button or close icon ends the dialog through the
        // listener.
        setCancelable(false);

        mOnPrivacyPolicyDialogListener = onPrivacyPolicyDialogListener;

        initialize();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }

    private void initializeVariables(){
        ivBtnClose = (ImageView) findViewById(R.id.ivBtnClose);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        rlMainBackground = (RelativeLayout) findViewById(R.id.rlMainBackground);
    }

    private void updateDisplayTheme(){
        getThemeHelper().setBackgroundTheme(rlMainBackground);
        getThemeHelper().setButtonTheme(btnContinue);
    }

    private void initializeDisplay(){

        // If isSetPrivacyPolicy is false the accept button is shown; if true it is hidden, and
        // closing is the only action left.
        if (!getSettingsHelper().isSetPrivacyPolicy()) {
            btnContinue.setVisibility(View.VISIBLE);
        } else {
            btnContinue.setVisibility(View.GONE);
        }

        updateDisplayTheme();

        WebView myWebView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings settings = myWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        // JavaScript is enabled for the loaded page, and installing a WebViewClient keeps clicked
        // links loading inside this WebView rather than handing them to another app.
        settings.setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient());

        myWebView.loadUrl("file:///android_asset/docs/privacy.html");

    }

    private void initializeButtons(){
        Animation.buttonClick(btnContinue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnPrivacyPolicyDialogListener.onAccept(getDialog());
            }
        });

        Animation.buttonClick(ivBtnClose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnPrivacyPolicyDialogListener.onCancel(getDialog());
            }
        });

    }

    private void initialize(){
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    private PrivacyPolicyDialog getDialog(){
        return this;
    }




    /**
     * Defers to the default shouldOverrideUrlLoading; installing it is what keeps navigation
     * within the dialog's WebView.
     */
    private class WebViewClient extends android.webkit.WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){

            return super.shouldOverrideUrlLoading(view, url);

        }

    }
}
