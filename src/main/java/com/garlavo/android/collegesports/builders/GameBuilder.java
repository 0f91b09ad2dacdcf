/*
 * Fills one game row view from a CollegeGame. Callers turn on sections with display() bit flags,
 * hand over the view, the game and optional extras through setters, then call refresh(). refresh()
 * runs innerRefresh over the view, which looks up each child by id and skips any id the layout
 * lacks. It then clears the per-row state (game, view, content URL, audio listener, sport image)
 * so the same builder can draw the next row. Display flags, time formats, content and stats pages
 * and the lazily created ScoreBuilder carry over between refreshes, and the activity's "isConf"
 * config value chooses between showing both schools or the sport plus the opponent.
 */
package com.garlavo.android.collegesports.builders;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.CollegeGame;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;

import java.util.Date;

public class GameBuilder {

    /**
     * Each section flag is a distinct bit, so flags combine with |; for example DIS_SCORE |
     * DIS_TIME is 2 | 4 = 6.
     */
    public static final int DIS_INFORMATION = 1;
    public static final int DIS_SCORE = 1 << 1;
    public static final int DIS_TIME = 1 << 2;
    public static final int DIS_CALENDAR = 1 << 3;
    public static final int DIS_SPORT_IMG = 1 << 4;
    public static final int DIS_LIVE_INDICATOR = 1 << 5;
    public static final int DIS_WIN_LOSS = 1 << 6;

    /**
     * Marks that no sport image resource was set, so innerRefresh clears the image instead of
     * loading one.
     */
    private static final int SPORT_IMAGE_NONE = -1;

    /**
     * Used for start times until setTimeFormat replaces it; it is a 12-hour hour:minute pattern
     * with an AM/PM marker.
     */
    private static final String DEFAULT_TIME_FORMAT = "hh:mm aa";

    private BaseActivity mBaseActivity;
    private View mView;

    /**
     * Accumulated section flags; it starts at 0 and only display() changes it, by OR-ing.
     */
    private int mDisplay;
    private String mTimeFormat;
    /**
     * When blank, a TBA game shows only the TBA text; otherwise the date in this format, then ",
     * ", comes before it.
     */
    private String mTbaDateFormat;
    /**
     * Created on the first score that needs drawing and reused after that.
     */
    private ScoreBuilder mScoreBuilder;

    //display news icon
    private String mContentPage;
    private String mContentUrl;

    //display stats btn
    private String mStatsPage;

    //entities
    private CollegeGame mGame;

    /**
     * A drawable resource id or SPORT_IMAGE_NONE; refresh resets it after every row.
     */
    private int mSportImage;

    /**
     * The audio button can appear only while this is non-null, and refresh clears it.
     */
    private View.OnClickListener mAudioListener;

    public GameBuilder(BaseActivity baseActivity, int itemResource) {
        mBaseActivity = baseActivity;

        mDisplay = 0;
        mTimeFormat = DEFAULT_TIME_FORMAT;
        mSportImage = SPORT_IMAGE_NONE;
    }

    /**
     * Adds flags to those already set; nothing removes a flag, so a section stays on for every
     * later refresh.
     */
    public void display(int dis) {
        mDisplay |= dis;
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = timeFormat;
    }

    public void setTbaDateFormat(String tbaDateFormat) {
        mTbaDateFormat = tbaDateFormat;
    }

    public void setContentPage(String contentPage) {
        mContentPage = contentPage;
    }

    public void setStatsPage(String statsPage) {
        mStatsPage = statsPage;
    }

    /**
     * refresh nulls this afterwards, so set it again before each refresh.
     */
    public void setView(View v) {
        mView = v;
    }

    /**
     * The enabled sections read the game without null checks, and refresh nulls it, so set it
     * before every refresh.
     */
    public void setGame(CollegeGame game) {
        mGame = game;
    }

    public void setSportImage(int sportImage) {
        mSportImage = sportImage;
    }

