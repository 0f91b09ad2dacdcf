/*
 * Checks the main screen's navigation: pages opened from tabs and from the More list, the sports
 * wheel that switches tab group and sport, the Home button, and BACK with and without the sports
 * slider open. Each test launches MainActivity through AppHost with a fresh feed server and reads
 * state from the main activity's views, its page count and its config manager. Reloads after a
 * sport change are proven by the server's request log, cleared just before the change so only
 * later requests count. pressBack sends a full key press and then advances the looper past the
 * slider's close animation.
 */
package com.garlavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.LatestActivity;
import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.NewsListActivity;
import com.garlavo.android.collegesports.activity.components.VideosActivity;
import com.garlavo.android.common.components.view.SliderView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import feedserver.FeedServer;

/** Issue 3: the main screen's tabs, More list, sports slider and wheel, and BACK. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Its request log is cleared and polled to prove which feed a page reloaded.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void aOnePageTabHostsItsPageWithItsTitle() {
        MainActivity main = AppHost.launch();
        // Home opens on Latest: no title and the plain header.
        assertTrue(AppHost.currentPage(main) instanceof LatestActivity);
        // Home shows an empty title and the plain header; a tab page switches to header_left with
        // its own title.
        assertEquals("", title(main));
        assertEquals(R.drawable.header, headerDrawable(main));
        // Resetting the tracker here means the list asserted below holds only what the Videos page
        // recorded.
        GoogleAnalyticsTracker.reset();

        // Tab 1 of the home group is Videos.
        Activity page = AppHost.openTab(main, 1);

        assertTrue(page instanceof VideosActivity);
        assertEquals("Videos", title(main));
        assertEquals(R.drawable.header_left, headerDrawable(main));
        // Opening a tab replaces the hosted page instead of stacking it, so the count stays at 1.
        assertEquals(1, main.getPageCount());
        // The page started its tracker with the server config's gaa and tracked its view as
        // app name/page id (a tab's page has no parents), spaces encoded.
        assertEquals("UA-0000000-1", GoogleAnalyticsTracker.getStartedAccountId());
        assertEquals(Arrays.asList("College%20Sports/VideoPage"), GoogleAnalyticsTracker.getTrackedPageViews());
    }

    @Test
    public void theMoreListOpensTheChosenPage() {
        MainActivity main = AppHost.launch();

        Activity page = AppHost.openMore(main, "News");

        assertTrue(page instanceof NewsListActivity);
        assertEquals("News", title(main));
        // A page chosen from More also replaces the current one, keeping the count at 1.
        assertEquals(1, main.getPageCount());
    }

    @Test
    public void choosingASportSwitchesToGroup0AndReloadsThePageForIt() {
        MainActivity main = AppHost.launch();
        // Clearing the log first means the news request found below was made after the sport
        // changed.
        mServer.clearLog();

        // Wheel position 1 is Football, whose sportId is fball.
        Activity page = AppHost.chooseSport(main, 1);

        // A sport's group puts News in tab 0, checked and enabled, so the page shown is that
        // sport's news list.
        RadioButton first = (RadioButton) tabs(main).getChildAt(0);
        assertEquals("News", first.getText().toString());
        assertTrue(first.isChecked());
        assertTrue(first.isEnabled());
        assertTrue(page instanceof NewsListActivity);
        assertEquals("fball", main.getConfigManager().getValue("sportId"));
        // The reload runs asynchronously, so the log is polled rather than read once.
        AppHost.idleUntil(() -> mServer.requests().contains("GET /news.xml?sport=fball"), 5000);
    }

    @Test
    public void choosingHomeFromASportsNewsKeepsNewsUnderMore() {
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, 1);
        mServer.clearLog();

        // Position 0 returns to the all-sports group, where News is not a tab of its own.
        Activity page = AppHost.chooseSport(main, 0);

        // Group 1 again; News lives in its More list (tab 4), reloaded for all sports.
        assertEquals("Latest", ((RadioButton) tabs(main).getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) tabs(main).getChildAt(4)).isChecked());
        assertTrue(page instanceof NewsListActivity);
        AppHost.idleUntil(() -> mServer.requests().contains("GET /news.xml?sport="), 5000);
    }

    @Test
    public void homeBtnFromASportTurnsTheWheelHomeAndOpensLatest() {
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, 3);

        // The Home button turns the wheel; drawWheel lays it out and the 500 ms idle lets the turn
        // finish before the label is read.
        main.findViewById(R.id.HomeBtn).performClick();
        AppHost.drawWheel(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("All", ((TextView) main.findViewById(R.id.botview_botTxt)).getText().toString());
        assertEquals("Latest", ((RadioButton) tabs(main).getChildAt(0)).getText().toString());
        assertTrue(AppHost.currentPage(main) instanceof LatestActivity);
        // Returning home clears sportId to the empty string, the value sent as sport= in the
        // all-sports requests.
        assertEquals("", main.getConfigManager().getValue("sportId"));
    }

    @Test
    public void backWithTheSliderOpenClosesItWithoutRemovingThePage() {
        MainActivity main = AppHost.launch();
        Activity latest = AppHost.currentPage(main);
        SliderView slider = (SliderView) main.findViewById(R.id.SportsSlider);
        // Opening the slider also shows the overlay; BACK has to hide both and bring back the left
        // arrow.
        main.findViewById(R.id.SportsBtn).performClick();
        AppHost.drawWheel(main);
        assertTrue(slider.isShow());
        assertEquals(View.VISIBLE, main.findViewById(R.id.SportsOverlay).getVisibility());

        pressBack(main);

        assertFalse(slider.isShow());
        assertEquals(View.GONE, main.findViewById(R.id.SportsOverlay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.botview_arrowLeftBtn).getVisibility());
        // The same page is still hosted and the activity is not finishing, so BACK was spent on
        // the slider alone.
        assertSame(latest, AppHost.currentPage(main));
        assertEquals(1, main.getPageCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backRemovingTheLastPageReturnsToLatestThenFinishes() {
        MainActivity main = AppHost.launch();
        AppHost.openMore(main, "News");

        // The first BACK removes the News page and falls back to Latest with tab 0 checked.
        pressBack(main);

        assertTrue(AppHost.currentPage(main) instanceof LatestActivity);
        assertTrue(((RadioButton) tabs(main).getChildAt(0)).isChecked());
        assertFalse(main.isFinishing());

        // With only Latest left, the second BACK finishes the main activity.
        pressBack(main);

        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // Both down and up are sent so the activity sees a complete key press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The slider closes in 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static RadioGroup tabs(MainActivity main) {
        return (RadioGroup) main.findViewById(R.id.Main_Tabs);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.Main_TitleText)).getText().toString();
    }

    private static int headerDrawable(MainActivity main) {
        // Reads the drawable resource the header background was created from, through
        // Robolectric's shadow.
        return shadowOf(main.findViewById(R.id.Main_Header).getBackground()).getCreatedFromResId();
    }
}
