/*
 * Hosts the app's main screen: a navigation drawer that swaps one of three content fragments into
 * a single container or opens a dialog for other items. onCreate prepares the ad units and then
 * calls setup, which walks first-launch steps in a fixed order: theme, privacy policy, account,
 * then a silent record pull, the splash screen and an optional PIN lock. The theme and
 * privacy-policy dialogs call setup again after a first-time acceptance, so the chain moves one
 * stage per dialog. The account flows chain dialogs through callbacks: email, then PIN, then a
 * controller call. The fragment tag "fragmentTag" is shared by navigation, the theme refresh and
 * permission routing.
 */
package com.welvirex.dearfutureself.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.api.models.RecordsModel;
import com.welvirex.dearfutureself.classes.MainController;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.classes.YELPermission;
import com.welvirex.dearfutureself.enumerations.ThemeType;
import com.welvirex.dearfutureself.fragments.DiaryRecordFragment;
import com.welvirex.dearfutureself.fragments.RecorderFragment;
import com.welvirex.dearfutureself.fragments.TimeCapsuleFragment;
import com.welvirex.dearfutureself.interfaces.OnEmailAddressDialogListener;
import com.welvirex.dearfutureself.interfaces.OnEnterPinDialogListener;
import com.welvirex.dearfutureself.interfaces.OnForgotPinDialogListener;
import com.welvirex.dearfutureself.interfaces.OnNewUserDialogListener;
import com.welvirex.dearfutureself.interfaces.OnPrivacyPolicyDialogListener;
import com.welvirex.dearfutureself.interfaces.OnRegisterNewUserListener;
import com.welvirex.dearfutureself.interfaces.OnRequestPINListener;
import com.welvirex.dearfutureself.interfaces.OnRequestRecordsListener;
import com.welvirex.dearfutureself.interfaces.OnSecuritySettingsDialog;
import com.welvirex.dearfutureself.interfaces.OnSignInListener;
import com.welvirex.dearfutureself.interfaces.OnThemeSelectionListener;
import com.welvirex.dearfutureself.interfaces.OnUpdatingPINListener;
import com.welvirex.dearfutureself.models.Record;
import com.welvirex.dearfutureself.models.User;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELShare;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.activity.SplashScreenActivity;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends DearFutureSelfActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept from onCreate so setup can tell a fresh start (null) from a recreation. Only a fresh
     * start pulls records and shows the splash screen.
     */
    private Bundle mSavedInstanceState;

    /**
     * Kept so that after a remote sign-in the recorder item can be selected again through
     * onNavigationItemSelected.
     */
    private NavigationView navigationView;

    /**
     * Hidden at the start of every drawer selection and shown again only for the diary item.
     */
    private FloatingActionButton fab;

    /**
     * Set to null on every drawer selection. It holds a new instance only when the selected item
     * maps to a fragment class.
     */
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial is initialised again in onActivityResult after each show or failure, so
        // this call prepares only the first one.
        getAdMobController().InitialiseBanner(this, getResources().getString(R.string.bannerID));
        getAdMobController().InitialiseInterstitial(this, getResources().getString(R.string.interstitialID));

        // setup runs once per onCreate, here before the layout is inflated, so its first-launch
        // dialogs are requested before the drawer exists.
        initialize(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The path is built once per click, so the hint branch and the direct branch
                // record to the same file: the app's "audio" folder, then "/audio_", then the name
                // from createFilename("wav").
                final String audioFileName = Tools.getAppFolder(MainActivity.this, "audio").getPath() + "/" + "audio_" + Tools.createFilename("wav");

                // The recorder opens directly only when the setting "showVoiceMessageHint" is
                // exactly "1". Any other value shows the instruction hint under that key first and
                // opens the recorder from its OK callback.
                if (getConfig().GetSettings("showVoiceMessageHint").equals("1")) {
                    getController().showVoiceRecorder(MainActivity.this, audioFileName);
                } else {
                    YELDialogs.ShowHint(MainActivity.this, "showVoiceMessageHint", getString(R.string.email_recording_instruction), new YELDialogs.OnDialogResponse() {
                        @Override
                        public void onOK(DialogInterface dialogInterface) {
                            getController().showVoiceRecorder(MainActivity.this, audioFileName);
                        }
                    });
                }

            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // The email is refreshed on every open, because the signed-in user can change
                // after a sign-out or sign-in. The lookup is null-guarded before setText.
                TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
                if (tvEmail != null) {
                    tvEmail.setText(getUserHelper().getUser().getEmail());
                }


                super.onDrawerOpened(drawerView);
            }
        };
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        // Selecting the recorder item here puts RecorderFragment into content_main and sets the
        // title, just as a user tap would.
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_recorder));

        // The answer to this request arrives in onRequestPermissionsResult, which passes it to
        // super and only acts on the microphone and time-capsule audio codes.
        YELPermission.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does it reach the
        // default handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so returning true shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed without doing anything further.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Items that only open a dialog leave fragmentClass null. The current fragment then stays
        // in place, while mFragment is still cleared to null.
        Class<?> fragmentClass = null;
        mFragment = null;

        // Hidden by default here. Only the diary case below makes it visible again.
        fab.setVisibility(View.INVISIBLE);

        switch (id) {
            case R.id.nav_recorder:
                fragmentClass = RecorderFragment.class;
                this.setTitle(item.getTitle());
                break;
            case R.id.nav_time_capsule:
                fragmentClass = TimeCapsuleFragment.class;
                this.setTitle(item.getTitle());
                break;
            case R.id.nav_diary:
                fragmentClass = DiaryRecordFragment.class;
                this.setTitle(item.getTitle());
                fab.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_settings:
                getController().showSettingsDialog(this);
                break;
            case R.id.nav_rate:
                // The rate prompt is keyed by the app name and app id string resources.
                getMyApps().showRateUs(getString(R.string.app_name), getString(R.string.app_id));
                break;
            case R.id.nav_more_apps:
                getMyApps().showMyApps();
                break;
            case R.id.nav_privacy:
                showPrivacyPolicy();
                break;
            case R.id.nav_contact_support:
                // The support email's subject is the app name followed by " (ver ", the value of
                // YELTools.getVersion and ")". The body is left empty.
                YELShare.SendEmail(this, "support@mail.example", getString(R.string.app_name) + " (ver " + YELTools.getVersion(this) +")", "");
                break;
            case R.id.nav_about:
                getController().showAboutDialog(this);
                break;
            case R.id.nav_share:
                getController().showShareDialog(this);
                break;
            case R.id.nav_security:
                showSecuritySettingsDialog();
                break;
            case R.id.nav_theme:
                showChooseThemeDialog();
                break;
            case R.id.nav_sign_out:

                // After a confirmed sign-out, an interstitial is requested. The shown path and the
                // failed path both sign out and restart remote sign-in; the dismissed path does
                // nothing. Sign-out therefore happens as the ad appears, not when it closes.
                YELDialogs.showYesNoDialog(MainActivity.this, getString(R.string.sign_out), getString(R.string.sign_out_confirmation), new YELDialogs.OnYesNoDialogResponse() {
                    @Override
                    public void onYes(DialogInterface dialogInterface, int i) {
                        showInterstitial(MainActivity.this, new YELOnAdMobInterstitial(){
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                getUserHelper().signOut();
                                // A null new-user dialog means that cancelling the email dialog
                                // finishes the activity, and "create new account" opens a fresh
                                // new-user dialog.
                                performSignInRemotely(null);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                getUserHelper().signOut();
                                performSignInRemotely(null);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {

                            }
                        });

                    }

                    @Override
                    public void onNo(DialogInterface dialogInterface, int i) {

                    }
                });
                break;
        }


        if (fragmentClass != null) {
            try {
                // newInstance needs a public no-argument constructor on the fragment class. If it
                // throws, the exception message is shown in a toast.
                mFragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
            }

            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The tag "fragmentTag" is what the theme refresh and the REQUEST_AUDIO permission
            // case use to find this fragment. The item is checked only on this branch, so dialog
            // items never take the highlight.
            fragmentManager.beginTransaction().replace(R.id.content_main, mFragment, "fragmentTag").commit();
            // Highlight the selected item
            item.setChecked(true);
        }

        // Close the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including those that only open a dialog.
        drawer.closeDrawer(GravityCompat.START);

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        View hView = nav.getHeaderView(0);
        LinearLayout llMainBackground = (LinearLayout) hView.findViewById(R.id.llMainBackground);

        // The header background is themed again on each selection, so it follows the current theme
        // setting.
        getThemeHelper().setNavigationViewTheme(llMainBackground);

        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded to every attached fragment only when an Intent came back. Results
        // without data reach no fragment.
        if (data != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for SplashScreenActivity.REQ_CODE goes further. The rate-us reminder gets
        // the first chance; the interstitial is shown only when the reminder returns false.
        if (requestCode == SplashScreenActivity.REQ_CODE && resultCode == RESULT_OK) {
            if (!getMyApps().showRateUsReminder(getResources().getString(R.string.app_name), getResources().getString(R.string.app_id), new YELLibMyApps.OnRateUsReminderResponse() {
                @Override
                public void onResponse(boolean showed) {

                }
            })) {
                showInterstitial(this, new YELOnAdMobInterstitial(){

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // After the ad is shown or fails, a new interstitial is prepared so the
                        // next showInterstitial call has one to use.
                        getAdMobController().InitialiseInterstitial(MainActivity.this, getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        getAdMobController().InitialiseInterstitial(MainActivity.this, getResources().getString(R.string.interstitialID));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }
                });
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MainController.REQUEST_MICROPHONE:
                // Only the first grant result is checked, and an empty array counts as denied. On
                // a grant, the recorder opens with a path built the same way as in the fab click
                // handler.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String audioFileName = Tools.getAppFolder(this, "audio").getPath() + "/" + "audio_" + Tools.createFilename("wav");
                    getController().showVoiceRecorder(this, audioFileName);
                } else {
                    Toast.makeText(this, getString(R.string.permission_must_accept_permission), Toast.LENGTH_LONG).show();
                }
                break;
            // The result goes to the fragment on screen, found by its tag, when it is the time
            // capsule; mFragment is null after a drawer item that opens a dialog.
            case TimeCapsuleFragment.REQUEST_AUDIO:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (fragment instanceof TimeCapsuleFragment)
                        ((TimeCapsuleFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else {
                    Toast.makeText(this, getString(R.string.permission_must_accept_permission), Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Opens the forgot-PIN dialog prefilled with the given email. Its request callback calls
     * requestPIN, and the dialog is dismissed on both outcomes, with a toast for each.
     */
    private void showForgotPin(final String email) {

        getController().showForgotPinDialog(MainActivity.this, email, new OnForgotPinDialogListener() {
            @Override
            public void onRequestPIN(final Dialog dialog, String email) {

                getController().requestPIN(MainActivity.this, email, new OnRequestPINListener() {
                    @Override
                    public void onSuccessful() {
                        Toast.makeText(MainActivity.this, getText(R.string.request_pin_check_email), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });


            }

            @Override
            public void onError(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Lock screen for a secured account. validatePIN compares the entry to the stored user's key
     * with String.equals, so the match is exact and case-sensitive. Cancelling finishes the
     * activity, and "forgot PIN" uses the stored user's email.
     */
    private void showPINRequireDialog() {

        getController().showEnterPinDialog(this, false, new OnEnterPinDialogListener() {
            @Override
            public void OnDone(Dialog dialog, String PIN) {
                dialog.dismiss();
            }

            @Override
            public void OnCancel(Dialog dialog) {
                finish();
            }

            @Override
            public boolean validatePIN(String PIN) {

                return getUserHelper().getUser().getKey().equals(PIN);
            }

            @Override
            public void OnForgotPin(Dialog dialog) {
                showForgotPin(getUserHelper().getUser().getEmail());
            }
        });

    }

    /**
     * Dismisses the dialog 500 ms later instead of at once. The no-argument Handler binds to the
     * calling thread's Looper, so this must be called on a thread that has one.
     */
    private void delayDismissDialog(final Dialog dialog) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 500);
    }

    /**
     * Signs in again with the user's stored email and key to get their records, then saves them
     * locally. It is used only when the local database has no records for that user. A failure
     * shows a toast and nothing more.
     */
    private void pullRecordsFromServer(final User user) {


        // The User passed to onSuccessful here is ignored; only the records list is saved.
        getController().signInAndPullRecords(MainActivity.this, user.getEmail(), user.getKey(), new OnSignInListener() {
            @Override
            public void onSuccessful(User user, ArrayList<Record> records) {
                getController().saveRecords(MainActivity.this, records);
            }

            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Remote sign-in chain: an email dialog with an empty prefill, then a PIN dialog, then signIn.
     * newUserDialog is non-null only when this is opened from the new-user dialog's sign-in
     * option. In that case, create-account and cancel just close the email dialog and return to
     * the new-user dialog.
     */
    private void performSignInRemotely(final Dialog newUserDialog) {

        getController().showEmailAddressDialog(MainActivity.this, "", new OnEmailAddressDialogListener() {
            @Override
            public void onDone(final Dialog emailAddressDialog, final String email) {
                // validatePIN accepts any entry here, so checking the PIN is left to signIn.
                getController().showEnterPinDialog(MainActivity.this, false, new OnEnterPinDialogListener() {
                    @Override
                    public void OnDone(final Dialog dialog, String PIN) {


                        getController().signIn(MainActivity.this, email, PIN, new OnSignInListener() {
                            @Override
                            public void onSuccessful(final User user, ArrayList<Record> records) {


                                // The user is stored before any dialog closes, so getUserHelper
                                // already returns the new account when the record check and the
                                // fragment refresh below run.
                                getUserHelper().setUser(user);

                                if (newUserDialog != null)
                                    newUserDialog.dismiss();

                                emailAddressDialog.dismiss();

                                // check if the local database record is empty, then populate it
                                if (getDatabase().getRecordDB().isRecordEmpty(user.getUserID())) {
                                    dialog.dismiss();
                                    // An empty local store for this user triggers a full pull, and
                                    // the PIN dialog closes at once. Otherwise the PIN dialog
                                    // closes after 500 ms.
                                    pullRecordsFromServer(user);
                                } else {
                                    delayDismissDialog(dialog);
                                }
                                // Selecting the recorder again replaces the current fragment, so
                                // the screen is rebuilt for the user just signed in.
                                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_recorder));
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                // On failure only the PIN dialog closes. The email dialog stays
                                // open so the user can retry.
                                dialog.dismiss();
                            }
                        });


                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();

                    }

                    @Override
                    public boolean validatePIN(String PIN) {
                        return true;
                    }

                    @Override
                    public void OnForgotPin(Dialog dialog) {
                        showForgotPin(email);
                    }
                });
            }

            @Override
            public void onCreateNewAccount(Dialog dialog) {
                // Without a parent new-user dialog, one is opened. With one, closing this dialog
                // returns to it.
                if (newUserDialog == null) {
                    dialog.dismiss();
                    showNewUserDialog();
                } else {
                    dialog.dismiss();
                }

            }

            @Override
            public void onCancel(Dialog dialog) {
                if (newUserDialog == null) {
                    // With no new-user dialog to fall back to, cancelling sign-in finishes the
                    // activity.
                    finish();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends the new PIN for the given email through updatingPIN. The PIN dialog is dismissed on
     * both outcomes, with a toast for each.
     */
    private void updatePIN(final Dialog dialog, String email, String PIN){

        getController().updatingPIN(MainActivity.this, email, PIN, new OnUpdatingPINListener() {
            @Override
            public void onSuccessful() {
                dialog.dismiss();
                Toast.makeText(MainActivity.this, "PIN updated successfully!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(String errorMessage) {
                dialog.dismiss();
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the change-PIN choice is handled. It opens a PIN dialog with the flag set to true and
     * passes the entry, with the current user's email, to updatePIN.
     */
    private void showSecuritySettingsDialog(){

        getController().showSecuritySettingsDialog(this, new OnSecuritySettingsDialog() {
            @Override
            public void onChangePINSelected() {

                getController().showEnterPinDialog(MainActivity.this, true, new OnEnterPinDialogListener() {
                    @Override
                    public void OnDone(Dialog dialog, String PIN) {
                        updatePIN(dialog, getUserHelper().getUser().getEmail(), PIN);
                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public boolean validatePIN(String PIN) {
                        return false;
                    }

                    // The forgot-PIN option does nothing in this dialog.
                    @Override
                    public void OnForgotPin(Dialog dialog) {

                    }
                });

            }
        });




    }

    /**
     * Applies the chosen theme to the visible fragment, the drawer header and the status bar. On a
     * first-time choice it then continues the setup chain.
     */
    private void showChooseThemeDialog(){

        getController().showChooseThemeDialog(MainActivity.this, new OnThemeSelectionListener() {
            @Override
            public void OnThemeSelected(Dialog dialog, ThemeType selectedTheme) {

                // Read before setThemeSet(true), so a first-time choice can still be detected when
                // deciding whether to call setup below.
                boolean isThemeSet = getSettingsHelper().isThemeSet();
                getSettingsHelper().setThemeSet(true);

                getSettingsHelper().setThemeType(selectedTheme);

                // setup to refresh fragments for showing theme changes
                Fragment frg = null;
                // Detaching and re-attaching the fragment tagged "fragmentTag" rebuilds its view,
                // so the new theme shows without recreating the activity. The detach is committed
                // on its own first: in one transaction the two cancel out and the view is kept.
                // The tag must match the one used in onNavigationItemSelected.
                frg = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                getSupportFragmentManager().beginTransaction().detach(frg).commitNow();
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.attach(frg);
                ft.commit();

                NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                View hView =  nav.getHeaderView(0);
                LinearLayout llMainBackground = (LinearLayout)hView.findViewById(R.id.llMainBackground);

                getThemeHelper().setNavigationViewTheme(llMainBackground);

                // The status bar colour is set only on API 21 and above, where the window supports
                // setting a status bar colour.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = MainActivity.this.getWindow();
                    getThemeHelper().setStatusBarColorTheme(window);
                }

                // The finally block dismisses the dialog even if setup throws. On a first-time
                // choice, setup goes on to the privacy-policy step.
                try {
                    if (!isThemeSet)
                        setup();
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void OnCancel(Dialog dialog) {

                boolean isThemeSet = getSettingsHelper().isThemeSet();
                try {
                    // Cancelling the first-time theme choice finishes the activity, because setup
                    // cannot go on without a theme. Later cancellations only close the dialog.
                    if (!isThemeSet) {
                        dialog.dismiss();
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                } finally {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Registration chain: the new-user dialog collects an email, then a PIN dialog, then
     * registerNewUser. On success the user is stored, the new-user dialog closes and the PIN
     * dialog closes after 500 ms. setup is not called again from here.
     */
    private void showNewUserDialog() {

        getController().showNewUserDialog(MainActivity.this, new OnNewUserDialogListener() {
            @Override
            public void OnSave(final Dialog newUserDialog, final String email) {

                getController().showEnterPinDialog(MainActivity.this, true, new OnEnterPinDialogListener() {
                    @Override
                    public void OnDone(final Dialog dialog, String PIN) {

                        getController().registerNewUser(MainActivity.this, email, PIN, new OnRegisterNewUserListener() {
                            @Override
                            public void onSuccessful(User user) {

                                getUserHelper().setUser(user);
                                newUserDialog.dismiss();
                                delayDismissDialog(dialog);

                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                // On failure only the PIN dialog closes, so the new-user dialog
                                // stays open for another try.
                                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public boolean validatePIN(String PIN) {
                        return true;
                    }

                    @Override
                    public void OnForgotPin(Dialog dialog) {
                        showForgotPin(email);
                    }
                });
            }

            @Override
            public void OnCancel(Dialog dialog) {
                // Cancelling registration finishes the activity.
                finish();
                dialog.dismiss();
            }

            @Override
            public void OnSignIn(Dialog dialog) {
                // The new-user dialog is passed on so the sign-in flow can close it after a
                // successful sign-in, or fall back to it on cancel.
                performSignInRemotely(dialog);
            }
        });
    }

    /**
     * Shows the privacy policy. A first-time acceptance starts a silent record pull, records the
     * acceptance and continues setup. When opened again from the drawer, accepting only closes the
     * dialog.
     */
    private void showPrivacyPolicy() {

        getController().showPrivacyPolicyDialog(this, new OnPrivacyPolicyDialogListener() {
            @Override
            public void onAccept(Dialog dialog) {

                if (!getSettingsHelper().isSetPrivacyPolicy()) {

                    performSilentPullRecord();

                    getSettingsHelper().setPrivacyPolicy(true);
                    dialog.dismiss();
                    setup();
                } else {
                    dialog.dismiss();
                }

            }

            @Override
            public void onCancel(Dialog dialog) {
                if (!getSettingsHelper().isSetPrivacyPolicy()) {
                    // Declining before the policy was ever accepted finishes the activity. After
                    // acceptance, cancelling only closes the dialog.
                    finish();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for records starting from the most recent date stored locally for the current user,
     * passing 100 to requestRecords. Each returned RecordsModel is written through insertOrUpdate.
     * A failed request is silently ignored.
     */
    private void performSilentPullRecord() {

        String localUserID = getUserHelper().getUser().getUserID();
        Date latestSyncDate = getDatabase().getRecordDB().getLatestDate(localUserID);

        getController().requestRecords(MainActivity.this, latestSyncDate, 100, new OnRequestRecordsListener() {
            @Override
            public void onSuccessful(final List<RecordsModel> records) {

              // The conversion loop runs in onDoInBackground. The pre- and post-execute hooks are
              // empty, so nothing on screen changes when the writes finish.
              YELAsyncTasks.executeSimpleAsyncTask(MainActivity.this, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
                  @Override
                  public void onPreExecute() {

                  }

                  @Override
                  public String onDoInBackground(String... strings) {

                      for (int i = 0; i < records.size(); i++) {
                          RecordsModel rm = records.get(i);
                          // Created and future dates arrive as SQLite datetime strings and are
                          // parsed with SQLiteDateTimeToDate. The eighth constructor argument is
                          // always an empty string.
                          Record r = new Record(rm.getUid(), rm.getUserid(), YELUtilsSQLite.SQLiteDateTimeToDate(rm.getCreatedDate()), YELUtilsSQLite.SQLiteDateTimeToDate(rm.getFutureDate()), rm.getLabel(), rm.getRemoteFilename(), rm.getLocalFilename(), "", rm.getSubject(), rm.getMessage(), rm.getPrivacy(), rm.isSent());
                          getDatabase().getRecordDB().insertOrUpdate(r);
                      }

                      return null;
                  }

                  @Override
                  public void onPostExecute(String s) {

                  }
              });

            }

            @Override
            public void onFailed(String errorMessage) {

            }
        });

    }

    /**
     * Runs the first incomplete step in order: theme, privacy policy, account. Only when all are
     * done does it continue. The theme and privacy-policy callbacks call setup again, so each
     * first-time acceptance moves the chain one step.
     */
    private void setup() {

        if (!getSettingsHelper().isThemeSet()) {
            showChooseThemeDialog();
        } else if (!getSettingsHelper().isSetPrivacyPolicy()) {
            showPrivacyPolicy();
        } else if (!getUserHelper().isSetupUser()) {
            showNewUserDialog();
        } else {


            // On a recreation (saved state present), the record pull and the splash screen are
            // skipped.
            if (mSavedInstanceState == null) {
                performSilentPullRecord();
                showSplashScreen(getString(R.string.app_name));
            }

            // The PIN lock sits outside the saved-state check, so a secured account is asked for
            // its PIN on recreation too.
            if (getSettingsHelper().isSecured())
                showPINRequireDialog();

        }

    }

    /**
     * Stores the saved state before setup, because setup reads mSavedInstanceState to decide
     * whether to pull records and show the splash screen.
     */
    private void initialize(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        setup();
    }

}
