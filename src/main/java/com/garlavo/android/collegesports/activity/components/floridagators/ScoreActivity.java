/*
 * Lists games that have already ended, most recent first. init maps the track codes in the feed
 * URL to "track" in the same way as the schedule screen, but it builds no feed options.
 * getItemsList keeps only games whose parsed end time is before the current time. Rows are bound
 * through one lazily created GameBuilder that shows win/loss instead of a live indicator.
 */
package com.garlavo.android.collegesports.activity.components.floridagators;

import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.activity.AudioListActivity;
import com.garlavo.android.collegesports.bean.CollegeGame;
import com.garlavo.android.collegesports.bean.CollegeSchedule;
import com.garlavo.android.collegesports.builders.GameBuilder;
import com.garlavo.android.common.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ScoreActivity extends AudioListActivity<CollegeSchedule, CollegeGame> {

    private String statsPageId;
    private String contentPageId;
    private GameBuilder mGameBuilder;

    @Override
    protected int getItemResource() {
        // The "isConf" config flag switches to the score layout; any value other than "true" keeps
        // the parent's layout.
        return Boolean.parseBoolean(getConfigManager().getValue("isConf")) ? R.layout.score_item : super
                .getItemResource();
    }

    @Override
    protected void init() {
        super.init();
        int startplace = feedUrl.indexOf("?");// get string start position
        String sportAbbr = null;
        if (startplace != -1) {
            // Everything from seven characters past '?' must equal the code exactly, ignoring
            // case, for the rewrite below to apply.
            sportAbbr = feedUrl.substring(startplace + 7);// value after the 7-character query prefix
        }
        if ("tracw".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("tracw", "track");
        }
        if ("tracm".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("tracm", "track");
        }
    }

    @Override
    protected void refreshItem(View view, CollegeGame game) {
        // Created on the first row and reused for all rows; only the game, view, listener and
        // content URL change per call.
        if (mGameBuilder == null) {
            mGameBuilder = new GameBuilder(this, mItemResource);
            mGameBuilder.setTimeFormat("EEE, MMM d, yyyy, h:mm aa");
            mGameBuilder.setTbaDateFormat("EEE, MMM d, yyyy");
            mGameBuilder.setContentPage(contentPageId);
            mGameBuilder.setStatsPage(statsPageId);
            mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE | GameBuilder.DIS_TIME
                    | GameBuilder.DIS_CALENDAR | GameBuilder.DIS_WIN_LOSS);
        }
        mGameBuilder.setGame(game);
        mGameBuilder.setView(view);
        mGameBuilder.setAudioListener(getAudioButtonClickListener(view, game.getPublishPoint()));
        String contentId = game.getContentId();
        if (!StringUtil.isBlankSpace(contentId)) {
            mGameBuilder.setContentUrl(getConfigManager().getValue("articleDetailFeedUrl", getPageId(), new String[][] {
                {
                    "articleId", game.getContentId()
                }
            }));
        }
        mGameBuilder.refresh();

        showAudioIfPlaying(view, game.getPublishPoint());
    }

    @Override
    protected ArrayList<CollegeGame> getItemsList(CollegeSchedule items) {
        ArrayList<CollegeGame> gameList = new ArrayList<CollegeGame>();
        ArrayList<CollegeGame> allGames = items.getList();
        Date now = null;
        Date currentDate = new Date();
        // The format and parse round trip truncates now to whole seconds, the same precision as
        // the 14-digit end times.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateS = dateFormat.format(currentDate);
        try {
            now = dateFormat.parse(currentDateS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int count = allGames.size();
        String gameEndDate;
        for (int i = 0; i < count; i++) {
            gameEndDate = allGames.get(i).getGameEndTime();
            Date endDate = null;
            try {
                endDate = gameEndDate != null ? dateFormat.parse(gameEndDate) : null;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // keep only games that have already ended; a game without a readable end time counts
            // as not ended
            if (endDate != null && now.getTime() > endDate.getTime()) {
                gameList.add(allGames.get(i));
            }
        }
        // most recent games first
        Collections.reverse(gameList);
        // Unlike ScheduleActivity, an empty result is returned as an empty list without showing an
        // error here.
        return gameList;
    }

    @Override
    protected ViewGroup getAudioPlayerContainer(View baseView) {
        // Null is returned when the row has no AudioPlayerContainer or it is not a ViewGroup.
        if (baseView != null) {
            View container = baseView.findViewById(R.id.AudioPlayerContainer);
            if (container instanceof ViewGroup) {
                return (ViewGroup) container;
            }
        }
        return null;
    }

}
