/*
 * Checks the settings page and the login form against the local feed server and a sign-in service
 * whose known username, password and token come from SignInService constants. The settings test
 * installs a device id through an activity lifecycle callback before launching. It then reads the
 * version and id views and follows the terms button to the VIEW intent it starts. The login tests
 * open LoginActivity from the More list as an activity of its own and fill its two fields through
 * signIn. After the click they idle until the activity finishes or a failure dialog shows, then
 * check the stored token.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.garlavo.android.collegesports.activity.components.LoginActivity;
import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import feedserver.FeedServer;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTest {

    /**
     * Kept so that a test can clear and read the server's request log.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void settingsShowsVersionAndDeviceIdAndTosOpensTheServersUrl() {
        // Registered before launch, because the settings page reads the id when it is created.
        giveEveryActivityTheDeviceId("356938035643809");
        MainActivity main = AppHost.launch();
        Activity settings = AppHost.openMore(main, "Settings");

        assertEquals("1.0", text(settings, R.id.Settings_Version));
        assertEquals("356938035643809", text(settings, R.id.Settings_DeviceId));

        settings.findViewById(R.id.Settings_TOSButton).performClick();
        // The link is started through the application, so its intent is read from the
        // application's shadow.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The server config's tosURL (stubs/feeds/config.xml), not a local value.
        assertEquals("http://127.0.0.1:18642/pages/tos.html", link.getDataString());
    }

    @Test
    public void loginWithAKnownUserStoresTheTokenAndCloses() {
        LoginActivity login = openLogin();
        signIn(login, SignInService.USERNAME, SignInService.PASSWORD);

        // Sign-in completes off the test thread, so the test idles until the page finishes, giving
        // up after 10 seconds.
        AppHost.idleUntil(login::isFinishing, 10000);
        // The token is read back through SettingsUtil, which shows it was stored and not only
        // received.
        assertEquals(SignInService.TOKEN, SettingsUtil.getToken(login));
        // The stand-in's package: live radio (1) and on-demand video (4), no live video (2).
        CustomData customData = (CustomData) login.getCustomData();
        assertTrue(customData.hasPermission(1) && customData.hasPermission(4));
        assertFalse(customData.hasPermission(2));
    }

    @Test
    public void aWrongPasswordShowsLoginFailed() {
        final LoginActivity login = openLogin();
        signIn(login, SignInService.USERNAME, "wrong");

        // The progress dialog shown during sign-in is skipped. Only a showing AlertDialog that is
        // not a ProgressDialog ends the wait.
        AppHost.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        }, 10000);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.LOGIN_FAILED_TITLE), shadowOf(failed).getTitle().toString());
        assertEquals(login.getString(R.string.LOGIN_FAILED_MESSAGE), shadowOf(failed).getMessage().toString());
        // A failed sign-in leaves the form open and stores nothing, so getToken returns null.
        assertFalse(login.isFinishing());
        assertEquals(null, SettingsUtil.getToken(login));
    }

    @Test
    public void anEmptyUserNameShowsTheErrorWithoutPosting() {
        LoginActivity login = openLogin();
        // With the log cleared, any request seen afterwards could only come from this sign-in
        // attempt.
        mServer.clearLog();
        // A username of two spaces must be refused like an empty one.
        signIn(login, "  ", SignInService.PASSWORD);

        assertEquals(login.getString(R.string.LOGIN_ERROR_USERNAME),
                ((EditText) login.findViewById(R.id.usernameText)).getError().toString());
        // The error sits on the field and the server got no request, so validation runs before any
        // POST.
        assertTrue(mServer.requests().isEmpty());
    }

    /**
     * The host's part: a device that reports an id. Each activity has its own TelephonyManager, so
     * the id is set on each one as the activity is created, before its onCreate runs.
     */
    private static void giveEveryActivityTheDeviceId(final String deviceId) {
        // Only the pre-create hook does work. The other callbacks are empty because the interface
        // requires them.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // The service is fetched from the activity itself, so the id lands on that
                // activity's own TelephonyManager.
                shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setDeviceId(deviceId);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Chooses Login in the More list; the page is blank, so the host starts it as an activity of its own. */
    private static LoginActivity openLogin() {
        MainActivity main = AppHost.launch();
        AppHost.openMore(main, "Login");
        // openMore does not host Login in the main page. It leaves an intent on main's shadow,
        // which is then built into a fully set-up LoginActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        // Both fields are filled before the click, because the button acts on their current text.
        login.findViewById(R.id.loginButton).performClick();
    }
}
