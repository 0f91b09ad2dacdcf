/*
 * Shows one player passed in the intent extra. onCreate sets the layout before initUI, because
 * initUI finds its views by id. initUI then loads the photo, appends labeled attribute rows, sets
 * the title to the shirt number and name, and renders the profile HTML in a WebView.
 */
package com.garlavo.android.collegesports.activity.components;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.Player;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.image.ImageFetchTask;

public class RosterDetailActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView(R.layout.player_detail);
        initUI();
    }

    private void initUI() {
        Object obj = getIntent().getSerializableExtra(Extras.key(CONSTANT.K.ROSTER.PLAYER));
        // A missing extra is also rejected here, because null fails instanceof, so the screen
        // fails at once instead of showing empty fields.
        if (!(obj instanceof Player)) {
            throw new IllegalArgumentException("Can't get player info.");
        }
        Player data = (Player) obj;

        View PlayerImage = findViewById(R.id.PlayerImage);
        TextView PlayerTitle = findViewById(R.id.PlayerTitle);
        TableLayout PlayerTable = findViewById(R.id.PlayerTable);
        WebView PlayerProfile = findViewById(R.id.PlayerProfile);

        //+++++ Load player image. +++++
        ImageFetchTask imageFetchTask = new ImageFetchTask(data.getImage());
        // The listener is bound to PlayerImage, and execute starts the fetch.
        ImageFetchTask.SimpleFetchListener listener = new ImageFetchTask.SimpleFetchListener(PlayerImage);
        imageFetchTask.setListener(listener);
        imageFetchTask.execute();
        //----- Load player image. -----
        //+++++ Load player detail table. +++++
        addTableRow(PlayerTable, "Position: ", data.getPositionName());
        // Rows appear in the order of these calls; a null value shows as an empty cell because
        // addTableRow replaces null with "".
        addTableRow(PlayerTable, "Height: ", data.getHeight());
        addTableRow(PlayerTable, "Weight: ", data.getWeight());
        addTableRow(PlayerTable, "Year: ", data.getEligibilityYear());
        addTableRow(PlayerTable, "City/State: ", data.getHometown());
        addTableRow(PlayerTable, "Experience: ", data.getExperience());
        //----- Load player detail table. -----
        //+++++ Set player title. +++++
        String playerName = Player.generateFullName(data);
        // The title is the shirt number, five spaces, then the name, for example number 23
        // followed by the full name; the name is left out when generateFullName returns null.
        PlayerTitle.setText(Player.generateShirtNumber(data));
        PlayerTitle.append("     ");
        if (playerName != null) {
            PlayerTitle.append(playerName);
        }
        //----- Set player title. -----
        //+++++ Load player profile. +++++
        StringBuffer headHtml = new StringBuffer(50);
        // A fixed black 14px body style wraps the description; a null description leaves an empty
        // body.
        headHtml.append("<body style='margin:0;padding:0;");
        headHtml.append("color:").append("#").append("000000");
        headHtml.append(";").append("font-size:").append(14).append("px");
        headHtml.append("'>");
        StringBuffer html = new StringBuffer();
        html.append(headHtml);
        if (data.getFullDescription() != null) {
            html.append(data.getFullDescription());
        }
        html.append("</body>");
        PlayerProfile.getSettings().setPluginState(WebSettings.PluginState.ON);
        PlayerProfile.getSettings().setJavaScriptEnabled(true);
        PlayerProfile.setBackgroundColor(Color.TRANSPARENT);
        // Relative links in the profile resolve against the configured locServer value.
        PlayerProfile.loadDataWithBaseURL(getConfigManager().getValue("locServer"),
                html.toString(), "text/html", "UTF-8", null);
        //----- Load player profile. -----
    }

    private void addTableRow(TableLayout tableLayout, String title, String content) {
        // Inflated with tableLayout as parent for its layout params but not attached to it;
        // addView below attaches it. The content goes through Html.fromHtml, with null replaced by
        // "".
        View view = mLayoutInflater.inflate(R.layout.player_detail_item, tableLayout, false);
        TextView txtTitle = view.findViewById(R.id.ItemTitle);
        TextView txtDesc = view.findViewById(R.id.ItemDesc);
        txtTitle.setText(title);
        txtDesc.setText(Html.fromHtml(content != null ? content : ""));
        tableLayout.addView(view);
    }
}
