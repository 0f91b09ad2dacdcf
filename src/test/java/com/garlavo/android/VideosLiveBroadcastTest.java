/*
 * Robolectric tests that launch the app against the local feed server, open the Videos tab, the
 * Live tab or the Broadcasts page from More, and check the rows each page builds. Every test reads
 * its rows through rows(), which waits for the page's MainContent layout to fill and keeps only
 * the children holding a given item view. Taps on a video or an audio button are checked through
 * the latest dialog that ShadowAlertDialog recorded. Activity starts are checked only after the
 * main looper has been idled.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.android.collegesports.activity.components.LiveEventActivity;
import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.framework.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 12: the videos (tab "Videos"), live events (tab "Live") and broadcasts (More,
 * "Broadcasts") lists of all sports, and the upgrade prompt that a video or an audio button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosLiveBroadcastTest {

    @Before
    public void setUp() {
        // Runs before each test, so the server is up before any page is launched.
        AppHost.startFeedServer();
    }

    @Test
    public void videosListShowsTheStandInsVideos() {
        // Tab index 1 is the Videos tab; rows are matched on Item_Text, so only video rows are
        // counted.
        List<View> rows = rows(AppHost.openTab(AppHost.launch(), 1), R.id.Item_Text);

        assertEquals(3, rows.size());
        assertEquals("Homecoming highlights: Football 28, State 24", text(rows.get(0), R.id.Item_Text));
        assertEquals("M Basketball", text(rows.get(1), R.id.Item_Title));
        // The third video row shows its play icon, so the icon's visibility is set per row.
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.Image_Play_Icon).getVisibility());
    }

    @Test
    public void tappingAVideoShowsTheUpgradePromptWhoseButtonOpensTheUpgradeLink() {
        MainActivity main = AppHost.launch();
        // Tapping the first video row is what raises the prompt read back below.
        rows(AppHost.openTab(main, 1), R.id.Item_Text).get(0).performClick();

        ConfigManager config = main.getConfigManager();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The expected title and message come from the config rather than from literals, so the
        // test holds for whatever values the config carries.
        assertEquals(config.getValue("upgradeTitle"), shadowOf(prompt).getTitle().toString());
        assertEquals(config.getValue("upgradeMessage"), shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's activity start run before getNextStartedActivity
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(config.getValue("upgradeLink"), link.getDataString());
    }

    @Test
    public void liveEventsListShowsTheEventsAndAnAudioButtonForTheOneOnAir() {
        // Tab index 3 is the Live tab; its rows are matched on Item_Text1.
        List<View> rows = rows(AppHost.openTab(AppHost.launch(), 3), R.id.Item_Text1);

        assertEquals(3, rows.size());
        View onAir = rows.get(0);
        assertEquals("Football vs. State", text(onAir, R.id.Item_Text1));
        assertEquals("2011-10-15 7:00 PM", text(onAir, R.id.Item_Text2));
        assertEquals("Football", text(onAir, R.id.Item_Text3));
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.AudioBtn).getVisibility());
        // Only the first row gets a visible AudioBtn; the second row's button is GONE.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.AudioBtn).getVisibility());

        // Audio is not part of this edition: the button shows the upgrade prompt.
        onAir.findViewById(R.id.AudioBtn).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(onAir.getContext().getString(R.string.UPGRADE_POSITIVE_TEXT),
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void broadcastsListShowsTheOnlineVideoMarkOnlyForGamesShownOnline() {
        // The Broadcasts page is opened from the More list by its title, and its rows are matched
        // on BroadCast_Game.
        List<View> rows = rows(AppHost.openMore(AppHost.launch(), "Broadcasts"), R.id.BroadCast_Game);

        assertEquals(4, rows.size());
        View online = rows.get(0);
        assertEquals("Football vs. State", text(online, R.id.BroadCast_Game));
        assertEquals(View.VISIBLE, online.findViewById(R.id.BroadCast_ONLINE_VIDEO_TEXT).getVisibility());
        assertEquals("GatorVision.TV", text(online, R.id.BroadCast_ONLINE_VIDEO));
        assertEquals("Oct 15, 2011 07:00 PM", text(online, R.id.BroadCast_Time));
        View notOnline = rows.get(1);
        assertEquals(View.GONE, notOnline.findViewById(R.id.BroadCast_ONLINE_VIDEO_TEXT).getVisibility());
        // A row that is not shown online hides both its online video mark and its TV mark.
        assertEquals(View.GONE, notOnline.findViewById(R.id.BroadCast_TV_TEXT).getVisibility());
        // The last game's feed entry has neither online flag.
        assertEquals(View.GONE, rows.get(3).findViewById(R.id.BroadCast_ONLINE_VIDEO_TEXT).getVisibility());
        assertEquals(View.GONE, rows.get(3).findViewById(R.id.BroadCast_ONLINE_AUDIO_TEXT).getVisibility());
    }

    @Test
    public void mobileStreamRowOpensTheLiveEventsPage() {
        MainActivity main = AppHost.launch();
        Activity broadcasts = AppHost.openMore(main, "Broadcasts");

        broadcasts.findViewById(R.id.broadcast_mobile_stream).performClick();
        // The click starts the next page only once the main looper runs, so currentPage is read
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();

        Activity page = AppHost.currentPage(main);
        assertTrue(page instanceof LiveEventActivity);
        // The opened page lists the same first event, Football vs. State, as the Live tab.
        assertEquals("Football vs. State", text(rows(page, R.id.Item_Text1).get(0), R.id.Item_Text1));
    }

    /** Waits for the list page's rows and returns the item rows (an ad row may sit among them). */
    private static List<View> rows(Activity page, int itemViewId) {
        final LinearLayout content = (LinearLayout) page.findViewById(R.id.MainContent);
        // Waits up to 10000 ms for the first child, then reads the children once, so rows added
        // later are not counted.
        AppHost.idleUntil(() -> content.getChildCount() > 0, 10000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // findViewById also searches the child's descendants, so any child lacking the item
            // view, such as an ad row, is skipped while the others keep their order.
            if (content.getChildAt(i).findViewById(itemViewId) != null) {
                rows.add(content.getChildAt(i));
            }
        }
        return rows;
    }
}
