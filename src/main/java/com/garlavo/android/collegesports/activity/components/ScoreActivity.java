/*
 * Lists a schedule's games as scores with audio playback support from AudioListActivity, in the
 * reverse of the feed's order. A single GameBuilder is created on first use and reused for every
 * row; it shows win/loss results, and each refresh rebinds the game, view, audio listener and
 * optional article URL. The layout switches to score_item when the config value isConf is "true".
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
import java.util.Collections;

public class ScoreActivity extends AudioListActivity<CollegeSchedule, CollegeGame> {

    private GameBuilder mGameBuilder;

    private String contentPageId;
    private String statsPageId;

    @Override
    protected int getItemResource() {
        // parseBoolean is true only for "true" in any case; otherwise the base item layout is
        // used.
        if (Boolean.parseBoolean(getConfigManager().getValue("isConf"))) {
            return R.layout.score_item;
        } else {
            return super.getItemResource();
        }
    }

    @Override
    protected void refreshItem(final View view, final CollegeGame data) {
        // Configured once; unlike the schedule list, the display flags include DIS_WIN_LOSS and no
        // live indicator. Later rows only rebind per-game state before refresh.
        if (mGameBuilder == null) {
            mGameBuilder = new GameBuilder(this, mItemResource);
            mGameBuilder.setTimeFormat("EEE, MMM d, yyyy, h:mm aa");
            mGameBuilder.setTbaDateFormat("EEE, MMM d, yyyy");
            mGameBuilder.setContentPage(contentPageId);
            mGameBuilder.setStatsPage(statsPageId);
            mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE
                    | GameBuilder.DIS_TIME | GameBuilder.DIS_CALENDAR | GameBuilder.DIS_WIN_LOSS);
        }
        mGameBuilder.setGame(data);
        mGameBuilder.setView(view);
        mGameBuilder.setAudioListener(getAudioButtonClickListener(view, data.getPublishPoint()));
        if (!StringUtil.isBlankSpace(data.getContentId())) {
            // The article URL is set only for games with a non-blank content id, built from
            // articleDetailFeedUrl with articleId filled in.
            mGameBuilder.setContentUrl(
                    getConfigManager().getValue("articleDetailFeedUrl", getPageId(), new String[][]{
                            {"articleId", data.getContentId()}}));
        }
        mGameBuilder.refresh();
        // Runs after refresh so a row whose publish point is playing shows its audio player again.
        showAudioIfPlaying(view, data.getPublishPoint());
    }

    @Override
    protected ArrayList<CollegeGame> getItemsList(CollegeSchedule data) {
        ArrayList<CollegeGame> list = data.getList();
        // Collections.reverse reorders the list in place, so [A, B, C] from getList becomes [C, B,
        // A] before it is returned.
        Collections.reverse(list);
        return list;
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
