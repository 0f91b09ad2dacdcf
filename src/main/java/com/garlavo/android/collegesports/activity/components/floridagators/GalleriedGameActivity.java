/*
 * Shows one day's games per card in a swipeable three-card gallery, and each card loads its own
 * day from a feed URL. The URL's "@{pattern}" token is replaced by that card's date. mCalendar
 * holds the date of the card on screen. Each card works out its own date from its position
 * relative to mLastPostion, and reuses one GameTask per gallery id to load the schedule and fill
 * rows through a shared GameBuilder. A single AudioView is moved into whichever row's stream is
 * playing, and an AudioService receiver keeps it in step. onCreate must run initStates before
 * initComponents, and itemLayout, parserClassName and feedUrl must already hold values by then.
 */
package com.garlavo.android.collegesports.activity.components.floridagators;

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

public class GalleriedGameActivity extends BaseActivity {

    /**
     * Adapter between ThreeCardsGallery and the day cards: each card is a base_list layout, and
     * its content is driven by a GameTask kept per gallery id.
     */
    private class GalleryAdapter implements ThreeCardsGallery.EndlessGalleryAdapter<LinearLayout> {

        @Override
        public LinearLayout createView(final Context context) {
            return (LinearLayout) mLayoutInflater.inflate(R.layout.base_list, null);
        }

        /**
         * Nothing is released here, so tasks stay in mId2TaskRoster after their view goes away.
         */
        @Override
        public void destoryView(final LinearLayout view) {
        }

        @Override
        public void refreshView(final long id, final LinearLayout view, final int postion) {
            // Cloned so the card's offset never moves mCalendar itself; for example, with
            // mLastPostion 5 and postion 6 this card shows the day after mCalendar.
            Calendar currCalendar = (Calendar) mCalendar.clone();
            currCalendar.add(Calendar.DAY_OF_MONTH, postion - mLastPostion);
            // One task per gallery id, reused across refreshes; reset rebinds it to the new date
            // and the card's child views before it loads.
            GameTask gameTask = mId2TaskRoster.get(id);
            if (gameTask == null) {
                gameTask = new GameTask();
                mId2TaskRoster.put(id, gameTask);
            }
            gameTask.reset(currCalendar, view);
            // refreshFrequency is 60 000 ms unless changed.
            gameTask.refresh(refreshFrequency);
        }

        @Override
        public void onScreenChanged(final long id, final LinearLayout view, final int postion) {
            // Shifts the centred date by the number of positions moved, e.g. from 5 to 4 goes back
            // one day; mLastPostion is then updated so later refreshView offsets are measured from
            // the new centre.
            mCalendar.add(Calendar.DAY_OF_MONTH, postion - mLastPostion);
            mLastPostion = postion;
            refreshCalendar();
        }
    }

