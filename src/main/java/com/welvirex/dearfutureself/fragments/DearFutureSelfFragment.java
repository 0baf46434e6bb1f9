package com.welvirex.dearfutureself.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.classes.FontHelper;
import com.welvirex.dearfutureself.classes.MainController;
import com.welvirex.dearfutureself.classes.MediaHelper;
import com.welvirex.dearfutureself.classes.SettingsHelper;
import com.welvirex.dearfutureself.classes.ThemeHelper;
import com.welvirex.dearfutureself.classes.UploaderHelper;
import com.welvirex.dearfutureself.classes.UserHelper;
import com.welvirex.dearfutureself.database.Databases;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.classes.YELAdmob;

/**
 * Every fragment extends from this parent to gain access to DearFutureSelfApplication and the
 * objects inside of DearFutureSelfApplication
 * <br></br>
 * It extends Fragment and provides fragments with the ability to get information that are shared between the activities
 * and also shared between the fragments
 */

public class DearFutureSelfFragment extends Fragment {
    /**
     * Every getter below depends on getContext(), which returns null while the fragment is not
     * attached. Call them only between attach and detach.
     */
    public DearFutureSelfFragment() {

    }

    /**
     * Called when the fragment is created, before onCreateView
     *
     * @param savedInstanceState saves instances
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Within DearFutureSelfApplication, we have a AdMob object that we can use to manage the AdMob advertisements.
     *
     * @return the AdMob object
     */
    public YELAdmob getAdMobController() {
        // The cast requires the manifest's application class to be DearFutureSelfApplication.
        // Otherwise every getter throws ClassCastException.
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getAdmobController();
    }

    /**
     * Within DearFutureSelfApplication, we have a YELLibMyApps object that we can use to manage the MyApps or promote our apps.
     *
     * @return the YELLibMyApps object
     */
    public YELLibMyApps getMyApps() {
        // Unlike the other getters, this one also passes the fragment's own context to the
        // application.
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getMyApps(getContext());
    }


    /**
     * Within DearFutureSelfApplication, we have a ImageLoader object that we can use to manage the images
     *
     * @return The ImageLoader object
     */
    public ImageLoader getImageLoader() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getImageLoader();
    }

    /**
     * Within DearFutureSelfApplication, we have a YELTools object that we can use to manage the configurations
     *
     * @return the YELTools object
     */
    public YELTools getConfig() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getConfig();
    }

    /**
     * The remaining getters follow the same pattern and return the objects held by the
     * application.
     */
    public FontHelper getFontHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getFontHelper();
    }

    public MediaHelper getMediaHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getMediaHelper();
    }

    public Databases getDatabase() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getDatabase();
    }

    public UploaderHelper getUploaderHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getUploaderHelper();
    }

    public MainController getController() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getController();
    }

    public UserHelper getUserHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getUserHelper();
    }

    public SettingsHelper getSettingsHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getSettingsHelper();
    }

    public ThemeHelper getThemeHelper() {
        return ((DearFutureSelfApplication) getContext().getApplicationContext()).getThemeHelper();
    }

}
