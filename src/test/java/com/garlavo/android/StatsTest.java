/*
 * Opens the game stats page from the football schedule and checks its three panels: score summary,
 * team stats and play by play. openStats launches the main activity, picks Football and opens the
 * Schedule tab. It then clicks the stats button of the chosen row and waits until
 * AppHost.currentPage reports a StatsActivity. waitFor idles until a panel's content view becomes
 * visible. rows takes every second child of a list because a separator precedes each row, and
 * texts gathers a tree's texts. One test serves from a reduced root, and another clears the log to
 * catch a refresh request.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static com.garlavo.android.AppHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.StatsActivity;
import com.garlavo.android.common.extra.Extras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import feedserver.FeedServer;

/**
 * The game stats page, opened with the stats button of a game row of the football schedule. The
 * stand-in serves game 5001 (final, row 1) and 5002 (live, row 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * Kept so tests can read the server's request log or swap in another server.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void openingAGameShowsItsScoreSummaryRows() {
        StatsActivity stats = openStats(1);
        // The row's six extras: game 5001, final, at home against State.
        Bundle extras = stats.getIntent().getExtras();
        // Each extra sits under a key that Extras.key builds from a constant, and the flags travel
        // as the strings "true" and "false".
        assertEquals("5001", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.STATS_ID)));
        assertEquals("State", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.AGAINST_TEAM_NAME)));
        assertEquals("true", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.IS_HOME_STR)));
        assertEquals("false", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.IS_LIVE_STR)));
        assertEquals("State", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.AWAY_TEAM)));
        assertEquals("Home U", extras.getString(Extras.key(CONSTANT.K.GAME_STATS.HOME_TEAM)));
        View content = waitFor(stats, R.id.gameStatsMainContent);

        assertEquals("State", text(stats, R.id.gameAwayTeamName));
        // The home side shows the app's TEAM string instead of the feed's team name.
        assertEquals(stats.getString(R.string.TEAM), text(stats, R.id.gameHomeTeamName));
        assertEquals(2, ((ViewGroup) content.findViewById(R.id.awayScore)).getChildCount());
        assertEquals(2, ((ViewGroup) content.findViewById(R.id.homeScore)).getChildCount());
        // A finished game's update line reads Final, and the trailing space is part of the text.
        assertEquals("Last updated: Final ", text(stats, R.id.updateInfo));
        List<View> rows = rows(content.findViewById(R.id.gameStatsContent));
        assertEquals(5, rows.size());
        View first = rows.get(0);
        // The first stat row joins the away value, the item name and the home value: 16 and 23
        // first downs.
        assertEquals("16 First Downs 23", text(first, R.id.awayValue) + " " + text(first, R.id.itemName) + " "
                + text(first, R.id.homeValue));
        assertEquals("Possession", text(rows.get(4), R.id.itemName));
    }

    @Test
    public void teamStatsShowTheHomeTableAfterTheHomeButton() {
        StatsActivity stats = openStats(1);
        waitFor(stats, R.id.gameStatsMainContent);
        // Team stats open with the away table visible and the home table GONE.
        stats.findViewById(R.id.teamStatsButton).performClick();
        View content = waitFor(stats, R.id.teamStatsMainContent);
        View away = content.findViewById(R.id.teamStatsAwayHolder);
        View home = content.findViewById(R.id.teamStatsHomeHolder);
        assertEquals(View.VISIBLE, away.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        assertTrue(texts(away).contains("J. Carter"));
        // The away passing table's last column has an empty header.
        assertTrue(texts(away).contains("QB"));

        // The home button swaps the two holders, so the away player no longer appears in the home
        // texts.
        content.findViewById(R.id.homeTeamButton).performClick();

        assertEquals(View.GONE, away.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());
        List<String> homeTexts = texts(home);
        assertTrue(homeTexts.contains("PASSING"));
        assertTrue(homeTexts.contains("Cmp"));
        assertTrue(homeTexts.contains("T. Brooks"));
        assertTrue(homeTexts.contains("M. Hayes"));
        assertFalse(homeTexts.contains("J. Carter"));
    }

    @Test
    public void playByPlayListsThePeriodsPlaysLatestFirst() {
        StatsActivity stats = openStats(1);
        waitFor(stats, R.id.gameStatsMainContent);
        stats.findViewById(R.id.pbpButton).performClick();
        View content = waitFor(stats, R.id.playByPlayMainContent);

        List<View> rows = rows(content.findViewById(R.id.playByPlayContent));
        // Nine plays, latest first: row 0 is the end of the game at 00:00, and row 8 is the
        // opening kickoff.
        assertEquals(9, rows.size());
        assertEquals("00:00", text(rows.get(0), R.id.index));
        assertEquals("End of game.", text(rows.get(0), R.id.description));
        assertEquals("State kicks off to the Home U 5, returned to the 27.", text(rows.get(8), R.id.description));
        // Home plays are white; the others keep the row's own ground.
        assertEquals(Color.WHITE, ((ColorDrawable) rows.get(0).getBackground()).getColor());
        assertFalse(rows.get(8).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void aGameWithoutDocumentsShowsNoGameStats() throws Exception {
        // A server root with the start-up documents and the football schedule only: the stats of
        // game 5001 answer 404.
        File root = Files.createTempDirectory("feeds").toFile();
        // A schedule request with a query maps to a file named by the query, inside a directory
        // named by the path. The parent directories are therefore created before each copy.
        for (String name : new String[] {"config.xml", "sports.xml", "schedule.xml/sport=fball&part=regular",
                "schedule.xml/sport=fball&part=post"}) {
            File copy = new File(root, name);
            copy.getParentFile().mkdirs();
            Files.copy(new File(FeedServer.DEFAULT_ROOT, name).toPath(), copy.toPath());
        }
        mServer = AppHost.serveFrom(root);
        // This test has no @After, so the finally block restores the default server even when an
        // assertion fails.
        try {
            StatsActivity stats = openStats(1);
            View holder = stats.findViewById(R.id.gameStatsHolder);
            final TextView info = (TextView) holder.findViewById(R.id.LoadingInfoText);
            AppHost.idleUntil(() -> info.getVisibility() == View.VISIBLE, 10000);

            // The stats request gets a 404, so the page shows STATS_NO_GAME_STATS and keeps the
            // content hidden.
            assertEquals(stats.getString(R.string.STATS_NO_GAME_STATS), info.getText().toString());
            assertEquals(View.GONE, holder.findViewById(R.id.gameStatsMainContent).getVisibility());
        } finally {
            mServer.stop();
            AppHost.startFeedServer();
        }
    }

    @Test
    public void aLiveGameFetchesItsStatsAgainAfterAMinute() {
        StatsActivity stats = openStats(2);
        waitFor(stats, R.id.gameStatsMainContent);
        // A live game shows the period and clock instead of Final.
        assertEquals("Last updated: 3rd 08:42", text(stats, R.id.updateInfo));
        // With the log cleared, the request waited for below can only come from the refresh.
        mServer.clearLog();

        // Advancing the main looper by the page's refresh interval fires its scheduled reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatsActivity.DEFAULT_REFRESH_FREQUENCY));

        // The refetch completes off the main thread, so the test idles until the server logs the
        // request for game 5002.
        AppHost.idleUntil(() -> mServer.requests().contains("GET /stats/game.json?gameStatsId=5002"), 10000);
    }

    /**
     * Chooses Football on the wheel, opens its Schedule tab and taps the stats button of the game
     * row at the index. Only games with stats show the button; the first game shows no buttons.
     */
    private static StatsActivity openStats(int row) {
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, 1);
        ViewGroup rows = waitForRows(AppHost.openTab(main, 2).getWindow().getDecorView());
        // The first row's button area is GONE, which is why callers pass row 1 or 2.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.buttonContent).getVisibility());
        View button = rows.getChildAt(row).findViewById(R.id.GameStatsBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The stats page opens inside the main page's host, so it is found through currentPage
        // rather than through a started intent.
        AppHost.idleUntil(() -> AppHost.currentPage(main) instanceof StatsActivity, 5000);
        return (StatsActivity) AppHost.currentPage(main);
    }

    /** Waits until the panel's content is shown and returns it. */
    private static View waitFor(StatsActivity stats, int contentId) {
        final View content = stats.findViewById(contentId);
        AppHost.idleUntil(() -> content.getVisibility() == View.VISIBLE, 10000);
        return content;
    }

    /** The rows of a list, skipping the separator before each. */
    private static List<View> rows(View list) {
        ViewGroup group = (ViewGroup) list;
        List<View> rows = new ArrayList<View>();
        // Starting at 1 and stepping by 2 skips each row's separator: of ten children, those at 1,
        // 3, 5, 7 and 9 are rows.
        for (int i = 1; i < group.getChildCount(); i += 2) {
            rows.add(group.getChildAt(i));
        }
        return rows;
    }

    /** Every text in the tree, depth first. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A TextView adds its own text and stops there, a group recurses into its children in
        // order, and any other view adds nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
