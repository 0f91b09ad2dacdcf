/*
 * Drives the schedule and score pages of one sport through Robolectric against the local feed
 * server, then checks the game rows those pages build. setUp starts the server. Each test launches
 * the main activity through AppHost and picks a sport. It then opens a page by tab index or by its
 * More-list label and waits for the rows with waitForRows. The private helpers compare a row's
 * texts by view id and its images by the drawable resource id that a Robolectric shadow records.
 * The expected values are the ones the feed server returns for football and track.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static com.garlavo.android.AppHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.ScheduleActivity;
import com.garlavo.android.collegesports.activity.components.ScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import feedserver.FeedServer;

/** Issue 6: the Schedule and Scores pages of one sport and their game rows. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Sport positions passed to AppHost.chooseSport. For football, the schedule is requested with
     * sport=fball, as the request check in the first test shows.
     */
    private static final int FOOTBALL = 1;
    private static final int TRACK = 7;

    /**
     * Kept so that tests can read the request log the server records. setUp replaces it before
     * each test.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        // Started before each test, so every launch reads its feed documents from this server.
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void scheduleListsTheGamesInOrderWithTheirTexts() {
        ViewGroup rows = footballSchedule(AppHost.launch());

        // The regular season, then the postseason: the two feed options in their order.
        assertEquals(5, rows.getChildCount());
        // Each row is checked on four views: the opponent line, the full date and time, and the
        // calendar badge's month and day. The day is zero-padded, so October 8 shows as "08".
        assertRow(rows.getChildAt(0), "@ Central", "SAT, OCT 8, 2011, 3:30 PM", "OCT", "08");
        assertRow(rows.getChildAt(1), "vs. State", "SAT, OCT 15, 2011, 7:00 PM", "OCT", "15");
        assertRow(rows.getChildAt(2), "@ Tech", "SAT, OCT 22, 2011, 3:30 PM", "OCT", "22");
        // A game with no set time keeps its date and shows TBA where the clock time would be.
        assertRow(rows.getChildAt(3), "vs. Northern", "SAT, OCT 29, 2011, TBA", "OCT", "29");
        assertRow(rows.getChildAt(4), "@ Coastal", "SAT, DEC 3, 2011, 8:00 PM", "DEC", "03");
        // GameInfo1 carries the sport name. Only the first row is checked for it.
        assertEquals("Football", text(rows.getChildAt(0), R.id.GameInfo1));
        // Row 2 is the live game and shows the indicator. Row 1 is a finished game, so its
        // indicator is GONE.
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.GameLiveIndicator).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.GameLiveIndicator).getVisibility());
        // The postseason part is its own request. The row count alone would not prove that both
        // parts were fetched.
        assertTrue(mServer.requests().contains("GET /schedule.xml?sport=fball&part=post"));

        // The game story shows the news icon (NewsTest opens a game row's article).
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.NewsIcon).getVisibility());
        // The first row has no story, so its icon is removed from the layout rather than only
        // hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.NewsIcon).getVisibility());
    }

    @Test
    public void scoresShowAFinalScoreAsDigitImages() {
        // Track is used here because its feed holds finished meets with scores.
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, TRACK);
        Activity page = AppHost.openMore(main, "Scores");
        // The instanceof check fails early if the "Scores" entry opens some other page.
        assertTrue(page instanceof ScoreActivity);
        ViewGroup rows = waitForRows(page.getWindow().getDecorView());

        // Newest first: 112.5 to 98 at the relays, then the loss at the invitational.
        assertEquals(2, rows.getChildCount());
        View relays = rows.getChildAt(0);
        assertEquals("vs. Spring Relays", text(relays, R.id.GameInfo2));
        assertEquals("All Day", text(relays, R.id.GameTime));
        // A score is drawn as one ImageView per character. So 112.5 becomes five images (1, 1, 2,
        // dot, 5) and 98 becomes two.
        assertDigits((ViewGroup) relays.findViewById(R.id.gameScore1), R.drawable.num_1, R.drawable.num_1,
                R.drawable.num_2, R.drawable.num_dot, R.drawable.num_5);
        assertDigits((ViewGroup) relays.findViewById(R.id.gameScore2), R.drawable.num_9, R.drawable.num_8);
        // The win and loss images are compared by the resource id each drawable was created from.
        assertEquals(R.drawable.schedule_win, imageRes((ImageView) relays.findViewById(R.id.GameWinIndicator)));
        assertEquals(R.drawable.schedule_loss,
                imageRes((ImageView) rows.getChildAt(1).findViewById(R.id.GameWinIndicator)));
    }

    @Test
    public void gatorsPagesSplitUpcomingFromPastByEndTime() {
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, TRACK);

        // "Gators Schedule" shows the meets that have not ended, earliest first.
        ViewGroup upcoming = waitForRows(AppHost.openMore(main, "Gators Schedule").getWindow().getDecorView());
        // Both track codes are asked for as "track".
        assertTrue(mServer.requests().contains("GET /fg/schedule.xml?sport=track"));
        // Three meets are upcoming, in date order.
        assertEquals(3, upcoming.getChildCount());
        assertEquals("@ State Open", text(upcoming.getChildAt(0), R.id.GameInfo2));
        assertEquals("@ Coastal Classic", text(upcoming.getChildAt(1), R.id.GameInfo2));
        // The last meet has no end time and no home flag: upcoming, away, and not among the results.
        assertEquals("@ Tech Relays", text(upcoming.getChildAt(2), R.id.GameInfo2));

        // "Gators Scores" shows the ended meets newest first, the same two that the Scores page
        // lists.
        ViewGroup past = waitForRows(AppHost.openMore(main, "Gators Scores").getWindow().getDecorView());
        assertEquals(2, past.getChildCount());
        assertEquals("vs. Spring Relays", text(past.getChildAt(0), R.id.GameInfo2));
        assertEquals("@ Tech Invitational", text(past.getChildAt(1), R.id.GameInfo2));
    }

    @Test
    public void audioButtonOfALiveGameOffersTheUpgrade() {
        MainActivity main = AppHost.launch();
        ViewGroup rows = footballSchedule(main);
        // Row 2, the live game, shows its audio button.
        View audio = rows.getChildAt(2).findViewById(R.id.GameAudioBtn);
        assertEquals(View.VISIBLE, audio.getVisibility());
        // The finished game's button is INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.GameAudioBtn).getVisibility());

        // The click opens an alert whose message must equal the configured upgradeMessage, so the
        // check follows whatever text the server config supplies.
        audio.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getConfigManager().getValue("upgradeMessage"), shadowOf(dialog).getMessage().toString());
    }

    /** Chooses Football on the wheel and opens its Schedule tab; returns the game rows once shown. */
    private static ViewGroup footballSchedule(MainActivity main) {
        AppHost.chooseSport(main, FOOTBALL);
        // Tab index 2 is the Schedule tab. The instanceof check fails early if the tab order
        // changes.
        Activity page = AppHost.openTab(main, 2);
        assertTrue(page instanceof ScheduleActivity);
        return waitForRows(page.getWindow().getDecorView());
    }

    /**
     * Compares the row's four text views in the order of the arguments.
     */
    private static void assertRow(View row, String info2, String time, String month, String day) {
        assertEquals(info2, text(row, R.id.GameInfo2));
        assertEquals(time, text(row, R.id.GameTime));
        assertEquals(month, text(row, R.id.CalendarMonth));
        assertEquals(day, text(row, R.id.CalendarDate));
    }

    private static void assertDigits(ViewGroup score, int... images) {
        // The child count is checked first, so extra or missing digits fail before the loop reads
        // past either end.
        assertEquals(images.length, score.getChildCount());
        for (int i = 0; i < images.length; i++) {
            // Each digit child holds its picture in the view with id R.id.image.
            assertEquals(images[i], imageRes((ImageView) score.getChildAt(i).findViewById(R.id.image)));
        }
    }

    private static int imageRes(ImageView image) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, so tests
        // can compare images by R.drawable id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
