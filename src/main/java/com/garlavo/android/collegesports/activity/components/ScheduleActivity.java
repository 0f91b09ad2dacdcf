/*
 * Lists the games of a schedule with audio playback support from AudioListActivity. init builds
 * the feed options from feedUrl plus comma-separated extra options. refreshItem creates one
 * GameBuilder on first use and reuses it for every row, binding game, view, audio listener and an
 * optional article URL before each refresh. The item layout switches to score_item when the config
 * value isConf is "true".
 */
package com.garlavo.android.collegesports.activity.components;

import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.activity.AudioListActivity;
import com.garlavo.android.collegesports.bean.CollegeGame;
import com.garlavo.android.collegesports.bean.CollegeSchedule;
import com.garlavo.android.collegesports.builders.GameBuilder;
import com.garlavo.android.common.util.StringUtil;

import java.util.ArrayList;

public final class ScheduleActivity extends AudioListActivity<CollegeSchedule, CollegeGame> {

    /**
     * Placeholder for a null split entry.
     */
    private static final String OPTION_DEFAULT = "";
    private static final String OPTION_SEPARATOR = ",";

    private GameBuilder mGameBuilder;

    private String feedOptions;
    private String contentPageId;
    private String statsPageId;

    private String[] mFeedOptions;

    @Override
    protected void init() {
        super.init();
        // Default when feedOptions is blank: feedUrl is the only option.
        mFeedOptions = new String[]{feedUrl};
        if (!StringUtil.isBlankSpace(feedOptions)) {
            // Example: feedOptions "a, b" with feedUrl U gives [U, "a", "b"]. split drops trailing
            // empty entries, so "a,b," gives the same result.
            String[] options = feedOptions.split(OPTION_SEPARATOR);
            int optionsCount = options != null ? options.length : 0;
            if (optionsCount > 0) {
                mFeedOptions = new String[optionsCount + 1];
                mFeedOptions[0] = feedUrl;
                for (int i = 0; i < optionsCount; i++) {
                    String value = options[i];
                    mFeedOptions[i + 1] = value != null ? value.trim() : OPTION_DEFAULT;
                }
            }
        }
    }

    @Override
    protected int getItemResource() {
        // parseBoolean is true only for "true" in any case; null or any other value keeps the base
        // layout.
        if (Boolean.parseBoolean(getConfigManager().getValue("isConf"))) {
            return R.layout.score_item;
        } else {
            return super.getItemResource();
        }
    }

    @Override
    protected ArrayList<CollegeGame> getItemsList(CollegeSchedule data) {
        return data.getList();
    }

    @Override
    protected void refreshItem(View view, final CollegeGame data) {
        // Created and configured once, with formats, pages and display flags that include the live
        // indicator. Later rows only rebind per-game state, so the setters below must run before
        // refresh on every call.
        if (mGameBuilder == null) {
            mGameBuilder = new GameBuilder(this, mItemResource);
            mGameBuilder.setTimeFormat("EEE, MMM d, yyyy, h:mm aa");
            mGameBuilder.setTbaDateFormat("EEE, MMM d, yyyy");
            mGameBuilder.setContentPage(contentPageId);
            mGameBuilder.setStatsPage(statsPageId);
            mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE
                    | GameBuilder.DIS_TIME | GameBuilder.DIS_CALENDAR | GameBuilder.DIS_LIVE_INDICATOR);
        }
        mGameBuilder.setGame(data);
        mGameBuilder.setView(view);
        mGameBuilder.setAudioListener(getAudioButtonClickListener(view, data.getPublishPoint()));
        if (!StringUtil.isBlankSpace(data.getContentId())) {
            // The article URL comes from the articleDetailFeedUrl config entry with articleId
            // replaced by the game's content id.
            mGameBuilder.setContentUrl(
                    getConfigManager().getValue("articleDetailFeedUrl", getPageId(),
                            new String[][]{{"articleId", data.getContentId()}}));
        }
        mGameBuilder.refresh();
        // Runs after refresh so a row whose publish point is playing shows its audio player again.
        showAudioIfPlaying(view, data.getPublishPoint());
    }

    @Override
    protected String[] getFeedOptions() {
        return mFeedOptions;
    }

    @Override
    protected ViewGroup getAudioPlayerContainer(View contentView) {
        if (contentView != null) {
            View view = contentView.findViewById(R.id.AudioPlayerContainer);
            if (view instanceof ViewGroup) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

}