    /**
     * The left and right arrows slide the gallery one card; the centre control opens the managed
     * date picker dialog.
     */
    private class DateChooserListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            if (mDateChooserLBtn == view) {
                mGallery.translate(true);
            } else if (mDateChooserRBtn == view) {
                mGallery.translate(false);
            } else if (mDateChooserCBtn == view) {
                showDialog(DATE_PICKER_DIALOG);
            }
        }
    }

    /**
     * Loads and shows one card's CollegeSchedule; the Task callbacks swap between the loading
     * panel, error text and game rows.
     */
    private class GameTask extends BaseActivity.Task<CollegeSchedule> {

        private LinearLayout mMainContent;

        private ScrollView mMainScroll;

        private View mLoadingPanel;

        private ProgressBar mLoadingBar;

        private TextView mLoadingText;

        private Calendar mCurrCalendar;

        /**
         * Must be called before refresh, because every callback reads these fields.
         */
        public void reset(final Calendar calendar, final View view) {
            mCurrCalendar = calendar;
            mLoadingPanel = view.findViewById(R.id.LoadingPanel);
            mLoadingBar = view.findViewById(R.id.LoadingBar);
            mLoadingText = view.findViewById(R.id.LoadingInfoText);
            mMainScroll = view.findViewById(R.id.MainScroll);
            mMainContent = view.findViewById(R.id.MainContent);
        }

        @Override
        protected boolean onPreExecute(final boolean refreshing) {
            // Only a first load clears the card and shows the spinner; a refresh leaves the
            // current rows visible while it runs.
            if (!refreshing) {
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.GONE);
                mMainScroll.setVisibility(View.GONE);
                mMainContent.setVisibility(View.GONE);
                // The card view is reused for other dates, so its scroll position and old rows are
                // reset here.
                mMainScroll.scrollTo(0, 0);
                mMainContent.removeAllViews();
            }

            return true;
        }

        @Override
        protected CollegeSchedule doInBackground() throws NotFoundException,
                ConnectionException, ParserException {

            // Swaps the whole token for the card's date; e.g. if mDateReplace is "@{yyyyMMdd}",
            // mDateFormat is "yyyyMMdd" and the date falls on the fifth of March, the token
            // becomes that date written as yyyyMMdd.
            return mGalleryParser.parse(feedUrl.replace(mDateReplace, DateUtil.format(mCurrCalendar
                    .getTime(), mDateFormat)));
        }

        @Override
        protected void onError(final TaskError error, final boolean refreshing) {
            // A failed refresh changes nothing on screen, so the last good rows stay up.
            if (!refreshing) {
                String errorText = null;
                // The custom no-data text is only used for DATA_NOT_FOUND; every other error, or a
                // missing noDataMessage, falls back to the connection error string.
                if (error == TaskError.DATA_NOT_FOUND && noDataMessage != null) {
                    errorText = noDataMessage;
                }
                if (errorText == null) {
                    errorText = getString(R.string.CONNECTION_ERROR);
                }

                mMainScroll.setVisibility(View.GONE);
                mMainContent.setVisibility(View.GONE);
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setText(errorText);
            }
        }

        @Override
        protected void onPostExecute(final CollegeSchedule result, final boolean refreshing) {
            if (!refreshing) {
                mMainScroll.setVisibility(View.VISIBLE);
                mMainContent.setVisibility(View.VISIBLE);
                mLoadingPanel.setVisibility(View.GONE);
            }

            // Rows are always rebuilt from the result, on first load and on refresh alike.
            mMainContent.removeAllViews();
            final List<CollegeGame> list = result.getList();
            for (final CollegeGame game : list) {
                mMainContent.addView(createItem(game));
            }
        }

        /**
         * Repeat loading is allowed only for today's card, and only when the last load did not
         * fail as not-found or unparsable.
         */
        @Override
        protected boolean refreshable(final CollegeSchedule result, final TaskError error) {
            if (error == TaskError.DATA_NOT_FOUND) {
                return false;
            }

            if (error == TaskError.DATA_PARSE_ERROR) {
                return false;
            }

            // Day of year and year are both compared, so the same day of year in another year
            // still fails the check.
            if (mTodayCalendar.get(Calendar.DAY_OF_YEAR) != mCurrCalendar
                    .get(Calendar.DAY_OF_YEAR)) {
                return false;
            }

            if (mTodayCalendar.get(Calendar.YEAR) != mCurrCalendar.get(Calendar.YEAR)) {
                return false;
            }

            return true;
        }

        private View createItem(final CollegeGame game) {
            // When isConf is true the layout switches to score_item, but the builder below is
            // created once, with whatever mItemResource holds at that first call.
            if (Boolean.parseBoolean(getConfigManager().getValue("isConf"))) {
                mItemResource = R.layout.score_item;
            }
            final View view = mLayoutInflater.inflate(mItemResource, mMainContent, false);
            // A single builder is created lazily and shared by all tasks; each row then sets its
            // own game and view before refresh.
            if (mGameBuilder == null) {
                mGameBuilder = new GameBuilder(GalleriedGameActivity.this, mItemResource);
                mGameBuilder.setTimeFormat("h:mm aa");
                mGameBuilder.setTbaDateFormat(null);
                mGameBuilder.setContentPage(contentPageId);
                mGameBuilder.setStatsPage(statsPageId);
                mGameBuilder.display(GameBuilder.DIS_INFORMATION | GameBuilder.DIS_SCORE
                        | GameBuilder.DIS_TIME | GameBuilder.DIS_SPORT_IMG
                        | GameBuilder.DIS_LIVE_INDICATOR | GameBuilder.DIS_WIN_LOSS);
            }

            // Keyed by the tiny sport abbreviations gathered in initStates; a sport with no entry
            // gets the default "none" drawable.
            Integer res = mSportId2ImageRes.get(game.getSportId());
            if (res == null) {
                res = R.drawable.sport_normal_sel_none;
            }

            mGameBuilder.setGame(game);
            mGameBuilder.setView(view);
            mGameBuilder.setSportImage(res);
            mGameBuilder.setAudioListener(getAudioButtonClickListener(view, game.getPublishPoint()));
            String contentId = game.getContentId();
            // The article link is only built when the game has a content id, by substituting it as
            // articleId into the configured article feed URL.
            if (!StringUtil.isBlankSpace(contentId)) {
                mGameBuilder.setContentUrl(getConfigManager().getValue("articleDetailFeedUrl",
                        getPageId(), new String[][] {
                            {
                                "articleId", game.getContentId()
                            }
                        }));
            }
            mGameBuilder.refresh();

            // If this game's stream is already playing, the shared player is moved into the newly
            // built row.
            showAudioIfPlaying(view, game.getPublishPoint());

            return view;
        }
    }

    protected long refreshFrequency = DEFAULT_REFRESH_FREQUENCY;

    private String parserClassName;

    private String itemLayout;

    private String feedUrl;

    /**
     * The full "@{...}" token found in feedUrl, which is replaced for each date.
     */
    private String mDateReplace;

    /**
     * The date pattern inside the braces of that token.
     */
    private String mDateFormat;

    private TextView mDateChooserTxt;

    private ImageView mDateChooserLBtn;

    private View mDateChooserCBtn;

    private ImageView mDateChooserRBtn;

    private int mItemResource;

    /**
     * Date of the card on screen, which the card dates are offset from.
     */
    private Calendar mCalendar;

    /**
     * Taken once in initStates and never updated, so it marks "today" as of when the screen was
     * created.
     */
    private Calendar mTodayCalendar;

    private Map<String, Integer> mSportId2ImageRes;

    private ThreeCardsGallery mGallery;

    /**
     * Gallery position that mCalendar belongs to; starts at 0.
     */
    private int mLastPostion;

    private LayoutInflater mLayoutInflater;

    private String noDataMessage;

    private IScheduleParser mGalleryParser;

    private String contentPageId;

    private String statsPageId;

    private GameBuilder mGameBuilder;

    /**
     * Needs at least one character before "@{". Group 1 captures the whole token and group 2 the
     * pattern inside it. The leading .+ is greedy, so with several tokens the last "@{" is the one
     * matched.
     */
    private static final String DATE_REG = ".+(@\\{(.+)\\}).*";

    private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000L;

    private static final String DATE_FORMAT = "MMM d, yyyy";

    private static final int DATE_PICKER_DIALOG = 1;

    private AudioView mAudioView;

    private boolean mSupportAudio;

    /**
     * Task per gallery id, used by GalleryAdapter.refreshView.
     */
    private Map<Long, GameTask> mId2TaskRoster;

    private AudioService.AudioServiceReceiver mAudioServiceReceiver;

    @Override
    public void onCreate() {
        // Sends the service's playback status to the shared AudioView when one has been created.
        mAudioServiceReceiver = new AudioService.AudioServiceReceiver() {

            @Override
            protected void onPrepared() {
                if (mAudioView != null) {
                    mAudioView.toggleBuffering(false);
                }
            }

            @Override
            protected void onBuffer(boolean buffering) {
                if (mAudioView != null) {
                    mAudioView.toggleBuffering(buffering);
                }
            }

            @Override
            protected void onError(int error) {
                if (mAudioView != null) {
                    mAudioView.stop();
                }
            }

            @Override
            protected void onCompleted() {
                if (mAudioView != null) {
                    mAudioView.stop();
                }
            }

            @Override
            protected void onVolumeChanged() {
                updateVolume();
            }
        };
        // Registered for the life of the activity and unregistered in onDestroy.
        AudioService.registerStatusReceiver(this, mAudioServiceReceiver);

        // Stays false until getAudioView first creates the player, so updateVolume does nothing
        // before then.
        mSupportAudio = false;
        mLayoutInflater = LayoutInflater.from(this);
        mId2TaskRoster = new Hashtable<Long, GameTask>();
        setContentView(R.layout.game_galleried);
        // initStates sets mCalendar and the parser, and both are needed by the gallery and the
        // date label that initComponents creates.
        initStates();
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the player's volume in line with the system volume, which may have changed while
        // the screen was paused.
        updateVolume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioServiceReceiver != null) {
            AudioService.unregisterStatusReceiver(this, mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
    }

    /**
     * Dialogs from showDialog are created once per id and then reused, so the picker's start date
     * is mCalendar as it was when the dialog was first opened.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case DATE_PICKER_DIALOG:
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(final DatePicker view, final int year, final int month,
                        final int date) {
                    // DatePicker months are zero-based, the same as Calendar.MONTH, so they are
                    // stored unchanged; mLastPostion is left as is, so the cards stay relative to
                    // the new date after the reload.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, date);
                    refreshCalendar();
                    if (mGallery != null) {
                        mGallery.refreshImmediately();
                    }
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
                    .get(Calendar.DAY_OF_MONTH));
            break;
        default:
            break;
        }
        return dialog;
    }

    private void initStates() {
        final CustomData customData = (CustomData) getCustomData();
        // The row layout is found by name from itemLayout.
        mItemResource = getLayoutResource(getPackageName(), itemLayout);
        // The parser is created by reflection from the configured class name and must implement
        // IScheduleParser.
        mGalleryParser = (IScheduleParser) ReflectUtil.getObjectByClassName(parserClassName);
        mSportId2ImageRes = new HashMap<String, Integer>();
        ArrayList<Sport> sports = customData.getSports();
        String sportAbbr;
        for (Sport sport : sports) {
            sportAbbr = sport.getTinyAbbr();
            // Both track abbreviations are stored under "track", so they share one map key and the
            // later sport's image wins.
            if(sportAbbr.equalsIgnoreCase("tracw")){
                sportAbbr=sportAbbr.replace("tracw", "track");
            }
            if(sportAbbr.equalsIgnoreCase("tracm")){
                sportAbbr=sportAbbr.replace("tracm", "track");
            }

            // The map is keyed by abbreviation and later looked up with game.getSportId(), so a
            // game's sport id must match these keys.
            mSportId2ImageRes.put(sportAbbr, sport.getImgSELNormal());

        }
        Pattern pattern = Pattern.compile(DATE_REG);
        Matcher matcher = pattern.matcher(feedUrl);
        if (matcher.matches() && matcher.groupCount() == 2) {
            mDateReplace = matcher.group(1);
            mDateFormat = matcher.group(2);
        }

        // A feed URL without a date token stops onCreate here.
        if (StringUtil.isBlankSpace(mDateFormat) || StringUtil.isBlankSpace(mDateReplace)) {
            throw new IllegalArgumentException("Error feed url.");
        }

        // A date already held in CustomData is reused; otherwise today is stored there so later
        // reads find it.
        Calendar currCalendar = customData.getCurrCalendar();
        if (currCalendar != null) {
            mCalendar = currCalendar;
        } else {
            mCalendar = DateUtil.getCurrCalendar();
            customData.setCurrCalendar(mCalendar);
        }
        mTodayCalendar = DateUtil.getCurrCalendar();
    }

    private void initComponents() {
        mDateChooserCBtn = findViewById(R.id.DateChooserCBtn);
        mDateChooserTxt = findViewById(R.id.DateChooserTxt);
        mDateChooserLBtn = findViewById(R.id.DateChooserLBtn);
        mDateChooserRBtn = findViewById(R.id.DateChooserRBtn);
        mGallery = new ThreeCardsGallery(this, new GalleryAdapter(), new DecelerateInterpolator());
        mGallery.setLimitScrolling(true);
        final LinearLayout galleryContainer = findViewById(R.id.Gallery_Container);
        galleryContainer.addView(mGallery);
        final DateChooserListener dateChooserListener = new DateChooserListener();
        mDateChooserLBtn.setOnClickListener(dateChooserListener);
        mDateChooserRBtn.setOnClickListener(dateChooserListener);
        mDateChooserCBtn.setOnClickListener(dateChooserListener);
        refreshCalendar();
    }

    /**
     * Guarded because mDateChooserTxt is only bound in initComponents.
     */
    private void refreshCalendar() {
        if (mDateChooserTxt != null) {
            mDateChooserTxt.setText(DateUtil.format(mCalendar.getTime(), DATE_FORMAT));
        }
    }

    /**
     * Lazily creates the one AudioView shared by all rows and marks audio as in use; later calls
     * return the same view whatever root is passed.
     */
    private AudioView getAudioView(final ViewGroup root) {
        if (mAudioView == null) {
            mSupportAudio = true;
            mAudioView = (AudioView) mLayoutInflater.inflate(R.layout.audio_player, root, false);
            mAudioView.initialize();

            if (mGallery != null) {
                SeekBar seekBar = mAudioView.getVolumeSeekBar();
                // Lets the volume bar be dragged inside the gallery: the gallery stops taking
                // touch events on ACTION_DOWN and takes them again on up or cancel. MOVE changes
                // nothing, and returning false leaves the SeekBar to handle the touch.
                seekBar.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        final int action = event.getAction();
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mGallery.setSwallowMouseEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            mGallery.setSwallowMouseEvent(true);
                            break;
                        }

                        return false;
                    }
                });
            }
        }
        return mAudioView;
    }

    private void updateVolume() {
        if (mSupportAudio && mAudioView != null) {
            mAudioView.updateVolume();
        }
    }

    /**
     * Returns null when the game has no audio URL or its row has no player container; otherwise
     * returns a listener that shows the upgrade dialog.
     */
    private View.OnClickListener getAudioButtonClickListener(final View baseView,
            final String audioUrl) {

        View.OnClickListener listener = null;

        if (StringUtil.isBlankSpace(audioUrl)) {
            // Nothing.
        } else {
            final ViewGroup container = getAudioPlayerContainer(baseView);
            if (container == null) {
                // Nothing.
            } else {
                listener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        showUpgradeDialog();
                    }
                };
            }
        }

        return listener;
    }

    private void showAudioIfPlaying(final View baseView, final String audioUrl) {
        if (AudioService.isPlaying(audioUrl)) {
            final ViewGroup container = getAudioPlayerContainer(baseView);
            if (container != null) {
                final AudioView audioView = getAudioView(container);
                audioView.setAudioPath(audioUrl);
                audioView.play(true);
                // The shared player may still sit in another row's container, so that container is
                // cleared before the player is added here.
                ViewGroup parent = (ViewGroup) audioView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(audioView);
                container.setVisibility(View.VISIBLE);
                updateVolume();
            }
        }
    }

    /**
     * Returns the row's AudioPlayerContainer only when it exists and is a ViewGroup; it returns
     * null otherwise, including for a null view.
     */
    private ViewGroup getAudioPlayerContainer(final View baseView) {
        if (baseView != null) {
            final View container = baseView.findViewById(R.id.AudioPlayerContainer);
            if (container instanceof ViewGroup) {
                return (ViewGroup) container;
            }
        }

        return null;
    }
}
