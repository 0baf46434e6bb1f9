/*
 * Holds process-wide singletons in static fields, so every getter returns the same objects.
 * onCreate stores the instance, builds the ad controller, configures the image loader and creates
 * the database. The other helpers are built lazily the first time their getter runs, each
 * receiving this Application as its context. Creating the theme helper also creates the settings
 * helper, because the theme is read from it.
 */
package com.welvirex.dearfutureself.app;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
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
import com.zalratra.yourelinkapplication.ZalraTraApplication;
import com.zalratra.yourelinkapplication.classes.YELAdmob;

public class DearFutureSelfApplication extends ZalraTraApplication {

    private static DearFutureSelfApplication mInstance;
    private static YELAdmob mAdMobController;
    private static YELLibMyApps myApps;
    private static ImageLoader imageLoader;
    private static YELTools yelTools;
    private static FontHelper mFontHelper;
    private static MediaHelper mMediaHelper;
    private static Databases mDatabases;
    private static UploaderHelper mUploaderHelper;
    private static MainController mMainController;
    private static UserHelper mUserHelper;
    private static SettingsHelper mSettingsHelper;
    private static ThemeHelper mThemeHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first, so getInstance already returns this object while the ad controller and
        // database below are being constructed.
        mInstance = this;

        // Created eagerly here, so getAdmobController returns null only if called before onCreate.
        mAdMobController = new YELAdmob(this, false);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Images load on threads two below normal priority, newest task first, with one cached
        // size per image in memory and disk cache files named by an MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Calls the lazy getter once so the database exists from startup instead of on first use.
        getDatabase();
    }


    /**
     * Returns null until onCreate has run.
     */
    public static DearFutureSelfApplication getInstance() {
        return mInstance;
    }

    public YELAdmob getAdmobController() {
        return mAdMobController;
    }

    /**
     * Only the context passed on the first call is used; later calls return the instance built
     * with it and ignore their argument.
     */
    public YELLibMyApps getMyApps(Context context) {
        if (myApps == null) {
            myApps = new YELLibMyApps(context);
        }
        return myApps;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public YELTools getConfig() {
        if (yelTools == null) {
            yelTools = new YELTools(this);
        }
        return yelTools;
    }

    public FontHelper getFontHelper() {
        if (mFontHelper == null) {
            mFontHelper = new FontHelper(this);
        }
        return mFontHelper;
    }

    public MediaHelper getMediaHelper() {
        if (mMediaHelper == null) {
            mMediaHelper = new MediaHelper(this);
        }
        return mMediaHelper;
    }

    public Databases getDatabase() {
        if (mDatabases == null || mDatabases == null) {
            mDatabases = new Databases(this);
        }
        return mDatabases;
    }

    public UploaderHelper getUploaderHelper() {
        if (mUploaderHelper == null) {
            mUploaderHelper = new UploaderHelper(this);
        }
        return mUploaderHelper;
    }

    public MainController getController() {
        if (mMainController == null) {
            mMainController = new MainController(this);
        }
        return mMainController;
    }

    public UserHelper getUserHelper() {
        if (mUserHelper == null) {
            mUserHelper = new UserHelper(this);
        }
        return mUserHelper;
    }

    public SettingsHelper getSettingsHelper() {
        if(mSettingsHelper == null) {
            mSettingsHelper = new SettingsHelper(this);
        }
        return mSettingsHelper;
    }

    public ThemeHelper getThemeHelper() {
        if (mThemeHelper == null) {
            mThemeHelper = new ThemeHelper(this);
            // The saved theme is applied only when the helper is first created, and later calls
            // return it without re-reading the setting.
            mThemeHelper.setTheme(getSettingsHelper().getThemeType());
        }
        return mThemeHelper;
    }
}