    public void setAudioListener(View.OnClickListener audioListener) {
        mAudioListener = audioListener;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    /**
     * Draws first and clears second; page names, formats and flags are kept, but the view, game,
     * URL, listener and image must be set again per row.
     */
    public void refresh() {
        innerRefresh(mView);

        mGame = null;
        mView = null;
        mContentUrl = null;
        mAudioListener = null;
        mSportImage = SPORT_IMAGE_NONE;
    }

    private View innerRefresh(View layout) {
        if ((mDisplay & DIS_INFORMATION) != 0) {
            TextView txtSportInfo = ((TextView) layout
                    .findViewById(R.id.GameSportInfo));
            TextView txtVSInfo = layout.findViewById(R.id.GameInfo1);
            TextView txtAWinfo = layout.findViewById(R.id.GameInfo2);

            // Boolean.parseBoolean is true only for "true" (any case); a null or other value
            // selects the single-team branch.
            if (Boolean.parseBoolean(mBaseActivity.getConfigManager().getValue(
                    "isConf"))) {
                // In conference mode the sport name goes to the sport field and the away and home
                // schools go to the two info fields; a null school leaves its field as it was.
                if (txtSportInfo != null) {
                    txtSportInfo.setText(Html.fromHtml(mGame.getSportName()));
                }

                if (txtVSInfo != null) {
                    if (mGame.getAwaySchool() != null) {
                        txtVSInfo.setText(Html.fromHtml(mGame.getAwaySchool()));
                    }
                }

                if (txtAWinfo != null) {
                    if (mGame.getHomeSchool() != null) {
                        txtAWinfo.setText(Html.fromHtml(mGame.getHomeSchool()));
                    }
                }
            } else {

                // In team mode the sport name fills the first info field and the prefixed opponent
                // fills the second, while GameSportInfo is left alone.
                if (txtVSInfo != null) {
                    txtVSInfo.setText(Html.fromHtml(mGame.getSportName()));
                }

                if (txtAWinfo != null) {
                    if (mGame.getOpponent() != null) {
                        String classSign = "vs. ";
                        // Any value other than the exact string "true", or none, counts as an away
                        // game.
                        if ("true".equals(mGame.getIsHome()))
                            classSign = "vs. ";
                        else
                            classSign = "@ ";
                        // Joining the Spanned to a String keeps only its text, so an away opponent
                        // "A&amp;M" shows as "@ A&M".
                        txtAWinfo.setText(classSign
                                + Html.fromHtml(mGame.getOpponent()));
                    }

                }
            }
        }

        if ((mDisplay & DIS_SCORE) != 0) {
            LinearLayout scoreLayout1 = ((LinearLayout) layout
                    .findViewById(R.id.gameScore1));
            LinearLayout scoreLayout2 = ((LinearLayout) layout
                    .findViewById(R.id.gameScore2));

            // Scores are drawn only if at least one of the two is non-blank; showScore then
            // empties the layout of a blank one.
            if (scoreLayout1 != null && scoreLayout2 != null) {
                String livescore1 = mGame.getOpponentScore();
                String livescore2 = mGame.getHomeScore();

                if (!StringUtil.isBlankSpace(livescore2) || !StringUtil.isBlankSpace(livescore1)) {
                    if (mScoreBuilder == null) {
                        mScoreBuilder = new ScoreBuilder(mBaseActivity);
                    }

                    // Conference mode puts the opponent score first and the home score second;
                    // team mode swaps them so the home score leads.
                    if (Boolean.parseBoolean(mBaseActivity.getConfigManager().getValue("isConf"))) {
                        mScoreBuilder.showScore(livescore1, scoreLayout1);
                        mScoreBuilder.showScore(livescore2, scoreLayout2);

                    } else {
                        mScoreBuilder.showScore(livescore2, scoreLayout1);
                        mScoreBuilder.showScore(livescore1, scoreLayout2);
                    }
                }
            }
        }

        if ((mDisplay & (DIS_TIME | DIS_CALENDAR)) != 0) {
            // Parsed once and shared by the time and calendar sections; null when the game has no
            // start time.
            Date date = parseScheduleDate(mGame.getGameStartTime());

            if ((mDisplay & DIS_TIME) != 0) {
                TextView txtTime = layout.findViewById(R.id.GameTime);
                if (txtTime != null) {
                    // All-day text takes priority over TBA, and TBA over the formatted time; a TBA
                    // game with a TBA format shows the formatted date, ", ", then the TBA string.
                    if (ParseUtil.parseBoolean(mGame.getIsAllDayEvent())) {
                        txtTime.setText(mBaseActivity.getString(R.string.SCORE_ALL_DAY_EVENT));
                    } else if (ParseUtil.parseBoolean(mGame.getIsTBA())) {
                        if (StringUtil.isBlankSpace(mTbaDateFormat)) {
                            // Empties the view so the append below leaves only the TBA text.
                            txtTime.setText(null);
                        } else {
                            txtTime.setText(DateUtil.format(date, mTbaDateFormat, true));
                            txtTime.append(", ");
                        }

                        txtTime.append(mBaseActivity.getString(R.string.SCORE_TBA));
                    } else {
                        txtTime.setText(DateUtil.format(date, mTimeFormat, true));
                    }
                }
            }

            if ((mDisplay & DIS_CALENDAR) != 0) {
                TextView txtMonth = layout.findViewById(R.id.CalendarMonth);
                TextView txtDate = layout.findViewById(R.id.CalendarDate);
                if (txtMonth != null ) {
                    txtMonth.setText(DateUtil.getMonthInAbbr(date, true));
                }

                if (txtDate != null) {
                    txtDate.setText(DateUtil.getDay(date, true));
                }
            } else {
                View calendar = layout.findViewById(R.id.Calendar);
                if (calendar != null) {
                    calendar.setVisibility(View.GONE);
                }
            }
        }

        if ((mDisplay & DIS_SPORT_IMG) != 0) {
            ImageView imgView = layout.findViewById(R.id.GameSport);
            if (imgView != null) {
                // Forced visible whenever the flag is on, even when the image is cleared because
                // no sport image was set.
                imgView.setVisibility(View.VISIBLE);
                if (mSportImage != SPORT_IMAGE_NONE) {
                    imgView.setImageResource(mSportImage);
                } else {
                    imgView.setImageDrawable(null);
                }
            }
        }

        // Win/loss starts from its flag but can be turned off below: a live game whose layout has
        // a live indicator hides the W/L icon.
        boolean isShowWinLossIndicator = (mDisplay & DIS_WIN_LOSS) != 0;

        if ((mDisplay & DIS_LIVE_INDICATOR) != 0) {
            View layoutHeaderBg = layout.findViewById(R.id.GameHeader);
            View liveIndicator = layout.findViewById(R.id.GameLiveIndicator);
            if (ParseUtil.parseBoolean(mGame.getIsLive()))  {
                if (layoutHeaderBg != null) {
                    layoutHeaderBg.setBackgroundResource(R.drawable.schedule_head_live_bg);
                }

                if (liveIndicator != null) {
                    isShowWinLossIndicator = false;
                    liveIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                // A reused row that showed a live game goes back to the layout's header and
                // hidden indicator.
                if (layoutHeaderBg != null) {
                    layoutHeaderBg.setBackgroundResource(R.drawable.schedule_head_bg);
                }

                if (liveIndicator != null) {
                    liveIndicator.setVisibility(View.GONE);
                }
            }
        }

        if (isShowWinLossIndicator) {
            ImageView wlIndicator = layout.findViewById(R.id.GameWinIndicator);
            if (wlIndicator != null) {
                String result = mGame.getResult();
                // -1 means no icon, since resource ids are non-negative; a result other than W or
                // L (any case) leaves the indicator as it was.
                int indicatorRes = -1;
                if ("W".equalsIgnoreCase(result)) {
                    indicatorRes = R.drawable.schedule_win;
                } else if ("L".equalsIgnoreCase(result)) {
                    indicatorRes = R.drawable.schedule_loss;
                }

                if (indicatorRes >= 0) {
                    wlIndicator.setVisibility(View.VISIBLE);
                    wlIndicator.setImageResource(indicatorRes);
                }
            }
        }

        // Stats need a stats page, hasStats true and a non-blank stats id; audio needs a listener,
        // a live game and a non-blank publish point.
        boolean displayGameStats = mStatsPage != null && ParseUtil.parseBoolean(mGame.getHasStats())
                && !StringUtil.isBlankSpace(mGame.getStatsId());
        boolean displayAudioBtn = mAudioListener != null && ParseUtil.parseBoolean(mGame.getIsLive())
                && !StringUtil.isBlankSpace(mGame.getPublishPoint());

        // The button bar appears if either button qualifies; the other button is made INVISIBLE,
        // so it keeps its space and the layout does not shift.
        if (displayGameStats || displayAudioBtn) {
            LinearLayout btnLayout = layout.findViewById(R.id.buttonContent);
            Button btnGameStats = layout.findViewById(R.id.GameStatsBtn);
            Button btnAudio = layout.findViewById(R.id.GameAudioBtn);

            if (btnLayout != null) {
                btnLayout.setVisibility(View.VISIBLE);
            }

            if (btnGameStats != null) {
                if (displayGameStats) {
                    btnGameStats.setVisibility(View.VISIBLE);

                    // The game fields are copied into finals now because refresh nulls mGame
                    // before the button can be tapped.
                    final String againstTeamName = mGame.getOpponent();
                    final String homeTeam = mGame.getHomeSchool();
                    final String awayTeam = mGame.getAwaySchool();
                    final String isHomeStr = mGame.getIsHome();
                    final String isLiveStr = mGame.getIsLive();
                    final String statsId = mGame.getStatsId();
                    btnGameStats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.AGAINST_TEAM_NAME), againstTeamName);
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.AWAY_TEAM), awayTeam);
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.HOME_TEAM), homeTeam);
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.IS_HOME_STR), isHomeStr);
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.IS_LIVE_STR), isLiveStr);
                            bundle.putString(Extras.key(CONSTANT.K.GAME_STATS.STATS_ID), statsId);

                            // mStatsPage is read at tap time, so a later setStatsPage changes
                            // where an older row's button goes.
                            mBaseActivity.startActivity(mStatsPage, bundle);
                        }
                    });
                } else {
                    btnGameStats.setVisibility(View.INVISIBLE);
                }
            }
            if (btnAudio != null) {
                if (displayAudioBtn) {
                    btnAudio.setVisibility(View.VISIBLE);
                    btnAudio.setOnClickListener(mAudioListener);

                } else {
                    btnAudio.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The whole row becomes clickable only when a content page is set and this row has a
        // non-blank URL.
        if (mContentPage != null && !StringUtil.isBlankSpace(mContentUrl)) {
            ImageView imgView = layout.findViewById(R.id.NewsIcon);
            if (imgView != null) {
                imgView.setVisibility(View.VISIBLE);
            }

            // The URL is captured because refresh clears mContentUrl as soon as drawing ends.
            final String url = mContentUrl;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL), url);

                    mBaseActivity.startActivity(mContentPage, bundle);
                }
            });
        }

        return layout;
    }

    // Strips separators so the schedule string matches the compact yyyyMMddHHmmss pattern.
    private static Date parseScheduleDate(String schedule) {
        // Removes spaces, dashes, colons and slashes so a value like "yyyy-MM-dd HH:mm:ss" becomes
        // the 14-digit form this pattern expects.
        return schedule != null ? DateUtil.parse(schedule.replace(" ", "")
                .replace("-", "").replace(":", "").replace("/", ""),
                "yyyyMMddHHmmss") : null;
    }
}
