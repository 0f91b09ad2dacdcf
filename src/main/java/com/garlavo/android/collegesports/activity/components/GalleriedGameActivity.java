/*
 * Shows a day-by-day game schedule in a three-card swipe gallery under a date bar whose arrows
 * move one card and whose centre opens a date picker. Each card's day is mCalendar shifted by the
 * card position minus mLastPostion; a GameTask per gallery key puts that day into the feed url
 * placeholder, parses it with a parser built by class name and fills the card with one row per
 * game through a shared GameBuilder. initStates must run before initComponents, because the
 * gallery and date text read mCalendar and the parsed placeholder. Like AudioListActivity, it
 * moves one shared audio player into a row whose stream is playing.
 */
package com.garlavo.android.collegesports.activity.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.CollegeGame;
import com.garlavo.android.collegesports.bean.CollegeSchedule;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.collegesports.builders.GameBuilder;
import com.garlavo.android.collegesports.component.AudioView;
import com.garlavo.android.collegesports.parser.IScheduleParser;
import com.garlavo.android.common.components.view.ThreeCardsGallery;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.activity.components.AudioService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleriedGameActivity extends BaseActivity
{

    /**
     * Dialog id passed to showDialog by the centre date button and matched in onCreateDialog.
     */
    private static final int                              DATE_PICKER_DIALOG     = 1;

    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private static final long                             DEFAULT_REFRESH_FREQUENCY =  1 * 60 * 1000;

    /**
     * Pattern for the date bar text, separate from the feed's own date pattern.
     */
    private static final String                           DATE_FORMAT            = "MMM d, yyyy";

    /**
     * Group 1 is the whole placeholder and group 2 its date pattern; for a feed url ending in
     * "?d=@{yyyyMMdd}" they are "@{yyyyMMdd}" and "yyyyMMdd". At least one character must precede
     * the "@".
     */
    private static final String                           DATE_REG               = ".+(@\\{(.+)\\}).*";

    /**
     * mCalendar is the date of the card on screen and is changed by swipes and the picker;
     * mTodayCalendar is captured once in initStates and decides which cards keep refreshing.
     */
    private Calendar                                      mCalendar, mTodayCalendar;

    /**
     * when mLastPostion equals with gallery current postion, means that the
     * gallery has not translate now.
     */
    private int                                           mLastPostion;

    /**
     * Both come from the feed url in initStates; doInBackground swaps mDateReplace for a card's
     * date formatted with mDateFormat.
     */
    private String                                        mDateFormat, mDateReplace;

    private TextView                                      mDateChooserTxt;

    private View                                          mDateChooserCBtn;

    private ImageView                                     mDateChooserLBtn, mDateChooserRBtn;

    private ThreeCardsGallery                             mGallery;

    private LayoutInflater                                mLayoutInflater;

    private int                                           mItemResource;

    /**
     * Built in initStates from parserClassName and used by every GameTask.
     */
    private IScheduleParser                               mGalleryParser;

    /**
     * One task per gallery key, reused each time that card is refreshed; Hashtable gives
     * synchronized access.
     */
    private Map<Long, GameTask>                           mId2TaskRoster;

    /**
     * Created on the first row built and reused for every later row of every card.
     */
    private GameBuilder                                   mGameBuilder;

    /**
     * Sport id to that sport's selected-normal image; unknown ids fall back to a default drawable
     * in createItem.
     */
    private Map<String, Integer>                          mSportId2ImageRes;

    private AudioService.AudioServiceReceiver             mAudioServiceReceiver;

    /**
     * Gates updateVolume; starts from the constant and becomes true once getAudioView inflates the
     * player.
     */
    private boolean                                       mSupportAudio;

    private AudioView                                     mAudioView;

    /**
     * Interval given to each GameTask refresh; subclasses can change it since it is protected.
     */
    protected long                                        refreshFrequency = DEFAULT_REFRESH_FREQUENCY;

    private String                                        parserClassName;

    private String                                        itemLayout;

    private String                                        statsPageId;

    private String                                        contentPageId;

    private String                                        feedUrl;

    private String                                        noDataMessage;

    @Override
    public void onCreate()
    {
        // The receiver is registered before the layout exists, so every callback checks mAudioView
        // for null.
        AudioService.registerStatusReceiver(this,
                mAudioServiceReceiver = new AudioService.AudioServiceReceiver()
                {
                    @Override
                    protected void onPrepared()
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.toggleBuffering(false);
                        }
                    }

                    @Override
                    protected void onBuffer(boolean bufferStart)
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.toggleBuffering(bufferStart);
                        }
                    }

                    @Override
                    protected void onError(int error)
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.stop();
                        }
                    }

                    @Override
                    protected void onCompleted()
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.stop();
                        }
                    }

                    @Override
                    protected void onVolumeChanged()
                    {
                        updateVolume();
                    }
                });
        mSupportAudio = CONSTANT.P.CAN_PLAY_AUDIO;
        mLayoutInflater = LayoutInflater.from(this);
        mId2TaskRoster = new Hashtable<Long, GameTask>();
        // Layout must be set before initComponents looks up the date bar views.
        setContentView(R.layout.game_galleried);
        // initStates throws IllegalArgumentException when the feed url holds no "@{...}"
        // placeholder, so creation stops there.
        initStates();
        initComponents();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateVolume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mAudioServiceReceiver != null)
        {
            AudioService.unregisterStatusReceiver(this, mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // Built from mCalendar as it is when Android first creates this managed dialog.
            case DATE_PICKER_DIALOG:
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Only mCalendar changes and mLastPostion stays, so cards refreshed
                        // afterwards compute their days relative to the picked date.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        refreshCalendar();
                        if (mGallery != null)
                        {
                            // Makes the gallery refresh its cards so refreshView reloads them for
                            // the new date.
                            mGallery.refreshImmediately();
                        }
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));

                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    private void initStates()
    {
        CustomData customData = (CustomData) getCustomData();
        // Layout resource looked up by the name in itemLayout within this package.
        mItemResource = getLayoutResource(getPackageName(), itemLayout);
        mGalleryParser = (IScheduleParser) ReflectUtil.getObjectByClassName(parserClassName);
        mSportId2ImageRes = new HashMap<String, Integer>();
        // Fills the sport image map from the sports in the activity's custom data.
        ArrayList<Sport> sports = customData.getSports();
        for (Sport sport : sports)
        {
            mSportId2ImageRes.put(sport.getSportId(), sport.getImgSELNormal());
        }

        Pattern pattern = Pattern.compile(DATE_REG);
        Matcher matcher = pattern.matcher(feedUrl);
        if (matcher.matches() && matcher.groupCount() == 2)
        {
            // Assigned only when the whole url matches DATE_REG; otherwise both stay null and the
            // check below throws.
            mDateReplace = matcher.group(1);
            mDateFormat = matcher.group(2);
        }

        if (StringUtil.isBlankSpace(mDateFormat) || StringUtil.isBlankSpace(mDateReplace))
        {
            throw new IllegalArgumentException("Error feed url.");
        }
        // Reuses a calendar kept in custom data if there is one; otherwise starts from the current
        // date and stores that calendar there.
        Calendar currCalendar = customData.getCurrCalendar();
        if (currCalendar != null)
        {
            mCalendar = currCalendar;
        }
        else
        {
            mCalendar = DateUtil.getCurrCalendar();
            customData.setCurrCalendar(mCalendar);
        }
        // Taken once, so refreshable compares cards against the day the activity was created.
        mTodayCalendar = DateUtil.getCurrCalendar();
    }

    private void initComponents()
    {
        mDateChooserCBtn = findViewById(R.id.DateChooserCBtn);
        mDateChooserTxt = findViewById(R.id.DateChooserTxt);
        mDateChooserLBtn = findViewById(R.id.DateChooserLBtn);
        mDateChooserRBtn = findViewById(R.id.DateChooserRBtn);

        mGallery = new ThreeCardsGallery(this, new GalleryAdapter(), new DecelerateInterpolator());
        // Limited scrolling is turned on for this gallery.
        mGallery.setLimitScrolling(true);

        LinearLayout container = findViewById(R.id.Gallery_Container);
        container.addView(mGallery);

        // One listener for all three buttons; it tells them apart by identity.
        DateChooserListener listener = new DateChooserListener();
        mDateChooserLBtn.setOnClickListener(listener);
        mDateChooserRBtn.setOnClickListener(listener);
        mDateChooserCBtn.setOnClickListener(listener);

        // Shows the starting date before any swipe or pick.
        refreshCalendar();
    }

    private void refreshCalendar()
    {
        if (mDateChooserTxt != null)
        {
            // mDateChooserTxt is only null before initComponents has run.
            mDateChooserTxt.setText(DateUtil.format(mCalendar.getTime(), DATE_FORMAT));
        }
    }

    private void updateVolume()
    {
        if (mSupportAudio && mAudioView != null)
        {
            mAudioView.updateVolume();
        }
    }

    /**
     * Same as in AudioListActivity: null for a blank url or a row without a player container,
     * otherwise a handler that shows the upgrade dialog.
     */
    private View.OnClickListener getAudioButtonClickListener(View baseView, String url)
    {
        View.OnClickListener listener;
        if (StringUtil.isBlankSpace(url))
        {
            listener = null;
        }
        else
        {
            ViewGroup layout = getAudioPlayerContainer(baseView);
            listener = layout == null ? null : new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showUpgradeDialog();
                }
            };
        }
        return listener;
    }

    private void showAudioIfPlaying(View baseView, String url)
    {
        // Unlike AudioListActivity there is no once-per-load flag, so each row built for a playing
        // url takes the single player in turn, and the last one built keeps it.
        if (AudioService.isPlaying(url))
        {
            ViewGroup parent = getAudioPlayerContainer(baseView);
            if (parent != null)
            {
                AudioView audioView = getAudioView(parent);
                audioView.setAudioPath(url);
                audioView.play(true);

                // The shared player may still be inside another row; that earlier container is
                // emptied completely before the player is added to this one.
                ViewGroup originalParent = (ViewGroup) audioView.getParent();
                if (originalParent != null)
                {
                    originalParent.removeAllViews();
                }
                parent.addView(audioView);
                parent.setVisibility(View.VISIBLE);

                updateVolume();
            }
        }
    }

    /**
     * Returns the row's AudioPlayerContainer only when it exists and is a ViewGroup, otherwise
     * null.
     */
    private ViewGroup getAudioPlayerContainer(View baseView)
    {
        if (baseView != null)
        {
            View view = baseView.findViewById(R.id.AudioPlayerContainer);
            if (view instanceof ViewGroup)
            {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private AudioView getAudioView(ViewGroup parent)
    {
        if (mAudioView == null)
        {
            // Turning this on lets updateVolume work even though the constant starts false.
            mSupportAudio = true;
            mAudioView = (AudioView) mLayoutInflater.inflate(R.layout.audio_player, parent, false);
            mAudioView.initialize();

            // The touch listener is only attached when the gallery already exists at the moment
            // the player is first inflated.
            if (mGallery != null)
            {
                SeekBar seekBar = mAudioView.getVolumeSeekBar();
                seekBar.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // disallow gallery to fetch mouse event;
                                mGallery.setSwallowMouseEvent(false);
                                break;
                            // Leaves the gallery in the state set by ACTION_DOWN while the thumb
                            // is dragged.
                            case MotionEvent.ACTION_MOVE:
                            
                                break;
                            default:
                                // let gallery to fetch mouse event again;
                                mGallery.setSwallowMouseEvent(true);
                                break;   
                        }
                        // Returning false leaves the touch to the SeekBar, so dragging still
                        // changes the volume.
                        return false;
                    }
                });
            }
        }
        return mAudioView;
    }

    private class DateChooserListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Left arrow moves the gallery with translate(true) and right with translate(false);
            // the date text then follows through onScreenChanged.
            if (mDateChooserLBtn == view)
            {
                mGallery.translate(true);
            }
            else if (mDateChooserRBtn == view)
            {
                mGallery.translate(false);
            }
            else if (mDateChooserCBtn == view)
            {
                showDialog(DATE_PICKER_DIALOG);
            }
        }
    }

    private class GalleryAdapter implements
            ThreeCardsGallery.EndlessGalleryAdapter<LinearLayout>
    {

        @Override
        public LinearLayout createView(Context context)
        {
            // Inflated without a parent; the gallery places the card itself.
            return (LinearLayout) mLayoutInflater.inflate(R.layout.base_list, null);
        }

        @Override
        public void destoryView(LinearLayout item)
        {
        }

        @Override
        public void refreshView(long key, LinearLayout item, int postion)
        {
            // Cloned so shifting a card's date never moves mCalendar. With mLastPostion 5, a card
            // at position 6 gets mCalendar plus one day and one at 4 gets minus one day.
            final Calendar currCalendar = (Calendar) mCalendar.clone();
            currCalendar.add(Calendar.DAY_OF_MONTH, postion - mLastPostion);
            // The same key reuses its task, which is rebound below to the card's current date and
            // views.
            GameTask gameTask = mId2TaskRoster.get(key);
            if (gameTask == null)
            {
                gameTask = new GameTask();
                mId2TaskRoster.put(key, gameTask);
            }
            // reset must come before refresh because the task's callbacks use the views and date
            // it stores.
            gameTask.reset(currCalendar, item);
            gameTask.refresh(refreshFrequency);
        }

        @Override
        public void onScreenChanged(long key, LinearLayout item, int postion)
        {
            // Moving from position 5 to 4 subtracts one day from mCalendar and makes 4 the new
            // reference for refreshView.
            mCalendar.add(Calendar.DAY_OF_MONTH, postion - mLastPostion);
            mLastPostion = postion;

            refreshCalendar();
        }
    }

    /**
     * Loads one day's schedule for one card and shows a spinner, an error message or the game rows
     * in that card's views.
     */
    private class GameTask extends Task<CollegeSchedule>
    {

        private Calendar    mCurrCalendar;

        private View        mLoadingPanel;

        private ProgressBar mLoadingBar;

        private TextView    mLoadingText;

        private ScrollView  mMainScroll;

        private LinearLayout mMainContent;

        /**
         * Rebinds the task to a card; the lookups expect the ids found in the base_list layout.
         */
        public void reset(Calendar currCalendar, View item)
        {
            mCurrCalendar = currCalendar;
            mLoadingPanel = item.findViewById(R.id.LoadingPanel);
            mLoadingBar = item.findViewById(R.id.LoadingBar);
            mLoadingText = item.findViewById(R.id.LoadingInfoText);
            mMainScroll = item.findViewById(R.id.MainScroll);
            mMainContent = item.findViewById(R.id.MainContent);
        }

        @Override
        protected boolean onPreExecute(boolean isAutoRefresh)
        {
            // Only a load that is not an auto refresh hides old content and shows the spinner; an
            // auto refresh keeps the current rows visible.
            if (!isAutoRefresh)
            {
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.GONE);
                mMainScroll.setVisibility(View.GONE);
                mMainContent.setVisibility(View.GONE);

                // Scrolls to the top and clears rows so a new day does not start mid-list with the
                // previous day's games.
                mMainScroll.scrollTo(0, 0);
                mMainContent.removeAllViews();
            }
            return true;
        }

        @Override
        protected CollegeSchedule doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // The placeholder is replaced by the card's date in the feed's own pattern; with
            // "@{yyyyMMdd}" the date is written as year, month and day digits.
            return mGalleryParser.parse(feedUrl.replace(mDateReplace,
                    DateUtil.format(mCurrCalendar.getTime(), mDateFormat)));
        }

        @Override
        protected void onError(TaskError error, boolean isAutoRefresh)
        {
            if (!isAutoRefresh)
            {
                String errorText = null;
                // Only DATA_NOT_FOUND uses noDataMessage; every other error, or a null
                // noDataMessage, shows the connection error string.
                if (TaskError.DATA_NOT_FOUND == error)
                {
                    errorText = noDataMessage;
                }

                if (errorText == null)
                {
                    errorText = getString(R.string.CONNECTION_ERROR);
                }

                // Failures during an auto refresh leave whatever is shown untouched.
                mMainScroll.setVisibility(View.GONE);
                mMainContent.setVisibility(View.GONE);
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setText(errorText);
            }
        }

        @Override
        protected void onPostExecute(CollegeSchedule schedule, boolean isAutoRefresh)
        {
            // Visibility switches only on a first load, but the rows below are rebuilt on every
            // success, auto refresh included.
            if (!isAutoRefresh)
            {
                mMainScroll.setVisibility(View.VISIBLE);
                mMainContent.setVisibility(View.VISIBLE);
                mLoadingPanel.setVisibility(View.GONE);
            }
            mMainContent.removeAllViews();
            List<CollegeGame> games = schedule.getList();
            for (CollegeGame game : games)
            {
                mMainContent.addView(createItem(game));
            }
        }

        @Override
        protected boolean refreshable(CollegeSchedule schedule, TaskError error)
        {
            // Missing or unparsable data stops further refreshes.
            if (TaskError.DATA_NOT_FOUND == error || TaskError.DATA_PARSE_ERROR == error)
            {
                return false;
            }
            else if (mTodayCalendar.get(Calendar.DAY_OF_YEAR) != mCurrCalendar
                    .get(Calendar.DAY_OF_YEAR)
                    || mTodayCalendar.get(Calendar.YEAR) != mCurrCalendar.get(Calendar.YEAR))
            {
                // A card whose day or year differs from the day the activity started is not
                // refreshed again; only today's card keeps refreshing.
                return false;
            }
            else
            {
                return true;
            }
        }

        /**
         * Inflates one game row and fills it through the shared GameBuilder; it is called once per
         * game in onPostExecute.
         */
        private View createItem(CollegeGame game)
        {
            // When the config value "isConf" parses as true, rows use score_item regardless of
            // itemLayout, and so does the builder if it is created on this call.
            if (Boolean.parseBoolean(getConfigManager().getValue("isConf")))
            {
                mItemResource = R.layout.score_item;
            }

            View item = mLayoutInflater.inflate(mItemResource, mMainContent, false);

            // The builder is set up once with its time format, pages and display flags; later rows
            // only change game, view, image and listeners.
            if (mGameBuilder == null)
            {
                mGameBuilder = new GameBuilder(GalleriedGameActivity.this, mItemResource);
                mGameBuilder.setTimeFormat("h:mm aa");
                mGameBuilder.setTbaDateFormat(null);
                mGameBuilder.setContentPage(contentPageId);
                mGameBuilder.setStatsPage(statsPageId);
                mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE
                        | GameBuilder.DIS_TIME | GameBuilder.DIS_SPORT_IMG
                        | GameBuilder.DIS_LIVE_INDICATOR | GameBuilder.DIS_WIN_LOSS);
            }

            // Falls back to the default sport drawable when the game's sport id has no entry in
            // the map.
            Integer sportRes = mSportId2ImageRes.get(game.getSportId());
            if (sportRes == null)
            {
                sportRes = R.drawable.sport_normal_sel_none;
            }
            mGameBuilder.setGame(game);
            mGameBuilder.setView(item);
            mGameBuilder.setSportImage(sportRes);

            // A null listener is passed when the game has no publish point or the row has no
            // player container.
            mGameBuilder.setAudioListener(getAudioButtonClickListener(item,
                    game.getPublishPoint()));

            // The content url is set only for games with a content id, filled into the config's
            // article detail template as "articleId".
            String articleId = game.getContentId();
            if (!StringUtil.isBlankSpace(articleId))
            {
                mGameBuilder.setContentUrl(getConfigManager().getValue("articleDetailFeedUrl",
                        getPageId(), new String[][] { { "articleId", game.getContentId() } }));
            }
            // refresh runs after every setter so the row shows this game's values.
            mGameBuilder.refresh();

            // Done after the builder fills the row, so a playing stream moves the player into this
            // freshly built row.
            showAudioIfPlaying(item, game.getPublishPoint());

            return item;
        }
    }
}
