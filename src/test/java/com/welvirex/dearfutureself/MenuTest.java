/*
 * Drives the main screen's navigation drawer under Robolectric for a signed-in user and checks
 * what each item leads to: the splash screen and the ad or rating reminder after it, the stored
 * future year and its use as the default delivery date, theme choice and how it is kept, and the
 * share, support, rating and more-apps intents. The backend is started once for the whole class.
 * Each test then builds its own activity through signedIn, fires drawer items with menu, and reads
 * the results from Robolectric shadows of activities, dialogs, drawables and the log.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.enumerations.ThemeType;
import com.zalratra.yourelinkapplication.activity.SplashScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;

public class MenuTest extends AppTestBase {

    /**
     * Runs once before any test in the class, so every test in it shares one backend rather than
     * starting its own.
     */
    @BeforeClass
    public static void backend() throws Exception {
        startBackend();
    }

    /**
     * The user is set up and the storage and microphone permissions are granted on the application
     * before launch, so the activity finds them already held from its first start.
     */
    private MainActivity signedIn() {
        setUpUser("menu@example.com", "1234");
        shadowOf(DearFutureSelfApplication.getInstance())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return launch();
    }

    /** Taps a drawer item. */
    private static void menu(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling lets anything the item's handler posted to the main looper run before the caller
        // asserts on the result.
        idle();
    }

    private static int background(View view) {
        // Compares themes by the drawable resource the background was inflated from rather than by
        // pixel colour.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static long adLoadFailures() {
        // Counts log lines under the ad controller's tag whose message is exactly the no-fill
        // text. The log keeps earlier entries, so callers take a count before an action and
        // compare it after.
        return ShadowLog.getLogsForTag("YELAdController").stream().filter(l -> "No fill".equals(l.msg)).count();
    }

    @Test
    public void splashClosesItselfThenAnInterstitialOrTheDueRateUsReminderFollows() {
        MainActivity activity = signedIn();
        // The splash is started for a result, so its intent is taken from the for-result queue
        // rather than the plain started-activity queue.
        ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashScreenActivity.class.getName(), splash.intent.getComponent().getClassName());
        // Robolectric does not start the splash by itself, so it is built from the very intent the
        // main activity sent.
        SplashScreenActivity screen = Robolectric.buildActivity(SplashScreenActivity.class, splash.intent).setup().get();
        assertEquals("Dear Future Self\nVersion 3.31", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
        assertFalse(screen.isFinishing());
        // Two seconds of simulated main-looper time are enough for the splash's delayed close;
        // just before that it must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Reminder not due: the interstitial fails and is loaded again.
        long failures = adLoadFailures();
        // Feeding the splash's OK result back to the main activity is what triggers the follow-up.
        shadowOf(activity).receiveResult(splash.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(failures + 1, adLoadFailures());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Every fifth return the rate-us reminder shows instead.
        for (int i = 0; i < 4; i++) {
            shadowOf(activity).receiveResult(splash.intent, Activity.RESULT_OK, null);
            idle();
        }
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        assertEquals("Rate Dear Future Self", shadowOf(reminder).getTitle().toString());
        assertEquals(failures + 4, adLoadFailures());
    }

    @Test
    public void chosenFutureYearIsKeptAndOfferedAsTheDeliveryDate() {
        MainActivity activity = signedIn();
        menu(activity, R.id.nav_settings);
        Dialog settings = dialog();
        // The year field opens a list dialog; item index 4 is the fifth entry, which the field
        // then shows as 5 years.
        click(settings, R.id.etReceiveFutureYear);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle();
        assertEquals("5 years", ((TextView) settings.findViewById(R.id.etReceiveFutureYear)).getText().toString());
        click(settings, R.id.ivBtnClose);
        // Closing and reopening settings shows that the value was stored, not merely held by the
        // open dialog.
        menu(activity, R.id.nav_settings);
        assertEquals("5 years", ((TextView) dialog().findViewById(R.id.etReceiveFutureYear)).getText().toString());
        click(dialog(), R.id.ivBtnClose);

        // A recording from the recorder tab is offered for delivery five years from now.
        activity.findViewById(R.id.rlRecord).performClick();
        // The record area asks first; only the positive button starts the recorder for a result.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult recorder = shadowOf(activity).getNextStartedActivityForResult();
        // The recorder's result is faked by returning the same file path it was given.
        shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", recorder.intent.getStringExtra("filePath")));
        idle();
        // The expected hint is computed from today plus five years and formatted by the app's own
        // helper, so it follows the day the test runs.
        Calendar inFiveYears = Calendar.getInstance();
        inFiveYears.add(Calendar.YEAR, 5);
        assertEquals(Tools.getFormattedDate(inFiveYears.getTime()),
                ((TextView) dialog().findViewById(R.id.etDeliverOn)).getHint().toString());
    }

    @Test
    public void chosenThemeRethemesTabHeaderAndStatusBarAndIsKept() {
        // First run: closing the theme choice closes the app.
        launch();
        // controller belongs to the bare launch above; that activity, not a signed-in one, is the
        // one that must finish.
        click(dialog(), R.id.ivBtnClose);
        assertTrue(controller.get().isFinishing());

        MainActivity activity = signedIn();
        menu(activity, R.id.nav_theme);
        Dialog theme = dialog();
        // Picking a radio button previews the theme on the dialog's own background before Continue
        // is pressed.
        click(theme, R.id.rbZeus);
        assertEquals(R.drawable.bk_f_main_male, background(theme.findViewById(R.id.rlMainBackground)));
        click(theme, R.id.btnContinue);
        assertFalse(theme.isShowing());
        // After Continue, the main layout, the drawer header and the status bar all switch, and
        // the settings hold the choice.
        assertEquals(R.drawable.bk_f_main_male, background(activity.findViewById(R.id.rlMainBackground)));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(R.drawable.side_nav_bar_male, background(header.findViewById(R.id.llMainBackground)));
        assertEquals(activity.getColor(R.color.color_f_main_bk_start2), activity.getWindow().getStatusBarColor());
        assertEquals(ThemeType.ZEUS, DearFutureSelfApplication.getInstance().getSettingsHelper().getThemeType());

        // Close after previewing HERA keeps ZEUS.
        menu(activity, R.id.nav_theme);
        click(dialog(), R.id.rbAthena);
        click(dialog(), R.id.ivBtnClose);
        assertFalse(dialog().isShowing());
        // Both the theme helper's current theme and the saved setting must still be ZEUS once the
        // preview is dismissed.
        assertEquals(ThemeType.ZEUS, DearFutureSelfApplication.getInstance().getThemeHelper().getTheme());
        assertEquals(ThemeType.ZEUS, DearFutureSelfApplication.getInstance().getSettingsHelper().getThemeType());
    }

    @Test
    public void shareSupportRateAndMoreAppsStartTheirIntents() {
        MainActivity activity = signedIn();
        // Regex: the part between the quote markers matches the page address literally, and the
        // headline may end in either 1.png or 2.png, so either image name passes.
        String shareUrl = "\\Qhttp://www.share-page.example/index_1.0.0.php?headline=zalratra_facebook\\E[12]\\.png";
        menu(activity, R.id.nav_share);
        click(dialog(), R.id.ivFacebook);
        Uri facebook = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", facebook.getHost());
        assertTrue(facebook.getQueryParameter("u").matches(shareUrl));
        click(dialog(), R.id.ivTwitter);
        Uri twitter = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("twitter.com", twitter.getHost());
        assertTrue(twitter.getQueryParameter("url").matches(shareUrl));
        click(dialog(), R.id.ivBtnClose);

        menu(activity, R.id.nav_contact_support);
        // The support item starts a chooser, so the mail intent to check is the one wrapped inside
        // it under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Dear Future Self (ver 3.31)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(activity, R.id.nav_rate);
        // Each getNextStartedActivity call consumes one started intent, so the order of the menu
        // calls and the reads must match.
        assertEquals("market://details?id=com.welvirex.dearfutureself", shadowOf(activity).getNextStartedActivity().getDataString());
        menu(activity, R.id.nav_more_apps);
        assertEquals("market://search?q=pub:ZalraTra", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
