/*
 * Tests the news list and the article page against the feed server: the all-sports list and a tap
 * into its detail, an article opened by its feed URL from a scores row, an unknown article id, and
 * the Gators news page that must request a rewritten URL. Pages are reached through AppHost's More
 * list and sport wheel, and every check that depends on a download first waits with idleUntil for
 * up to 5000 ms. openArticle starts the article page by name with a URL it builds from config, so
 * the not-found case needs no row in any feed.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static com.garlavo.android.AppHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.NewsDetailActivity;
import com.garlavo.android.collegesports.activity.components.NewsListActivity;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        AppHost.startFeedServer();
    }

    @Test
    public void listShowsTheStandInArticlesAndATapOpensTheDetail() {
        MainActivity main = AppHost.launch();
        Activity page = AppHost.openMore(main, "News");
        assertTrue(page instanceof NewsListActivity);
        // AppHost.waitForRows searches the page's whole decor view for the row container and waits
        // for its rows.
        ViewGroup rows = waitForRows(page.getWindow().getDecorView());

        // The all-sports list: the first story of each of the eight sports.
        assertEquals(8, rows.getChildCount());
        assertEquals("Football rallies past State 28-24", text(rows.getChildAt(0), R.id.Item_Text1));
        assertEquals("Football", text(rows.getChildAt(0), R.id.Item_Text2));
        assertEquals("Women's Track & Field", text(rows.getChildAt(6), R.id.Item_Text2));

        // The tap pushes the detail page inside the main activity, so the test waits until it is
        // the current page.
        rows.getChildAt(0).performClick();
        AppHost.idleUntil(() -> AppHost.currentPage(main) instanceof NewsDetailActivity, 5000);
        final Activity detail = AppHost.currentPage(main);
        assertEquals("Football rallies past State 28-24", text(detail, R.id.NewsDetail_Title));
        // The line under the title joins the formatted publication time with the byline.
        assertEquals("Oct 15, 2011 7:00 PM By Sports Information", text(detail, R.id.NewsDetail_Txt_Under_Title));
        assertEquals("The offense went 80 yards in the final two minutes.\n\nJordan Avery threw for 312 yards.",
                text(detail, R.id.NewsDetail_Desc).trim());
        // The caption shows once the picture has loaded.
        AppHost.idleUntil(() -> detail.findViewById(R.id.NewsDetail_Txt_Under_Image).getVisibility() == View.VISIBLE,
                5000);
        assertEquals("Jordan Avery looks downfield.\nBy Team Photographer",
                text(detail, R.id.NewsDetail_Txt_Under_Image));
        // A non-null drawable shows the picture itself loaded, not just its caption.
        assertNotNull(((ImageView) detail.findViewById(R.id.NewsDetail_Image)).getDrawable());
    }

    @Test
    public void detailFetchedByNewsUrlShowsTheArticle() {
        // A result row with an article opens it by its feed URL (articleDetailFeedUrl, articleId 1031).
        MainActivity main = AppHost.launch();
        // Wheel position 4 selects a sport whose Scores page has a game row linked to article
        // 1031.
        AppHost.chooseSport(main, 4);
        Activity scores = AppHost.openMore(main, "Scores");
        ViewGroup rows = waitForRows(scores.getWindow().getDecorView());
        rows.getChildAt(0).performClick();
        AppHost.idleUntil(() -> AppHost.currentPage(main) instanceof NewsDetailActivity, 5000);
        Activity detail = AppHost.currentPage(main);
        // The detail page fetches its article after opening, so assertions wait for a title or an
        // error.
        waitForArticle(detail);

        // The intent carries only the URL; the title, byline and text below come from fetching it.
        assertEquals("http://127.0.0.1:18642/article.xml?articleId=1031",
                detail.getIntent().getStringExtra(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL)));
        assertEquals("Baseball sweeps the weekend series", text(detail, R.id.NewsDetail_Title));
        assertEquals("Apr 17, 2011 5:45 PM By Sports Information", text(detail, R.id.NewsDetail_Txt_Under_Title));
        assertEquals("The starters combined for 22 innings.", text(detail, R.id.NewsDetail_Desc).trim());
    }

    @Test
    public void unknownArticleIdShowsTheNotFoundText() {
        Activity detail = openArticle("9999");
        // waitForArticle also ends on an error text, so this wait finishes on the not-found
        // message.
        waitForArticle(detail);

        assertEquals("This article is not available.", text(detail, R.id.LoadingInfoText));
        // MainContent stays hidden when the article cannot be shown.
        assertEquals(View.GONE, detail.findViewById(R.id.MainContent).getVisibility());
    }

    @Test
    public void gatorsNewsAsksForTheRewrittenTrackUrl() {
        MainActivity main = AppHost.launch();
        // Wheel position 7 with the More entry Gators News opens the floridagators
        // NewsListActivity, a different class from the common news list.
        AppHost.chooseSport(main, 7);
        Activity page = AppHost.openMore(main, "Gators News");
        assertTrue(page
                instanceof com.garlavo.android.collegesports.activity.components.floridagators.NewsListActivity);
        ViewGroup rows = waitForRows(page.getWindow().getDecorView());

        // The stand-in answers only the rewritten URL (sport=track&season=2011), not sport=tracw.
        assertEquals(2, rows.getChildCount());
        assertEquals("Gators Women's Track & Field wins the relays", text(rows.getChildAt(0), R.id.Item_Text1));
    }

    /**
     * Opens the article page from the News page with the feed URL of an article id, built as the
     * Latest page and the game rows build it.
     */
    private static Activity openArticle(String articleId) {
        MainActivity main = AppHost.launch();
        // The News page is opened to get a BaseActivity whose config manager and page id can build
        // the article URL.
        BaseActivity page = (BaseActivity) AppHost.openMore(main, "News");
        Bundle extras = new Bundle();
        // getValue fills the articleDetailFeedUrl template for this page id with the given
        // articleId, yielding URLs such as the one asserted for 1031.
        extras.putString(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL), page.getConfigManager().getValue(
                "articleDetailFeedUrl", page.getPageId(), new String[][] { { "articleId", articleId } }));
        // Starting ArticlePage by name pushes it inside the main activity, so the looper must run
        // before currentPage returns it.
        page.startActivity("ArticlePage", extras);
        shadowOf(Looper.getMainLooper()).idle();
        Activity detail = AppHost.currentPage(main);
        assertTrue(detail instanceof NewsDetailActivity);
        return detail;
    }

    /** Waits until the article page shows its content or an error. */
    private static void waitForArticle(final Activity detail) {
        // Either a non-empty title or a non-empty error text ends the wait, so both found and
        // missing articles can use it.
        AppHost.idleUntil(() -> text(detail, R.id.NewsDetail_Title).length() > 0
                || text(detail, R.id.LoadingInfoText).length() > 0, 5000);
    }
}
