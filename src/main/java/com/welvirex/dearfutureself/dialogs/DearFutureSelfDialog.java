/*
 * Base dialog for the app. It applies the app's dialog style, registers itself as its own show and
 * cancel listener, and gives subclasses access to helpers held by the application object.
 * Subclasses override onShow or onCancel instead of registering their own listeners. Each getter
 * except the AdMob one reaches the application through the stored context, so that context's
 * application context must be the app's application class or the cast throws.
 */
package com.welvirex.dearfutureself.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.classes.FontHelper;
import com.welvirex.dearfutureself.classes.MainController;
import com.welvirex.dearfutureself.classes.SettingsHelper;
import com.welvirex.dearfutureself.classes.ThemeHelper;
import com.welvirex.dearfutureself.classes.UploaderHelper;
import com.welvirex.dearfutureself.classes.UserHelper;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yourelinkapplication.classes.YELAdmob;

public class DearFutureSelfDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {

    private Context context;

    public DearFutureSelfDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        this.context = context;

        // Because the dialog registers itself here, subclass overrides of onShow and onCancel run
        // with no further setup. Both default implementations do nothing.
        setOnCancelListener(this);
        setOnShowListener(this);
    }

    public YELAdmob getAdMobController() {
        // Unlike the other getters, this one goes through the application's static instance rather
        // than the stored context.
        return DearFutureSelfApplication.getInstance().getAdmobController();
    }

    public FontHelper getFontHelper() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getFontHelper();
    }

    public YELTools getConfig() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getConfig();
    }

    public UploaderHelper getUploaderHelper() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getUploaderHelper();
    }

    public MainController getController() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getController();
    }

    public UserHelper getUserHelper() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getUserHelper();
    }

    public SettingsHelper getSettingsHelper() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getSettingsHelper();
    }

    public ThemeHelper getThemeHelper() {
        return ((DearFutureSelfApplication) context.getApplicationContext()).getThemeHelper();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
