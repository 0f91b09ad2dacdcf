/*
 * Drives the Latest page under Robolectric against a local feed server and checks the rows it
 * builds, what a tap on each kind of row does, and how it reports a feed that fails to load. Each
 * UI test launches the main activity through AppHost, takes its hosted page and waits on the
 * looper until the rows appear, because the feed loads off the UI thread. The missing-feed test
 * points the server at a temporary root and restarts the default server in finally, so later tests
 * get the full feeds again. The last test calls the clip parser directly with a URL on the same
 * server.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.GalleryActivity;
import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.NewsDetailActivity;
import com.garlavo.android.collegesports.activity.components.TwitterActivity;
import com.garlavo.android.collegesports.parser.ClipDetailsParser;
import com.garlavo.android.common.extra.Extras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import feedserver.FeedServer;

/** Issue 4: the Latest page, on the list framework, and the tweet page. */
@RunWith(RobolectricTestRunner.class)
public class LatestTest {

    /**
     * Server started before each test; its request log shows which URLs a page asked for, with
     * their query strings.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void latestShowsTheStandInItemsInSortOrderWithTitlesAndImages() {
        // Launching opens the home group, whose first page is Latest, so currentPage returns it
        // without any navigation.
        MainActivity main = AppHost.launch();
        Activity latest = AppHost.currentPage(main);
        final ViewGroup rows = waitForRows(latest);

        // sortOrder article,video,palbum,twitter; the feed order within a type. Tweets show no title.
        String[][] expected = {
                {"Football rallies past State 28-24", latest.getString(R.string.LATEST_TITLE_ARTICLE)},
                {"Women's Track & Field wins the relays", latest.getString(R.string.LATEST_TITLE_ARTICLE)},
                {"Homecoming highlights: Football 28, State 24", latest.getString(R.string.LATEST_TITLE_VIDEO)},
                {"Homecoming game day", latest.getString(R.string.LATEST_TITLE_PALBUM)},
                {"Kickoff for Saturday's homecoming game moves to 3:30 PM.", null},
                {"Volleyball hosts the conference leaders Friday at 7 PM.", null}};
        // The count is checked first so the loop never reads a row past the last one.
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.Item_Text));
            TextView title = (TextView) row.findViewById(R.id.Item_Title);
            // A null expected title marks a tweet row: its title view must be GONE, not merely
            // empty.
            assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, title.getVisibility());
            if (expected[i][1] != null) {
                assertEquals(expected[i][1], title.getText().toString());
            }
            // Only index 2, the single video in the expected order, shows the play icon over its
            // image.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.Image_Play_Icon).getVisibility());
        }
        // Images load off the UI thread from the stand-in, /400/ read as /200/; tweets show the
        // bundled image.
        AppHost.idleUntil(() -> image(rows, 0) != null && image(rows, 1) != null && image(rows, 2) != null
                && image(rows, 3) != null, 5000);
        // The loop above waited only on rows 0 to 3, since they are the rows that download an
        // image.
        assertTrue(mServer.requests().contains("GET /img/latest/200/article1.png"));
        // The tweet row at index 4 downloads nothing, so its drawable is matched by the resource
        // it was created from.
        assertEquals(R.drawable.twitter_img, shadowOf(image(rows, 4)).getCreatedFromResId());
    }

    @Test
    public void tappingATweetOpensTheTweetPageWithItsText() {
        MainActivity main = AppHost.launch();
        Activity latest = AppHost.currentPage(main);
        ViewGroup rows = waitForRows(latest);

        // Index 4 is the first tweet in the order asserted by the previous test.
        rows.getChildAt(4).performClick();
        // The page change is posted to the main looper, so it must run before currentPage is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity tweet = AppHost.currentPage(main);
        assertTrue(tweet instanceof TwitterActivity);
        // A count of two shows the tweet page was pushed on top of Latest rather than replacing
        // it.
        assertEquals(2, main.getPageCount());
        assertEquals("Kickoff for Saturday's homecoming game moves to 3:30 PM.", text(tweet, R.id.titleText));
        // The GMT pubDate as the time passed since then.
        assertTrue(text(tweet, R.id.dateText).matches("\\d+ days( \\d+ hours?)?( \\d+ mins?)? ago"));
    }

    @Test
    public void aVideoPromptsTheUpgradeAnAlbumOpensTheGalleryAndAnArticleItsPage() {
        MainActivity main = AppHost.launch();
        Activity latest = AppHost.currentPage(main);
        ViewGroup rows = waitForRows(latest);

        // This edition plays no video from the list.
        rows.getChildAt(2).performClick();
        // A video tap only opens a dialog whose message is the config value upgradeMessage; the
        // null peek confirms no activity was started.
        assertEquals(main.getConfigManager().getValue("upgradeMessage"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());

        rows.getChildAt(3).performClick();

        // An album tap starts GalleryActivity as its own activity with the album id and the blank
        // flag, so the hosted page stays Latest, as assertSame checks.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("201", gallery.getStringExtra(Extras.key(CONSTANT.K.GALLERY.ALBUM_ID)));
        assertTrue(gallery.getBooleanExtra(Extras.key(CONSTANT.K.COMMON.IS_BLANK), false));
        assertSame(latest, AppHost.currentPage(main));

        rows.getChildAt(0).performClick();
        // An article, unlike an album, is pushed inside the main activity, so the looper must run
        // before the new page is current.
        shadowOf(Looper.getMainLooper()).idle();

        Activity article = AppHost.currentPage(main);
        assertTrue(article instanceof NewsDetailActivity);
        // The article page gets only the feed URL built for articleId 1001; it fetches the article
        // itself.
        assertEquals("http://127.0.0.1:18642/article.xml?articleId=1001",
                article.getIntent().getStringExtra(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL)));
    }

    @Test
    public void aMissingFeedShowsTheErrorTextInsteadOfAList() throws Exception {
        // A server root with the start-up documents only: the latest feed answers 404.
        File root = Files.createTempDirectory("feeds").toFile();
        // Only these two documents are copied so launching still succeeds and the Latest feed
        // alone fails.
        for (String name : new String[] {"config.xml", "sports.xml"}) {
            Files.copy(new File(FeedServer.DEFAULT_ROOT, name).toPath(), new File(root, name).toPath());
        }
        // The field now refers to this server, so the finally block stops it rather than the one
        // from setUp.
        mServer = AppHost.serveFrom(root);
        try {
            MainActivity main = AppHost.launch();
            Activity latest = AppHost.currentPage(main);
            final TextView info = (TextView) latest.findViewById(R.id.LoadingInfoText);
            AppHost.idleUntil(() -> info.getVisibility() == View.VISIBLE, 5000);

            // The empty sport parameter shows the feed was requested for all sports, so the error
            // text comes from its 404 and not from a request never made.
            assertTrue(mServer.requests().contains("GET /latest.xml?sport="));
            assertEquals(latest.getString(R.string.CONNECTION_ERROR), info.getText().toString());
            // On failure both the scroll area and the progress bar are hidden, leaving only the
            // error text.
            assertEquals(View.GONE, latest.findViewById(R.id.MainScroll).getVisibility());
            assertEquals(View.GONE, latest.findViewById(R.id.LoadingBar).getVisibility());
        } finally {
            mServer.stop();
            // Restarts the server on its default root so later tests see every feed.
            AppHost.startFeedServer();
        }
    }

    @Test
    public void aClipFeedThatTheFillCannotReadGivesNoDetails() throws Exception {
        // Its root's _id attribute has an empty name part, which the fill cannot rename.
        assertNull(ClipDetailsParser.parse("http://127.0.0.1:18642/clip.xml"));
    }

    /**
     * Polls for up to 5000 ms until MainContent is both visible and has at least one child, then
     * returns it for indexing by row.
     */
    private static ViewGroup waitForRows(Activity page) {
        final ViewGroup rows = (ViewGroup) page.findViewById(R.id.MainContent);
        AppHost.idleUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0, 5000);
        return rows;
    }

    /**
     * Returns the drawable of a row's Item_Image, null until that image has loaded, which is what
     * the wait in the first test polls.
     */
    private static android.graphics.drawable.Drawable image(ViewGroup rows, int index) {
        return ((ImageView) rows.getChildAt(index).findViewById(R.id.Item_Image)).getDrawable();
    }
}
