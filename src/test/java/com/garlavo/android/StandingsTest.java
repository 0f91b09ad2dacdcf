/*
 * Opens the standings page from a sport's More list and checks what it shows once its document
 * loads or fails to load. openStandings launches the main activity, picks the sport by its
 * position and casts the page that "Standings" opens. Each test then idles for up to 10 seconds
 * until either the table or the error text becomes visible. cells flattens a table row into one
 * string joined with "|", so each row is compared as a single value.
 */
package com.garlavo.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.StandingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The standings page, chosen from a sport's More list. The stand-in has standings for every sport
 * but track (sport 7, tracw).
 */
@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

    @Before
    public void setUp() {
        // The returned server is not kept, because neither test reads its request log.
        AppHost.startFeedServer();
    }

    @Test
    public void theTableShowsTheTeamsWithTheirRecordsInOrder() {
        StandingsActivity standings = openStandings(1);
        final TableLayout table = (TableLayout) standings.findViewById(R.id.tableLayout);
        // The table becomes visible only once its document has loaded, so the wait ends on that
        // change.
        AppHost.idleUntil(() -> table.getVisibility() == View.VISIBLE, 10000);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Only TableRow children are collected. Any other child of the table is skipped.
            if (table.getChildAt(i) instanceof TableRow) {
                rows.add(cells((TableRow) table.getChildAt(i)));
            }
        }
        // Six rows: one header and five teams, with the best record first and the worst last.
        assertEquals(6, rows.size());
        assertEquals("Team|Southern|Pct.|Overall|Pct.", rows.get(0));
        assertEquals("Home U|5-1|.833|8-2|.800", rows.get(1));
        assertEquals("State|4-2|.667|7-3|.700", rows.get(2));
        assertEquals("Coastal|1-5|.167|3-7|.300", rows.get(5));
        // Once the table shows, the loading panel is GONE.
        assertEquals(View.GONE, standings.findViewById(R.id.LoadingPanel).getVisibility());
    }

    @Test
    public void aSportWithoutADocumentShowsTheErrorText() {
        // Sport 7 has no standings document, so the page shows the NDM_STANDINGS text and keeps
        // the table hidden.
        StandingsActivity standings = openStandings(7);
        final TextView info = (TextView) standings.findViewById(R.id.LoadingInfoText);
        AppHost.idleUntil(() -> info.getVisibility() == View.VISIBLE, 10000);

        assertEquals(standings.getString(R.string.NDM_STANDINGS), info.getText().toString());
        assertEquals(View.GONE, standings.findViewById(R.id.tableLayout).getVisibility());
    }

    private static StandingsActivity openStandings(int sport) {
        MainActivity main = AppHost.launch();
        AppHost.chooseSport(main, sport);
        return (StandingsActivity) AppHost.openMore(main, "Standings");
    }

    private static String cells(ViewGroup row) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // The bar is added only before the second and later cells, so the header row starts
            // with "Team" and no leading separator.
            cells.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }
}
