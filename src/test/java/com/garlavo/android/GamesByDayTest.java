/*
 * Games-by-day gallery tests. Each test launches the app and opens the Games tab (index 2) or a
 * More page. It then picks a day of October 2011 in the date chooser's dialog and finds the card
 * on screen, the one whose translationX rounds to 0. Tests wait for that card's rows or its
 * LoadingInfoText, then check each row's three texts, indicators and sport image. The server's
 * request log shows which dates were fetched.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static com.garlavo.android.AppHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.GalleriedGameActivity;
import com.garlavo.android.collegesports.activity.components.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import feedserver.FeedServer;

/** Issue 7: games by day on the three-card gallery (the all-sports Games tab). */
@RunWith(RobolectricTestRunner.class)
public class GamesByDayTest {

    /**
     * Set in setUp; its log lists the feed requests made during this test.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void cardOfADayWithGamesListsThem() {
        // October 15, 2011.
        Activity page = openGamesOn(15);

        assertEquals("Oct 15, 2011", text(page, R.id.DateChooserTxt));
        ViewGroup rows = waitForRows(onScreenCard(page));
        // Three games on the 15th, listed in order of start time.
        assertEquals(3, rows.getChildCount());
        assertRow(rows.getChildAt(0), "Volleyball", "vs. Northern", "1:00 PM");
        assertRow(rows.getChildAt(1), "Soccer", "@ State", "4:00 PM");
        assertRow(rows.getChildAt(2), "Football", "vs. State", "7:00 PM");
        // The second row is marked live and the third is marked won.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.GameLiveIndicator).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.GameWinIndicator).getVisibility());
        // Rows of games by day show the sport image instead of the calendar.
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.GameSport).getVisibility());
        // The calendar view in the same row is hidden.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.Calendar).getVisibility());
    }

    @Test
    public void nextButtonMovesToTheNextDayAndFetchesIt() {
        Activity page = openGamesOn(15);
        waitForRows(onScreenCard(page));

        // The right button moves one day forward; idleFor runs main-looper tasks due within the
        // next second.
        page.findViewById(R.id.DateChooserRBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Oct 16, 2011", text(page, R.id.DateChooserTxt));
        ViewGroup rows = waitForRows(onScreenCard(page));
        assertEquals(2, rows.getChildCount());
        assertRow(rows.getChildAt(0), "Women's Track & Field", "@ Fall Cross Meet", "All Day");
        assertRow(rows.getChildAt(1), "Soccer", "vs. Coastal", "TBA");
        // The date parameter is yyyyMMdd, so 20111016 for October 16; sport= is empty on the
        // all-sports tab.
        assertTrue(mServer.requests().contains("GET /games.xml?sport=&date=20111016"));
        // The card that came free is bound to the day after.
        AppHost.idleUntil(() -> mServer.requests().contains("GET /games.xml?sport=&date=20111017"), 5000);
    }

    @Test
    public void dayWithoutADocumentShowsTheNoDataMessage() {
        // On the 17th the card shows its message instead of rows.
        Activity page = openGamesOn(17);

        final View card = onScreenCard(page);
        final TextView info = (TextView) card.findViewById(R.id.LoadingInfoText);
        AppHost.idleUntil(() -> info.getVisibility() == View.VISIBLE, 5000);
        assertEquals("No games on this day.", info.getText().toString());
        // The message replaces the rows, so MainContent stays empty.
        assertEquals(0, ((ViewGroup) card.findViewById(R.id.MainContent)).getChildCount());
    }

    @Test
    public void gatorsGamesFindTheTrackImageByTheFeedsSportCode() {
        MainActivity main = AppHost.launch();
        // Index 7 is in the grid's row 1 (7 / 5) and column 2 (7 % 5).
        AppHost.chooseSport(main, 7);
        Activity page = AppHost.openMore(main, "Gators Games");
        // The page is the floridagators GalleriedGameActivity, not the imported default one.
        assertEquals(com.garlavo.android.collegesports.activity.components.floridagators.GalleriedGameActivity.class,
                page.getClass());
        pickDay(page, 16);

        // The women's track meet carries the merged code "track" in its sportId.
        ViewGroup rows = waitForRows(onScreenCard(page));
        // Only one game remains on the 16th for the chosen sport.
        assertEquals(1, rows.getChildCount());
        ImageView sport = (ImageView) rows.getChildAt(0).findViewById(R.id.GameSport);
        // getCreatedFromResId gives the drawable resource the image was made from.
        assertEquals(R.drawable.sport_normal_sel_trackfield, shadowOf(sport.getDrawable()).getCreatedFromResId());
    }

    /** Opens the Games tab on a day of October 2011. */
    private static Activity openGamesOn(int day) {
        MainActivity main = AppHost.launch();
        Activity page = AppHost.openTab(main, 2);
        // Tab 2 hosts the three-card gallery.
        assertTrue(page instanceof GalleriedGameActivity);
        pickDay(page, day);
        return page;
    }

    /** Picks a day of October 2011 with the date chooser's picker. */
    private static void pickDay(Activity page, int day) {
        page.findViewById(R.id.DateChooserCBtn).performClick();
        // The click has just opened the date picker, so it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so OCTOBER is 9.
        picker.updateDate(2011, Calendar.OCTOBER, day);
        // The positive button applies the date; idling lets the page start its fetch.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card on screen (its neighbours stand a gallery width to its left and right). */
    private static View onScreenCard(Activity page) {
        ViewGroup gallery = (ViewGroup) ((ViewGroup) page.findViewById(R.id.Gallery_Container)).getChildAt(0);
        // With zero width the neighbours would also sit at translation 0, and the wrong card could
        // match.
        assertTrue(gallery.getWidth() > 0);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View card = gallery.getChildAt(i);
            // Translation is a float, so it is rounded; neighbours stand at plus or minus the
            // gallery width.
            if (Math.round(card.getTranslationX()) == 0) {
                return card;
            }
        }
        // Reached only when every card is off screen.
        throw new AssertionError("No card on screen");
    }

    /**
     * Checks the row's two info texts and its time text.
     */
    private static void assertRow(View row, String info1, String info2, String time) {
        assertEquals(info1, text(row, R.id.GameInfo1));
        assertEquals(info2, text(row, R.id.GameInfo2));
        assertEquals(time, text(row, R.id.GameTime));
    }
}
