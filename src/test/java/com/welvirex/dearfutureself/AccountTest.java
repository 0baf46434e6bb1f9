/*
 * Exercises the account flows end to end. Each test seeds a local HTTPS backend through form
 * posts, launches MainActivity under Robolectric, drives its dialogs by clicking views, and then
 * checks the app's user, settings and record database as well as the backend's data files. The
 * helpers here build on AppTestBase's dialog(), click(), idle() and waitFor(). waitFor is used
 * wherever the answer depends on background network work; idle() suffices for purely UI steps.
 * Because the backend keeps its data for the whole run, each test uses its own emails and user
 * ids.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.constants.API;
import com.welvirex.dearfutureself.database.factory.RecordFactory;
import com.welvirex.dearfutureself.dialogs.EmailAddressDialog;
import com.welvirex.dearfutureself.dialogs.EnterPinDialog;
import com.welvirex.dearfutureself.dialogs.ForgotPinDialog;
import com.welvirex.dearfutureself.dialogs.NewUserDialog;
import com.welvirex.dearfutureself.dialogs.SecuritySettingsDialog;
import com.welvirex.dearfutureself.models.Record;
import com.welvirex.dearfutureself.models.User;
import com.zalratra.yellibbaselibrary.YELDataUploader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** The account jobs, each driven from MainActivity against the backend stand-in. */
public class AccountTest extends AppTestBase {

    /**
     * Indexed by digit value, so typePin finds a button by c - '0'; for example, '7' gives index
     * 7, which is R.id.btn7.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * Runs before any test posts; startBackend does nothing when the backend already runs.
     */
    @BeforeClass
    public static void backend() throws Exception {
        startBackend();
    }

    private static DearFutureSelfApplication app() {
        return DearFutureSelfApplication.getInstance();
    }

    private static RecordFactory records() {
        return app().getDatabase().getRecordDB();
    }

    /** Posts a form to a backend script the way the app's uploader does (with an empty file for uploads). */
    private static String post(String script, String... fields) throws Exception {
        YELDataUploader form = new YELDataUploader(API.API_BASE_URL + script, "UTF-8", null);
        // Fields alternate name and value, so their count must be even; for example, ("userId",
        // "u1", "email", "e") adds two form fields.
        for (int i = 0; i < fields.length; i += 2) form.addFormField(fields[i], fields[i + 1]);
        // Only uploader scripts get a file part: an empty temporary .zip sent as "uploaded_file".
        if (script.startsWith("uploader")) form.addFilePart("uploaded_file", File.createTempFile("rec", ".zip"));
        // The response pieces are joined with no separator, so a one-line reply compares directly
        // with a string and an empty reply becomes "".
        return String.join("", form.finish());
    }

    private static void register(String email, String userId, String pin) throws Exception {
        // An empty reply is the success case; any text, such as an email-taken message, fails the
        // assertion here.
        assertEquals("", post("register_1.0.0.php", "userId", userId, "email", email, "password", pin));
    }

    private static void upload(String uid, String userId, String created, String privacy) throws Exception {
        // The label is derived from the uid, so "pull-new" is stored with label "L-pull-new",
        // which launchPullsNewerPublicRecordsOfOthers checks.
        post("uploader_1.0.1.php", "uid", uid, "userId", userId, "createdDate", created,
                "futureDate", "2040-01-01 10:00:00", "label", "L-" + uid, "toEmail", "to@example.com",
                "Subject", "S", "message", "M", "privacy", privacy);
    }

    private static String backendFile(String name) throws Exception {
        // The assertions read users.tsv as one tab-separated line per account holding the email,
        // the user id and the PIN.
        return new String(Files.readAllBytes(new File(backendData, name).toPath()));
    }

    private static void typePin(String pin) {
        // The latest dialog is taken once, so every digit goes to the keypad that was showing when
        // typing began.
        Dialog pad = dialog();
        // Each character must be a digit. click idles after every press, so the display is updated
        // between digits.
        for (char c : pin.toCharArray()) click(pad, DIGITS[c - '0']);
    }

    private static void typeEmail(Dialog d, String email) {
        ((EditText) d.findViewById(R.id.etToEmail)).setText(email);
        click(d, R.id.btnContinue);
    }

