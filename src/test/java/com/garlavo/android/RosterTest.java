/*
 * Tests the roster list, the player detail page and the DOM helper that fills a Player from XML.
 * The UI tests choose Football on the wheel, open tab 3 and wait for its rows; tap then clicks a
 * row and waits until the main activity hosts the detail page. mMain carries the main activity
 * from openFootballRoster to tap, so tap works only after openFootballRoster in the same test.
 * Image checks wait up to 5000 ms, and the missing-photo case waits for another row's photo before
 * asserting its own is still empty.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static com.garlavo.android.AppHost.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.RosterActivity;
import com.garlavo.android.collegesports.activity.components.RosterDetailActivity;
import com.garlavo.android.collegesports.bean.Player;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    /**
     * Set by openFootballRoster and read by tap.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        AppHost.startFeedServer();
    }

    @Test
    public void autoFillReadsSnakeAndKebabNamesAndSkipsAChildOfElements() throws Exception {
        Element element = DOMUtil.parse(new ByteArrayInputStream(("<player first_name='Ann' last-name='Lee'>"
                + "<stats><gp>12</gp></stats><height>5-10</height></player>").getBytes())).getDocumentElement();
        Player player = new Player();
        // fill matches the element's attribute and child names to the Player's fields.
        DOMAutoFill.fill(player, element);

        // Both the underscore and the hyphen attribute were read, so the two name parts join into
        // one full name.
        assertEquals("Ann Lee", Player.generateFullName(player));
        // height comes from a text-only child, while stats, which holds elements, is skipped.
        assertEquals("5-10", player.getHeight());
        // The parser reads no namespaces: a child in none never matches a namespace.
        assertFalse(DOMUtil.containsChild(element, "urn:stats", "height"));
    }

    @Test
    public void rosterListsTheStandInPlayersWithNumberAndName() {
        ViewGroup rows = openFootballRoster();

        // Four players, in feed order; row 3 is the one with no photo.
        assertEquals(4, rows.getChildCount());
        assertEquals("#12", text(rows.getChildAt(0), R.id.PlayerNumber));
        assertEquals("Jordan Avery", text(rows.getChildAt(0), R.id.PlayerName));
        assertEquals("#3", text(rows.getChildAt(3), R.id.PlayerNumber));
        assertEquals("Chris Delgado", text(rows.getChildAt(3), R.id.PlayerName));
        final ImageView photo = (ImageView) rows.getChildAt(0).findViewById(R.id.PlayerImage);
        AppHost.idleUntil(() -> photo.getDrawable() != null, 5000);
    }

    @Test
    public void tapOpensTheDetailWithThePlayersFields() {
        ViewGroup rows = openFootballRoster();

        final Activity detail = tap(rows.getChildAt(0));
        // The title joins the jersey number and the name with five spaces.
        assertEquals("#12     Jordan Avery", text(detail, R.id.PlayerTitle));
        TableLayout table = (TableLayout) detail.findViewById(R.id.PlayerTable);
        String[][] expected = { { "Position: ", "QB" }, { "Height: ", "6-2" }, { "Weight: ", "210" },
                { "Year: ", "Jr." }, { "City/State: ", "Tampa, FL" }, { "Experience: ", "2L" } };
        // The table has exactly these six label and value rows, in this order.
        assertEquals(expected.length, table.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(table.getChildAt(i), R.id.ItemTitle));
            assertEquals(expected[i][1], text(table.getChildAt(i), R.id.ItemDesc));
        }
        // The profile HTML goes into the web view with a base URL under the server's loc path, so
        // relative links in it resolve there.
        ShadowWebView.LoadDataWithBaseURL profile =
                shadowOf((WebView) detail.findViewById(R.id.PlayerProfile)).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1:18642/loc/", profile.baseUrl);
        assertTrue(profile.data.contains("<p>Started all 13 games last season.</p>"));
        AppHost.idleUntil(() -> ((ImageView) detail.findViewById(R.id.PlayerImage)).getDrawable() != null, 5000);
    }

    @Test
    public void playerWithoutPhotoShowsNoImage() {
        ViewGroup rows = openFootballRoster();
        final View row = rows.getChildAt(3);
        // The other rows' photos arrive; this row's image stays empty.
        AppHost.idleUntil(() -> ((ImageView) rows.getChildAt(2).findViewById(R.id.PlayerImage)).getDrawable() != null,
                5000);
        // Row 3's player has no photo, so its image view has no drawable.
        assertNull(((ImageView) row.findViewById(R.id.PlayerImage)).getDrawable());

        Activity detail = tap(row);
        assertEquals("#3     Chris Delgado", text(detail, R.id.PlayerTitle));
        // Half a second of idling gives any image load a chance to run before the empty image is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((ImageView) detail.findViewById(R.id.PlayerImage)).getDrawable());
    }

    /** Chooses Football on the wheel and opens its Roster tab; returns the rows once shown. */
    private ViewGroup openFootballRoster() {
        mMain = AppHost.launch();
        AppHost.chooseSport(mMain, 1);
        // Tab 3 of Football's group is the Roster page.
        Activity page = AppHost.openTab(mMain, 3);
        assertTrue(page instanceof RosterActivity);
        return waitForRows(page.getWindow().getDecorView());
    }

    private Activity tap(View row) {
        row.performClick();
        // The detail page is pushed inside the main activity, so the test waits until it is
        // current.
        AppHost.idleUntil(() -> AppHost.currentPage(mMain) instanceof RosterDetailActivity, 5000);
        Activity detail = AppHost.currentPage(mMain);
        assertNotNull(detail);
        return detail;
    }
}
