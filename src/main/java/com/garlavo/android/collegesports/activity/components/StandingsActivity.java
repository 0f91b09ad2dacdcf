/*
 * Shows a conference standings table. onCreate sets the layout, and initUI caches the loading
 * panel, message, progress bar and table before starting the load. initTeamStandings cancels a
 * task that is still running and starts a new TeamStandingsTask. That task shows the spinner and
 * parses the standings feed in the background. Back on the main thread it either shows a no-data
 * message or builds a header row plus one row per team, each followed by a one-pixel white
 * divider, and then swaps the loading panel for the table.
 */
package com.garlavo.android.collegesports.activity.components;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.TeamStandings;
import com.garlavo.android.collegesports.parser.TeamStandingsParser;
import com.garlavo.android.framework.activity.BaseActivity;

import java.util.ArrayList;

/**
 * StandingsActivity shows the list of teams info
 * (Team name, conference record and Pct., overall record and Pct.)
 */

public class StandingsActivity extends BaseActivity {

    //units
    private FrameLayout LoadingPanel = null;
    private TextView LoadingInfoText = null;
    private ProgressBar LoadingBar = null;
    private TableLayout tableLayout = null;

    /**
     * Kept so that a later call to initTeamStandings can cancel a load that is still in progress.
     */
    private TeamStandingsTask teamStandingsTask;

    // Variables
    private String feedUrl;

    @Override
    protected void onCreate() {
        setContentView(R.layout.standings);
        initUI();
    }

    private void initUI() {

        LoadingPanel = this.findViewById(R.id.LoadingPanel);
        LoadingInfoText = this.findViewById(R.id.LoadingInfoText);
        LoadingBar = this.findViewById(R.id.LoadingBar);
        tableLayout = findViewById(R.id.tableLayout);
        // Alpha 150 of 255 makes the table background about 59% opaque. The header row uses the
        // same value.
        tableLayout.getBackground().setAlpha(150);

        initTeamStandings();

    }

    private void initTeamStandings() {
        // Only a RUNNING task is cancelled. cancel(true) may interrupt its thread, and a cancelled
        // AsyncTask skips onPostExecute, so it cannot add rows afterwards.
        if (teamStandingsTask != null && teamStandingsTask.getStatus() == AsyncTask.Status.RUNNING) {
            teamStandingsTask.cancel(true);
        }
        teamStandingsTask = new TeamStandingsTask();
        teamStandingsTask.execute((Void) null);
    }

    private class TeamStandingsTask extends AsyncTask<Void, Void, ArrayList<TeamStandings>> {

        @Override
        protected void onPreExecute() {
            // Until results arrive, the panel and spinner show while the message and the table
            // stay hidden.
            LoadingPanel.setVisibility(View.VISIBLE);
            LoadingInfoText.setVisibility(View.GONE);
            LoadingBar.setVisibility(View.VISIBLE);
            tableLayout.setVisibility(View.GONE);
        }

        @Override
        public ArrayList<TeamStandings> doInBackground(Void... voids) {
            return TeamStandingsParser.parse(feedUrl);
        }

        @Override
        public void onPostExecute(ArrayList<TeamStandings> standings) {
            // With no result, the panel stays up but the spinner is replaced by the no-data
            // message. The table is never shown.
            if (standings == null) {

                LoadingInfoText.setText(R.string.NDM_STANDINGS);
                LoadingInfoText.setVisibility(View.VISIBLE);
                LoadingBar.setVisibility(View.GONE);

            } else {
                // Add the Heading Bar with the Title of the sections
                int cols = 5;
                // The header row has five columns: Team, the conference name, Pct., Overall and
                // Pct.
                TableRow row = new TableRow(StandingsActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                for (int i = 0; i < cols; i++) {
                    TextView unit = new TextView(StandingsActivity.this);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, 30);
                    // Column 0 uses FILL_PARENT with weight 1, so it takes the width left over.
                    // The other columns wrap their content. Every cell is 30 pixels high.
                    if (i == 0) {
                        lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 30,1f);
                        unit.setText("Team");
                    }

                    if (i == 1) {
                        // The conference column heading uses the conference name of the first
                        // entry in the list.
                        unit.setText(standings.get(0).getConference());
                    }

                    if (i == 2) {
                        unit.setText("Pct.");
                    }

                    if (i == 3) {
                        unit.setText("Overall");
                    }

                    if (i == 4) {
                        unit.setText("Pct.");
                    }

                    unit.setTextColor(Color.WHITE);
                    unit.setPadding(5, 0, 5, 0);
                    unit.setLayoutParams(lp);
                    unit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

                    unit.setTypeface(Typeface.DEFAULT_BOLD);
                    row.addView(unit);
                    // The gray background and alpha are set again on each pass through the loop,
                    // which leaves the row the same as setting them once.
                    row.setBackgroundColor(Color.GRAY);
                    row.getBackground().setAlpha(150);
                }
                tableLayout.addView(row);


                // A full-width white line one pixel tall separates the header from the team rows.
                View divider = new View(StandingsActivity.this);
                divider.setLayoutParams(new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 1));
                divider.setBackgroundColor(Color.WHITE);
                tableLayout.addView(divider);

                // Add the Team info in the rest of the table
                int rows = standings.size();
                for (int row_i = 0; row_i < rows; row_i++) {
                    TableRow row1 = new TableRow(StandingsActivity.this);
                    for (int i = 0; i < cols; i++) {
                        // Starts empty for each cell, and the branch for the cell's column index
                        // fills it from the team at row_i.
                        String boxTxt = "";
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, 30);

                        // Column indexes match the header: 0 team, 1 conference record, 2
                        // conference pct, 3 overall record, 4 overall pct.
                        if (i == 0) {
                            lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 30,1f);
                            String teamName = standings.get(row_i).getName();
                            // A null name becomes empty before parsing. Html.fromHtml decodes
                            // markup, so "A&amp;M" displays as "A&M", and the + "" turns the
                            // result into a plain String.
                            if (teamName == null) {
                                teamName = "";
                            }
                            boxTxt = Html.fromHtml(teamName) + "";
                        }
                        if (i == 1) {
                            boxTxt = standings.get(row_i).getConferenceRecord();
                        }
                        if (i == 2) {
                            boxTxt = standings.get(row_i).getConferencePct();
                        }
                        if (i == 3) {
                            boxTxt = standings.get(row_i).getOverallRecord();
                        }
                        if (i == 4) {
                            boxTxt = standings.get(row_i).getOverallPct();
                        }

                        TextView unit = new TextView(StandingsActivity.this);

                        // Each cell stays on one line and is cut with an ellipsis at the end, so a
                        // long team name cannot grow the 30-pixel row.
                        unit.setSingleLine();
                        unit.setEllipsize(TextUtils.TruncateAt.END);
                        unit.setTextColor(Color.BLACK);
                        unit.setPadding(5, 0, 5, 0);
                        unit.setText(boxTxt);
                        unit.setLayoutParams(lp);
                        unit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

                        row1.addView(unit);

                    }
                    tableLayout.addView(row1);
                    View view = new View(StandingsActivity.this);
                    view.setLayoutParams(new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, 1));
                    view.setBackgroundColor(Color.WHITE);
                    // Each team row is followed by its own one-pixel white divider, so n teams add
                    // 2n views to the table.
                    tableLayout.addView(view);
                }
                // The table replaces the loading panel only after every row has been added.
                LoadingPanel.setVisibility(View.GONE);
                tableLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
