/*
 * Checks the start-up path from splash to main activity against the local feed server. The cases
 * are a normal start, an unreachable server, a config marked invalid, a second start answered by
 * HTTP not-modified, a body shorter than its declared length, and an unknown time zone name. setUp
 * starts the default server. restoreServer stops whatever server mServer holds when the test ends
 * and starts a default one again, so a test that stops the server or serves from a temporary root
 * leaves the next test unaffected. The checks read the BaseApplication's initialization flag, its
 * parsed sports and config values, and the latest alert dialog.
 */
package com.garlavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;


import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.SettingsActivity;
import com.garlavo.android.collegesports.activity.components.SplashActivity;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.activity.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @After
    public void restoreServer() {
        // By this point mServer may hold a server made by serveFrom, so that server is the one
        // stopped.
        mServer.stop();
        AppHost.startFeedServer();
    }

    @Test
    public void startUpReachesMainActivityWithTheStandInSports() {
        MainActivity main = AppHost.launch();

        BaseApplication app = (BaseApplication) main.getApplication();
        assertTrue(app.hasInitialized());
        ArrayList<Sport> sports = ((CustomData) app.getCustomData()).getSports();
        // Nine sports, with "All Sports" at position 0 and Football at position 1, the index the
        // other tests pass to chooseSport.
        assertEquals(9, sports.size());
        assertEquals("All Sports", sports.get(0).getName());
        assertEquals("Football", sports.get(1).getName());
        // The server config was merged over the local one.
        assertEquals("http://127.0.0.1:18642/pages/tos.html", app.getConfigManager().getValue("tosURL"));
        // The bottom label starts on "All", matching the sport at position 0.
        assertEquals("All", ((TextView) main.findViewById(R.id.botview_botTxt)).getText().toString());
    }

    @Test
    public void unreachableFeedServerShowsTheOfflineError() {
        // Stopping the server before the splash opens makes the start-up requests fail.
        mServer.stop();

        SplashActivity splash = AppHost.openSplash().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(splash.getString(R.string.APP_OFF_LINE_ERROR), shadowOf(dialog).getMessage().toString());
        // After the failure the application is still not initialized.
        assertTrue(!((BaseApplication) splash.getApplication()).hasInitialized());
    }

    @Test
    public void invalidConfigShowsTheInvalidDialogAndExitFinishes() throws Exception {
        File root = Files.createTempDirectory("feeds").toFile();
        // The temporary root holds only this config, whose isValid is false and whose
        // invalidMessage becomes the dialog text.
        Files.write(new File(root, "config.xml").toPath(), ("<config><isValid>false</isValid>"
                + "<invalidTitle>Closed</invalidTitle><invalidMessage>This version is retired.</invalidMessage></config>")
                .getBytes(StandardCharsets.UTF_8));
        // The new server is assigned so that restoreServer stops it.
        mServer = AppHost.serveFrom(root);

        SplashActivity splash = AppHost.openSplash().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is retired.", shadowOf(dialog).getMessage().toString());
        // The negative button exits. Idling the main looper lets the click's handling run before
        // finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // No sports.xml request: start-up stops at an invalid config.
        assertTrue(mServer.requests().stream().noneMatch(r -> r.contains("sports.xml")));
    }

    @Test
    public void secondStartIsServedFromTheHttpCacheOnNotModified() {
        // The first launch fills the HTTP cache, so no not-modified answers exist yet.
        AppHost.launch();
        assertTrue(mServer.notModified().isEmpty());

        MainActivity main = AppHost.launch();

        // The second launch sends conditional requests that the server answers as not modified,
        // yet the nine sports still load from the cached bodies.
        assertTrue(mServer.notModified().contains("GET /config.xml"));
        assertTrue(mServer.notModified().contains("GET /sports.xml"));
        assertEquals(9, ((CustomData) ((BaseApplication) main.getApplication()).getCustomData()).getSports().size());
    }

    @Test
    public void aBodyCutShortIsAConnectionError() {
        mServer.handle("/cut.xml", exchange -> {
            exchange.getResponseHeaders().set("Last-Modified", "Wed, 16 Dec 2026 10:00:00 GMT");
            // The response declares 100 bytes but writes only the 8 bytes of "<config>" before
            // closing, so the client sees a truncated body.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("<config>".getBytes());
            exchange.close();
        });

        // The stand-in answers the path by the handler for a POST, which reads the body the same way.
        assertThrows(ConnectionException.class,
                () -> HttpDataService.getRemoteData("http://127.0.0.1:18642/cut.xml", new ArrayList<>()));
    }

    @Test
    public void anUnknownTimeZoneIsRefusedAndAPageStartsWithoutExtras() {
        AppHost.launch();
        // A misspelled zone id is refused with IllegalArgumentException. The valid id is set again
        // afterwards so the page below runs with a known zone.
        assertThrows(IllegalArgumentException.class, () -> DateUtil.initialize("America/New_Yrok"));
        DateUtil.initialize("America/New_York");

        // A SettingsActivity built with no intent extras still comes up and is shown.
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView().isShown());
    }
}
