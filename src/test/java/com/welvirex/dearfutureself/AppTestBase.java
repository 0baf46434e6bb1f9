package com.welvirex.dearfutureself;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.welvirex.backend.Backend;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.models.User;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Shared test set-up: the backend stand-in on this machine, the app's launch and waiting for its work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
// The JDK's own TLS serves the backend stand-in and the app's calls to it (Conscrypt cannot set up its curves).
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    private static Backend backend;
    protected static File backendData;

    /** Starts the backend stand-in once for the whole test run. */
    protected static synchronized void startBackend() throws Exception {
        if (backend == null) {
            backendData = Files.createTempDirectory("backend").toFile();
            backend = Backend.start(Integer.getInteger("backend.port"), backendData,
                    new File(System.getProperty("backend.keystore")), "changeit");
        }
    }

    protected ActivityController<MainActivity> controller;

    /** The state after first-run setup: theme chosen, privacy policy accepted, this user signed in. */
    protected static User setUpUser(String email, String pin) {
        DearFutureSelfApplication app = DearFutureSelfApplication.getInstance();
        app.getSettingsHelper().setThemeSet(true);
        app.getSettingsHelper().setPrivacyPolicy(true);
        User user = new User();
        user.setUserID("user-" + email);
        user.setEmail(email);
        user.setKey(pin);
        user.setDateCreated(new Date());
        app.getUserHelper().setUser(user);
        return user;
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper, letting short animations and delays pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits (at most 15 s) for background work to bring the condition about. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }
}
