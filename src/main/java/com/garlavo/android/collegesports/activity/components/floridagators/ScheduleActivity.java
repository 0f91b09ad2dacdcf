/*
 * Lists games that have not ended yet. init maps the track codes in the feed URL to "track" and
 * builds mFeedOptions: the feed URL first, followed by any comma-separated entries from
 * feedOptions. getItemsList filters the parsed schedule by end time against the current time and
 * shows noDataMessage when nothing is left. Rows are bound through one GameBuilder, created on the
 * first refreshItem and reused for every row, with per-game state set on each call.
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
import java.util.Date;

public final class ScheduleActivity extends AudioListActivity<CollegeSchedule, CollegeGame> {

    private static final String OPTION_SEPARATOR = ",";
    /**
     * Used in place of a null entry when building mFeedOptions.
     */
    private static final String OPTION_DEFAULT = "";

    private String feedOptions;
    private String[] mFeedOptions;

    private String statsPageId;
    private String contentPageId;
    private GameBuilder mGameBuilder;

    @Override
    protected void init() {
        super.init();
        int startplace = feedUrl.indexOf("?");// get string start position
        String sportAbbr = null;
        if (startplace != -1) {
            // As in the news list, this takes everything from seven characters past '?', so only a
            // URL that ends with the bare code matches.
            sportAbbr = feedUrl.substring(startplace + 7);// value after the 7-character query prefix
        }
        if ("tracw".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("tracw", "track");
        }
        if ("tracm".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("tracm", "track");
        }
        // Default when feedOptions is blank: a single option holding the feed URL.
        mFeedOptions = new String[] {
            feedUrl
        };
        if (!StringUtil.isBlankSpace(feedOptions)) {
            // Worked example: feedOptions "a, b" yields {feedUrl, "a", "b"} after trimming. split
            // drops trailing empty strings, so "a," gives just {feedUrl, "a"}.
            String[] options = feedOptions.split(OPTION_SEPARATOR);
            int count = options != null ? options.length : 0;
            if (count > 0) {
                mFeedOptions = new String[count + 1];
                mFeedOptions[0] = feedUrl;
                for (int i = 0; i < count; i++) {
                    String option = options[i];
                    mFeedOptions[i + 1] = option != null ? option.trim() : OPTION_DEFAULT;
                }
            }
        }
    }

    @Override
    protected int getItemResource() {
        // The "isConf" config flag picks the score layout; a missing or non-"true" value parses as
        // false and keeps the parent's layout.
        return Boolean.parseBoolean(getConfigManager().getValue("isConf")) ? R.layout.score_item : super
                .getItemResource();
    }

    @Override
    protected ArrayList<CollegeGame> getItemsList(CollegeSchedule items) {
        ArrayList<CollegeGame> scheduleList = new ArrayList<CollegeGame>();
        ArrayList<CollegeGame> allGames = items.getList();
        Date now =null;
        Date currentDate = new Date();
        // Formatting the current time and parsing it back drops the milliseconds, so "now" is
        // compared at whole-second precision. Game end times must use the same 14-digit pattern,
        // or they count as unreadable.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateS = dateFormat.format(currentDate);

        try{
            now =dateFormat.parse(currentDateS);

        }catch (ParseException e) {
            e.printStackTrace();
        }


        int count = allGames.size();
        String gameEndDate;
        for (int i = 0; i < count; i++) {
            gameEndDate = allGames.get(i).getGameEndTime();
            Date endDate =null;
            try{
                endDate =gameEndDate != null ? dateFormat.parse(gameEndDate) : null;
            }catch (ParseException e) {
                e.printStackTrace();
            }

            // keep only games that have not ended yet; a game without a readable end time counts
            // as not ended
            if (endDate == null || now.getTime()<endDate.getTime()){
                scheduleList.add(allGames.get(i));
            }
        }
        int countList = scheduleList.size();
        // When nothing remains and noDataMessage is set, the error is shown and null is returned;
        // when noDataMessage is null, an empty list is returned instead.
        if (countList == 0 && noDataMessage != null) {
            showError(noDataMessage);
            return null;
        } else {
            return scheduleList;
        }
    }

    @Override
    protected void refreshItem(View view, CollegeGame game) {
        // The builder is configured once with the formats, pages and display flags; game, view,
        // audio listener and content URL are set again for each row below.
        if (mGameBuilder == null) {
            mGameBuilder = new GameBuilder(this, mItemResource);
            mGameBuilder.setTimeFormat("EEE, MMM d, yyyy, h:mm aa");
            mGameBuilder.setTbaDateFormat("EEE, MMM d, yyyy");
            mGameBuilder.setContentPage(contentPageId);
            mGameBuilder.setStatsPage(statsPageId);
            // Shows a live indicator for upcoming games, where ScoreActivity shows win/loss
            // instead.
            mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE | GameBuilder.DIS_TIME
                    | GameBuilder.DIS_CALENDAR | GameBuilder.DIS_LIVE_INDICATOR);
        }
        mGameBuilder.setGame(game);
        mGameBuilder.setView(view);
        mGameBuilder.setAudioListener(getAudioButtonClickListener(view, game.getPublishPoint()));
        String contentId = game.getContentId();
        // The article detail URL is built from the "articleDetailFeedUrl" config entry only when
        // the game has a non-blank content id.
        if (!StringUtil.isBlankSpace(contentId)) {
            mGameBuilder.setContentUrl(getConfigManager().getValue("articleDetailFeedUrl", getPageId(), new String[][] {
                {
                    "articleId", game.getContentId()
                }
            }));
        }
        mGameBuilder.refresh();

        // Restores the audio player UI on a recycled row if this game's stream is the one playing.
        showAudioIfPlaying(view, game.getPublishPoint());
    }

    @Override
    protected String[] getFeedOptions() {
        return mFeedOptions;
    }

    @Override
    protected ViewGroup getAudioPlayerContainer(View baseView) {
        // Returns the row's AudioPlayerContainer only when it exists and is a ViewGroup; otherwise
        // null.
        if (baseView != null) {
            View container = baseView.findViewById(R.id.AudioPlayerContainer);
            if (container instanceof ViewGroup) {
                return (ViewGroup) container;
            }
        }
        return null;
    }

}