    /**
     * Fires the drawer item directly through the menu without opening the drawer, then idles so
     * any dialog it opens is showing.
     */
    private static void menu(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void firstRunRegistersANewAccount() throws Exception {
        // Pre-registers this email so that the later sign-up with it meets the backend's duplicate
        // error.
        register("taken@example.com", "u-taken", "1111");
        launch();
        // First run shows the theme dialog and then the privacy policy before the new-user dialog.
        click(dialog(), R.id.btnContinue);            // theme
        click(dialog(), R.id.btnContinue);            // privacy policy
        Dialog newUser = dialog();
        assertTrue(newUser instanceof NewUserDialog);

        typeEmail(dialog(), "not-an-email");
        assertEquals(app().getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        // After an invalid email, the toast appears and the same new-user dialog stays on top.
        assertTrue(dialog() == newUser);

        typeEmail(dialog(), "taken@example.com");
        // The PIN is typed twice, once to set it and once to confirm it, before the registration
        // request is sent.
        typePin("1234");
        typePin("1234");
        waitFor(() -> "Error: email already registered".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection, no user is set up and the new-user dialog stays open for another
        // try.
        assertFalse(app().getUserHelper().isSetupUser());
        assertTrue(newUser.isShowing());

        typeEmail(newUser, "first@example.com");
        assertTrue(dialog() instanceof EnterPinDialog);
        typePin("1234");
        typePin("1234");
        waitFor(() -> app().getUserHelper().isSetupUser() && !newUser.isShowing());
        User user = app().getUserHelper().getUser();
        assertEquals("first@example.com", user.getEmail());
        assertEquals("1234", user.getKey());
        // The backend stored the account with the user id the app generated and the chosen PIN.
        assertTrue(backendFile("users.tsv").contains("first@example.com\t" + user.getUserID() + "\t1234\n"));
    }

    @Test
    public void signInFromTheNewUserDialogRestoresTheDiary() throws Exception {
        register("restore@example.com", "u-restore", "4321");
        // Records uploaded for this account before launch are what signing in has to restore.
        upload("restore-1", "u-restore", "2021-03-04 05:06:07", "Private");
        // Private, so that the silent pull at the privacy policy does not fill the diary first.
        upload("restore-2", "u-restore", "2022-03-04 05:06:07", "Private");
        launch();
        click(dialog(), R.id.btnContinue);            // theme
        click(dialog(), R.id.btnContinue);            // privacy policy
        Dialog newUser = dialog();
        // The existing-user link leads to the email dialog instead of registration.
        click(newUser, R.id.tvExistingUser);
        assertTrue(dialog() instanceof EmailAddressDialog);
        typeEmail(dialog(), "restore@example.com");
        typePin("4321");

        // Sign-in runs in the background, so the test polls the local database until restore-2
        // appears.
        waitFor(() -> records().getRecordById("restore-2") != null);
        User user = app().getUserHelper().getUser();
        assertEquals("u-restore", user.getUserID());
        assertEquals("4321", user.getKey());
        assertFalse(newUser.isShowing());
        Record first = records().getRecordById("restore-1");
        assertEquals("u-restore", first.getUserId());
        assertEquals("Private", first.getPrivacy());
        // The remote file name points to the uploaded zip under the backend's files path.
        assertTrue(first.getRemoteFilename().endsWith("/files/restore-1.zip"));
    }

    @Test
    public void signOutClearsTheUserAndAsksToSignIn() throws Exception {
        // setUpUser marks the first-run dialogs done and signs the user in, so launch goes
        // straight to the main screen.
        setUpUser("out@example.com", "1234");
        MainActivity activity = launch();
        menu(activity, R.id.nav_sign_out);
        // Sign-out asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app().getUserHelper().isSetupUser());
        // The user object remains after sign-out, but its email is empty.
        assertEquals("", app().getUserHelper().getUser().getEmail());
        assertTrue(dialog() instanceof EmailAddressDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void pinLockOpensOnlyWithTheRightPin() throws Exception {
        setUpUser("lock@example.com", "2468");
        // With security on, launch opens the PIN lock before anything else.
        app().getSettingsHelper().setSecurity(true);
        launch();
        Dialog lock = dialog();
        assertTrue(lock instanceof EnterPinDialog);
        TextView display = lock.findViewById(R.id.tvDisplay);

        typePin("246");
        // Each typed digit is masked as one asterisk.
        assertEquals("***", display.getText().toString());
        // A fourth digit of 9 makes the wrong PIN "2469", which clears the display and keeps the
        // lock shown.
        click(lock, R.id.btn9);
        idle();
        assertTrue(lock.isShowing());
        assertEquals("", display.getText().toString());

        typePin("2468");
        assertFalse(lock.isShowing());
    }

    @Test
    public void forgotPinMailsThePin() throws Exception {
        // The account is registered on the backend as well as locally, since the mailed PIN comes
        // from the backend's record.
        register("forgot@example.com", "u-forgot", "1357");
        setUpUser("forgot@example.com", "1357");
        app().getSettingsHelper().setSecurity(true);
        launch();
        click(dialog(), R.id.tvForgotPin);
        assertTrue(dialog() instanceof ForgotPinDialog);
        // Continue sends the PIN request for the signed-in user's email.
        click(dialog(), R.id.btnContinue);

        String check = app().getString(R.string.request_pin_check_email);
        waitFor(() -> check.equals(ShadowToast.getTextOfLatestToast()));
        boolean mailed = false;
        // Each file in the backend's outbox is one message; the test passes if any of them is
        // addressed to this user and contains the PIN.
        for (File mail : new File(backendData, "outbox").listFiles()) {
            String text = new String(Files.readAllBytes(mail.toPath()));
            mailed |= text.startsWith("To: forgot@example.com\n") && text.contains("your PIN is: 1357");
        }
        assertTrue(mailed);
    }

    @Test
    public void securitySettingsSwitchTheLockAndChangeThePin() throws Exception {
        register("secure@example.com", "u-secure", "1111");
        setUpUser("secure@example.com", "1111");
        MainActivity activity = launch();
        menu(activity, R.id.nav_security);
        Dialog settings = dialog();
        assertTrue(settings instanceof SecuritySettingsDialog);

        // Each radio button changes the security setting at once, with no confirm step.
        settings.findViewById(R.id.rbEnableSecurity).performClick();
        assertTrue(app().getSettingsHelper().isSecured());
        settings.findViewById(R.id.rbDisableSecurity).performClick();
        assertFalse(app().getSettingsHelper().isSecured());

        // Changing the PIN takes it twice, as registration does, and then updates both the local
        // user and the backend.
        click(settings, R.id.btnChangePIN);
        typePin("5678");
        typePin("5678");
        waitFor(() -> "PIN updated successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5678", app().getUserHelper().getUser().getKey());
        assertTrue(backendFile("users.tsv").contains("secure@example.com\tu-secure\t5678\n"));
    }

    @Test
    public void launchPullsNewerPublicRecordsOfOthers() throws Exception {
        setUpUser("pull@example.com", "1234");
        // The local record's date lies between the two uploaded creation dates, so only pull-new
        // counts as newer than what the app already holds.
        Date latest = new Date(1700000000000L);
        records().insertOrUpdate(new Record("pull-local", "u-other", latest, latest, "l", "r", "", "", "", "", "Public", true));
        String before = "2023-01-01 00:00:00", after = "2099-01-01 00:00:00";
        upload("pull-old", "u-other", before, "Public");
        upload("pull-new", "u-other", after, "Public");
        // A private record must stay on the backend even though it is newer.
        upload("pull-private", "u-other", after, "Private");
        launch();

        waitFor(() -> records().getRecordById("pull-new") != null);
        Record pulled = records().getRecordById("pull-new");
        assertEquals("u-other", pulled.getUserId());
        assertEquals("L-pull-new", pulled.getLabel());
        // pull-old is older than the local record and pull-private is private, so neither arrives.
        assertNull(records().getRecordById("pull-old"));
        assertNull(records().getRecordById("pull-private"));
        assertNotNull(pulled.getRemoteFilename());
    }
}
