/*
 * Shows one game's statistics in three tabs: game stats, per-player team stats and play-by-play.
 * Required intent extras supply a stats id, side and live flags and team names. The stats id is
 * put into three feed URLs taken from configuration. A radio group makes one tab's holder visible
 * and creates that tab's task on first use. Each task parses its own feed in the background and
 * rebuilds its views when the result arrives. Every task reports itself refreshable only while the
 * game is flagged live.
 */
package com.garlavo.android.collegesports.activity.components;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.DynamicData;
import com.garlavo.android.collegesports.bean.GameStats;
import com.garlavo.android.collegesports.bean.GameSummary;
import com.garlavo.android.collegesports.bean.PeriodPlay;
import com.garlavo.android.collegesports.bean.Play;
import com.garlavo.android.collegesports.bean.PlayByPlay;
import com.garlavo.android.collegesports.bean.TeamStats;
import com.garlavo.android.collegesports.builders.ScoreBuilder;
import com.garlavo.android.collegesports.parser.GameStatsParser;
import com.garlavo.android.collegesports.parser.PlayByPlayParser;
import com.garlavo.android.collegesports.parser.TeamStatsParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.config.ConfigManager;

import java.util.Map;

public class StatsActivity extends BaseActivity
{
	/**
	 * 60 * 1000 = 60000, the starting value of refreshFrequency, which is passed to each task's
	 * refresh call.
	 */
	public static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000;
			
    private String mStatsId;    
    /**
     * Tells which side the viewed team plays on; it decides whether the opponent's name goes in
     * the away column or the home column.
     */
    private boolean mIsHome;
    private boolean mIsLive;
    private String mAgainstTeam;
    private String mAwayTeam;
    private String mHomeTeam;
    
    /**
     * Built once in initVariables from configuration with mStatsId put in, then read by the
     * matching task's doInBackground.
     */
    private String mGameStatsFeedUrl;
    private String mTeamStatsFeedUrl;
    private String mPlaybyplayFeedUrl;

    private RadioGroup mStatsRadioGroup;
    private LinearLayout mGameStatsHolder;
    private LinearLayout mTeamStatsHolder;
    private LinearLayout mPlayByPlayHolder;
    
    private TextView mGameAwayTeamNameTxt;
    private TextView mGameHomeTeamNameTxt;
    private TextView mTeamAwayTeamNameTxt;
    private TextView mTeamHomeTeamNameTxt;

	/**
	 * Each task is created lazily the first time its tab is selected and then kept, so its
	 * needReload flag lasts across tab switches.
	 */
	private GameStatsTask mGameStatsTask;
	private PlaybyplayTask mPlaybyplayTask;
	private TeamStatsTask mTeamStatsTask;	
	private ScoreBuilder mScoreBuilder;
	/**
	 * Starts at DEFAULT_REFRESH_FREQUENCY and is not changed anywhere else in this class.
	 */
	private long refreshFrequency = DEFAULT_REFRESH_FREQUENCY;
	
	@Override
	protected void readExtras(Bundle savedState, Bundle extras)
	{
		// Each of the six extras must be present, or an IllegalArgumentException stops the
		// activity. containsKey only checks that the key exists, so a key mapped to null still
		// passes. The two flags arrive as strings and are converted with ParseUtil.parseBoolean.
		super.readExtras(savedState, extras);
		String key = Extras.key(CONSTANT.K.GAME_STATS.STATS_ID);
		if(extras.containsKey(key))
			mStatsId = extras.getString(key);
		else
			throw new IllegalArgumentException(key + " is empty.");
		key = Extras.key(CONSTANT.K.GAME_STATS.IS_HOME_STR);
		if(extras.containsKey(key))
			mIsHome = ParseUtil.parseBoolean(extras.getString(key));
		else
			throw new IllegalArgumentException(key + " is empty.");
		key = Extras.key(CONSTANT.K.GAME_STATS.IS_LIVE_STR);
		if(extras.containsKey(key))
			mIsLive = ParseUtil.parseBoolean(extras.getString(key));
		else
			throw new IllegalArgumentException(key + " is empty.");
		key = Extras.key(CONSTANT.K.GAME_STATS.AGAINST_TEAM_NAME);
		if(extras.containsKey(key))
			mAgainstTeam = extras.getString(key);
		else
			throw new IllegalArgumentException(key + " is empty.");
		key = Extras.key(CONSTANT.K.GAME_STATS.AWAY_TEAM);
		if(extras.containsKey(key))
			mAwayTeam = extras.getString(key);
		else
			throw new IllegalArgumentException(key + " is empty.");
		key = Extras.key(CONSTANT.K.GAME_STATS.HOME_TEAM);
		if(extras.containsKey(key))
			mHomeTeam = extras.getString(key);
		else
			throw new IllegalArgumentException(key + " is empty.");
	}	
	
	@Override
	protected void onCreate()
	{
		// The layout must be set before initComponents looks up views. initVariables must run
		// before any task is created, because the tasks read the feed URLs it sets.
		setContentView(R.layout.stats);
		initVariables();
		initComponents();
	}
	
	private void initVariables()
	{
		ConfigManager configManager = getConfigManager();
		String pageId = getPageId();
		// A single name/value pair, "gameStatsId" with mStatsId, is passed to each getValue call
		// to fill in that feed's URL for this page.
		String[] statsId = new String[]{"gameStatsId", mStatsId};
		mGameStatsFeedUrl = configManager.getValue("gameStatsFeedUrl", pageId, new String[][]{statsId});
		mTeamStatsFeedUrl = configManager.getValue("teamStatsFeedUrl", pageId, new String[][]{statsId});
		mPlaybyplayFeedUrl = configManager.getValue("playbyplayFeedUrl", pageId, new String[][]{statsId});
	}	
		
	private void initComponents()
	{
		mStatsRadioGroup = findViewById(R.id.statsRadioGroup);
		mGameStatsHolder = findViewById(R.id.gameStatsHolder);
		mTeamStatsHolder = findViewById(R.id.teamStatsHolder);
		mPlayByPlayHolder = findViewById(R.id.playByPlayHolder);

		mGameAwayTeamNameTxt = findViewById(R.id.gameAwayTeamName);
		mGameHomeTeamNameTxt = findViewById(R.id.gameHomeTeamName);
		mTeamAwayTeamNameTxt = findViewById(R.id.teamAwayTeamName);
		mTeamHomeTeamNameTxt = findViewById(R.id.teamHomeTeamName);
		// Both names stay empty when mAgainstTeam is all blank and the isConf setting is not true.
		String awayTeamName = "";
		String homeTeamName = "";
		if(!StringUtil.isAllBlankSpace(mAgainstTeam))
		{
			// When the viewed team is at home, the opponent takes the away column and the generic
			// TEAM string takes the home column. When it is away, the two swap.
			if(mIsHome)
				awayTeamName = mAgainstTeam;
			else
				awayTeamName = getString(R.string.TEAM);
			if(mIsHome)
				homeTeamName = getString(R.string.TEAM);
			else
				homeTeamName = mAgainstTeam;
		}
		
		// With isConf true, the explicit away and home extras replace the names chosen above. A
		// null extra becomes an empty name.
		boolean isConf = Boolean.parseBoolean(getConfigManager().getValue("isConf"));
		if (isConf)
		{
			if(mAwayTeam != null){
				awayTeamName = "" + Html.fromHtml(mAwayTeam);
			}
			else {
				awayTeamName = "";				
			}
			
			if(mHomeTeam != null){
				homeTeamName = "" + Html.fromHtml(mHomeTeam);
			}
			else {
				homeTeamName = "";				
			}
		}
		// The names are turned from HTML into plain text through string concatenation. In isConf
		// mode the extras pass through Html.fromHtml twice.
		awayTeamName = "" + Html.fromHtml(awayTeamName);
		homeTeamName = "" + Html.fromHtml(homeTeamName);
		mGameAwayTeamNameTxt.setText(awayTeamName);
		mGameHomeTeamNameTxt.setText(homeTeamName);
		mTeamAwayTeamNameTxt.setText(awayTeamName);
		mTeamHomeTeamNameTxt.setText(homeTeamName);
		
		mStatsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch(checkedId)
				{
					case R.id.gameStatsButton:
						mGameStatsHolder.setVisibility(View.VISIBLE);
						mTeamStatsHolder.setVisibility(View.GONE);
						mPlayByPlayHolder.setVisibility(View.GONE);
						// After a first successful start needReload stays false, so returning to
						// the tab shows the existing views without reloading. A failed first load
						// sets it back to true, so selecting the tab again retries.
						if(mGameStatsTask == null)
							mGameStatsTask = new GameStatsTask();
						if(mGameStatsTask.needReload)
							mGameStatsTask.refresh(refreshFrequency);
						break;
					case R.id.teamStatsButton:
						mGameStatsHolder.setVisibility(View.GONE);
						mTeamStatsHolder.setVisibility(View.VISIBLE);
						mPlayByPlayHolder.setVisibility(View.GONE);
						if(mTeamStatsTask == null)
							mTeamStatsTask = new TeamStatsTask();
						if(mTeamStatsTask.needReload)
							mTeamStatsTask.refresh(refreshFrequency);
						break;
					case R.id.pbpButton:
						mGameStatsHolder.setVisibility(View.GONE);
						mTeamStatsHolder.setVisibility(View.GONE);
						mPlayByPlayHolder.setVisibility(View.VISIBLE);
						if(mPlaybyplayTask == null)
							mPlaybyplayTask = new PlaybyplayTask();
						if(mPlaybyplayTask.needReload)
							mPlaybyplayTask.refresh(refreshFrequency);
						break;
					default:
						break;
				}
			}
		});
		// The listener is attached first, so a change of selection made here goes through it and
		// starts the first game-stats load.
		mStatsRadioGroup.check(R.id.gameStatsButton);
	}
	
	private class GameStatsTask extends Task<GameStats>
	{
		/**
		 * Cleared when a non-refresh run starts and set again when a non-refresh run fails. The
		 * activity's tab listener reads it to decide whether to call refresh.
		 */
		public boolean needReload = true;
		private final View mMainContent;
		private final TextView mUpdateInfo;
		private final LinearLayout mAwayScore;
		private final LinearLayout mHomeScore;
		private final LinearLayout mGameStatsContent;
		private final LoadingHolder mLoadingHolder;		
		
		public GameStatsTask()
		{
			mMainContent = mGameStatsHolder.findViewById(R.id.gameStatsMainContent);
			mUpdateInfo = mGameStatsHolder.findViewById(R.id.updateInfo);
			mAwayScore = mGameStatsHolder.findViewById(R.id.awayScore);
			mHomeScore = mGameStatsHolder.findViewById(R.id.homeScore);
			mGameStatsContent = mGameStatsHolder.findViewById(R.id.gameStatsContent);
			mLoadingHolder = new LoadingHolder(mGameStatsHolder);
		}
	
		@Override
		protected boolean onPreExecute(boolean refresh)
		{
			// A refresh run leaves the current content on screen. Only the first load shows the
			// loading indicator and hides the content.
			if(!refresh)
			{
				needReload = false;
				mLoadingHolder.showLoading();
				mMainContent.setVisibility(View.GONE);
			}
			return true;
		}

		@Override
		protected GameStats doInBackground() throws NotFoundException, ConnectionException, ParserException
		{
			return GameStatsParser.parse(mGameStatsFeedUrl);
		}
	
		@Override
		protected void onError(TaskError details, boolean refresh)
		{
			// Errors during a refresh are ignored, so the last good data stays visible. A
			// first-load failure shows either a connection message or a no-stats message.
			if(!refresh)
			{
				needReload = true;
				if(details == TaskError.CONNECTION_ERROR)
					mLoadingHolder.showError(getString(R.string.CONNECTION_ERROR));
				else
					mLoadingHolder.showError(getString(R.string.STATS_NO_GAME_STATS));
				mMainContent.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onPostExecute(GameStats result, boolean refresh)
		{
			// Element 0 of the summary array is the score line. Elements 1 onward are stat rows
			// with away value, property name and home value. An empty or missing array is treated
			// as a parse error; onError then hides the content again on a first load.
			mLoadingHolder.hide();
			mMainContent.setVisibility(View.VISIBLE);
	
			GameSummary[] summaryArray = result.getSummary();
			if(summaryArray == null || summaryArray.length == 0)
			{
				this.onError(TaskError.DATA_PARSE_ERROR, refresh);
				return;
			}
			
			GameSummary summary = summaryArray[0];
			if(summary != null)
			{
				if(mScoreBuilder == null)
					mScoreBuilder = new ScoreBuilder(StatsActivity.this);
				mScoreBuilder.showScore(summary.getAway(), mAwayScore);
				mScoreBuilder.showScore(summary.getHome(), mHomeScore);
			}
			// Builds the status line from the last-updated label, then the period and index when
			// they are not blank. For example, period "2nd" and index "10:32" give the label
			// followed by " 2nd 10:32".
			mUpdateInfo.setText(R.string.STATS_LAST_UPDATED);
			mUpdateInfo.append(" ");
			String period = result.getPeriod();
			if(!StringUtil.isBlankSpace(period))
			{
				mUpdateInfo.append(period);
				mUpdateInfo.append(" ");
			}
			String index = result.getIndex();
			if(!StringUtil.isBlankSpace(index))
				mUpdateInfo.append(index);
			
			// Old rows are removed first, so a refresh replaces the list instead of appending to
			// it. A separator goes before each row.
			mGameStatsContent.removeAllViews();
			for(int i = 1; i < summaryArray.length; i++)
			{
				View gameStats = mLayoutInflater.inflate(R.layout.game_stats_item, mGameStatsContent, false);
				TextView awayTeamStatsValue = gameStats.findViewById(R.id.awayValue);
				TextView statsItemName = gameStats.findViewById(R.id.itemName);
				TextView homeTeamStatsValue = gameStats.findViewById(R.id.homeValue);
				GameSummary statSummary = summaryArray[i];
				awayTeamStatsValue.setText(statSummary.getAway());
				statsItemName.setText(statSummary.getProperty());
				homeTeamStatsValue.setText(statSummary.getHome());
				mGameStatsContent.addView(createSeparator());
				mGameStatsContent.addView(gameStats);
			}
		}
	
		@Override
		protected boolean refreshable(GameStats result, TaskError error)
		{
			// The result and error are ignored; only the live flag passed in the extras decides.
			return mIsLive;
		}
	}
	
	private class TeamStatsTask extends Task<TeamStats>
	{
		/**
		 * Text size and padding for generated table cells. The padding is in density-independent
		 * units and is converted to pixels in initPadding.
		 */
		private static final float TEXT_SIZE = 12f;
		private static final float PADDING_H = 2f;
		private static final float PADDING_V = 0f;

		public boolean needReload = true;
		private final View mMainContent;
		private final RadioGroup mTeamStatsRadioGroup;
		private final ScrollView mTeamStatsScroll;
		private final LinearLayout mTeamStatsAwayHolder;
		private final LinearLayout mTeamStatsHomeHolder;
		private final LoadingHolder mLoadingHolder;
		
		private int mHPad;
		private int mVPad;
		
		public TeamStatsTask()
		{
			mMainContent = mTeamStatsHolder.findViewById(R.id.teamStatsMainContent);
			mTeamStatsRadioGroup = mTeamStatsHolder.findViewById(R.id.teamStatsRadioGroup);
			mTeamStatsScroll = mTeamStatsHolder.findViewById(R.id.teamStatsScroll);
			mTeamStatsAwayHolder = mTeamStatsHolder.findViewById(R.id.teamStatsAwayHolder);
			mTeamStatsHomeHolder = mTeamStatsHolder.findViewById(R.id.teamStatsHomeHolder);
			mLoadingHolder = new LoadingHolder(mTeamStatsHolder);

			initPadding();
			initRadioGroup();
		}
		
		private void initPadding()
		{
			float density = StatsActivity.this.getResources().getDisplayMetrics().density;
			// Scales by display density and rounds. At density 2.0 the horizontal padding is 4 px
			// and the vertical padding 0 px.
			mHPad = Math.round(PADDING_H * density);
			mVPad = Math.round(PADDING_V * density);
		}
	
		private void initRadioGroup()
		{
			mTeamStatsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// Each switch between the away and home tables scrolls back to the top, then
					// shows the selected team's holder and hides the other.
					mTeamStatsScroll.smoothScrollTo(0, 0);
					switch(checkedId)
					{
						case R.id.awayTeamButton:
							mTeamStatsAwayHolder.setVisibility(View.VISIBLE);
							mTeamStatsHomeHolder.setVisibility(View.GONE);
							break;
						case R.id.homeTeamButton:
							mTeamStatsAwayHolder.setVisibility(View.GONE);
							mTeamStatsHomeHolder.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
				}
			});
			mTeamStatsRadioGroup.check(R.id.awayTeamButton);		
		}
		
		@Override
		protected boolean onPreExecute(boolean refresh)
		{
			if(!refresh)
			{
				needReload = false;
				mLoadingHolder.showLoading();
				mMainContent.setVisibility(View.GONE);
			}
			return true;
		}
	
		@Override
		protected TeamStats doInBackground() throws NotFoundException, ConnectionException, ParserException
		{
			return TeamStatsParser.parse(mTeamStatsFeedUrl);
		}
	
		@Override
		protected void onError(TaskError details, boolean refresh)
		{
			if(!refresh)
			{
				needReload = true;
				if(details == TaskError.CONNECTION_ERROR)
					mLoadingHolder.showError(getString(R.string.CONNECTION_ERROR));
				else
					mLoadingHolder.showError(getString(R.string.STATS_NO_TEAM_STATS));
				mMainContent.setVisibility(View.GONE);
			}
		}
	
		@Override
		protected void onPostExecute(TeamStats result, boolean refresh)
		{
			// The away and home holders are both rebuilt on every result. An empty or null map
			// just leaves that holder cleared.
			mLoadingHolder.hide();
			mMainContent.setVisibility(View.VISIBLE);
			initTeamStats(result.getAwayTeamPlayer(), mTeamStatsAwayHolder);
			initTeamStats(result.getHomeTeamPlayer(), mTeamStatsHomeHolder);
		}
	
		@Override
		protected boolean refreshable(TeamStats result, TaskError error)
		{
			return mIsLive;
		}
		
		/**
		 * Builds one titled table for each map key, in the map's key order. The key, uppercased,
		 * is the table name.
		 */
		private void initTeamStats(Map<String, DynamicData> dataMap, LinearLayout teamHolder)
		{
			teamHolder.removeAllViews();
			if(dataMap == null || dataMap.isEmpty())
				return;
			
			for(String key : dataMap.keySet())
			{
				View teamStats = mLayoutInflater.inflate(R.layout.team_stats_item, teamHolder, false);
				TextView tableName= teamStats.findViewById(R.id.tableName);
				tableName.setText(key.toUpperCase());
				
				// Initialize Table
				TableLayout table = teamStats.findViewById(R.id.tableId);
				DynamicData data = dataMap.get(key);
				int row = data.row();
				int col = data.column();
				// Reset for each table. It holds the index of the first title column whose text is
				// "name" in any case, or -1 if there is none.
				int stretchColumn = -1;
				// Row -1 is the title row. That row already exists in the inflated layout and is
				// filled in place; rows 0 to row-1 are new TableRows filled from data(i, j).
				for(int i = -1; i < row; i++)
				{
					boolean isTitleRow = i == -1;
					TableRow tableRow;
					// Initialize Row
					if(isTitleRow)
						tableRow = table.findViewById(R.id.tableTitle);
					else
						tableRow = new TableRow(StatsActivity.this);
					
					for(int j = 0; j < col; j++)
					{
						String text;
						if(isTitleRow)
							text = data.rule(j);
						else
							text = data.data(i, j);
						
						// Only the first letter of a title is uppercased; for example "name"
						// becomes "Name". Empty titles are skipped so substring cannot fail.
						if(isTitleRow && !TextUtils.isEmpty(text))
							text = text.substring(0, 1).toUpperCase() + text.substring(1);
						
						// Initialize TextView
						TextView tableTxt = new TextView(StatsActivity.this);
						TableRow.LayoutParams tableParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						int gravity = Gravity.CENTER;
						// The column is only looked for in the title row. Data rows below reuse
						// the index found there.
						if(isTitleRow && stretchColumn < 0)
							if("name".equalsIgnoreCase(text))
								stretchColumn = j;
						
						if(stretchColumn == j)
						{
							// The name column fills the leftover width with weight 1 and is
							// left-aligned. Other columns wrap their content and are centered.
							tableParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
							gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						}
						
						tableParams.gravity = Gravity.CENTER_VERTICAL;
						tableTxt.setEllipsize(TextUtils.TruncateAt.END);
						tableTxt.setPadding(mHPad, mVPad, mHPad, mVPad);
						tableTxt.setTextSize(TEXT_SIZE);
						tableTxt.setLayoutParams(tableParams);
						tableTxt.setGravity(gravity);
						tableTxt.setTypeface(Typeface.DEFAULT_BOLD);
						
						// Title cells are one line of white text. Data cells always take two lines
						// of black text, and longer text is cut off with an ellipsis at the end.
						if(isTitleRow)
						{
							tableTxt.setSingleLine();
							tableTxt.setTextColor(Color.WHITE);
						}
						else
						{
							tableTxt.setLines(2);
							tableTxt.setTextColor(Color.BLACK);
						}
						tableTxt.setText(text);
						tableRow.addView(tableTxt);
					}
					// Initialize Separator
					table.addView(createSeparator());
					// The title row is already part of the table, so only new data rows are added.
					if(!isTitleRow)
						table.addView(tableRow);
				}
				// Initialize Separator
				teamHolder.addView(createSeparator());
				teamHolder.addView(teamStats);
			}
		}
	}
	
	private class PlaybyplayTask extends Task<PlayByPlay>
	{
		public boolean needReload = true;
		private final View mMainContent;
		private final LinearLayout mPlayByPlayContent;
		private final LoadingHolder mLoadingHolder;
		
		public PlaybyplayTask()
		{
			mMainContent = mPlayByPlayHolder.findViewById(R.id.playByPlayMainContent);
			mPlayByPlayContent = mPlayByPlayHolder.findViewById(R.id.playByPlayContent);
			mLoadingHolder = new LoadingHolder(mPlayByPlayHolder);
		}
	
		@Override
		protected boolean onPreExecute(boolean refresh)
		{
			if(!refresh)
			{
				needReload = false;
				mLoadingHolder.showLoading();
				mMainContent.setVisibility(View.GONE);
			}
			return true;
		}
	
		@Override
		protected PlayByPlay doInBackground() throws NotFoundException, ConnectionException, ParserException
		{
			return PlayByPlayParser.parse(mPlaybyplayFeedUrl);
		}
	
		@Override
		protected void onError(TaskError details, boolean refresh)
		{
			if(!refresh)
			{
				needReload = true;
				if(details == TaskError.CONNECTION_ERROR)
					mLoadingHolder.showError(getString(R.string.CONNECTION_ERROR));
				else
					mLoadingHolder.showError(getString(R.string.STATS_NO_PLAY_BY_PLAY));
				mMainContent.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected boolean validate(PlayByPlay result)
		{
			// onPostExecute indexes the plays array without a null check, so this check must
			// reject results whose plays array is missing.
			return result.getPlays() != null;
		}
	
		@Override
		protected void onPostExecute(PlayByPlay result, boolean refresh)
		{
			mLoadingHolder.hide();
			mMainContent.setVisibility(View.VISIBLE);
	
			mPlayByPlayContent.removeAllViews();
			PeriodPlay[] playArray = result.getPlays();
			// Both loops run backwards, so the last period and its last play come first. For
			// example, periods [P1: a, b] and [P2: c] display as c, b, a. Each play's periods
			// array is indexed without its own null check.
			for(int i = playArray.length - 1; i >= 0; i--)
			{
				Play[] plays = playArray[i].getPlay();
				for(int j = plays.length - 1; j >= 0; j--)
				{
					Play play = plays[j];
					View playView = mLayoutInflater.inflate(R.layout.playbyplay_item, mPlayByPlayContent, false);
					String index = play.getIndex();
					// Trims the index and collapses runs of spaces. For example, " 12:30   1st "
					// becomes "12:30 1st".
					if(!StringUtil.isBlankSpace(index))
						index = index.trim().replaceAll(" +"," ");

					((TextView)playView.findViewById(R.id.index)).setText(index);
					((TextView)playView.findViewById(R.id.description)).setText(play.getDesc());
					// Plays whose vh value is "H", in any case, get a white background. Other
					// plays keep the layout's background.
					if("H".equalsIgnoreCase(play.getVh()))
						playView.setBackgroundColor(Color.WHITE);
					mPlayByPlayContent.addView(createSeparator());
					mPlayByPlayContent.addView(playView);
				}
			}
		}
	
		@Override
		protected boolean refreshable(PlayByPlay result, TaskError error)
		{
			return mIsLive;
		}
	}
	
	private View createSeparator()
	{
		// A new view is made on every call because a view can have only one parent. The result is
		// a full-width, one-pixel, light-grey line.
		View separator = new View(this);
		separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		separator.setBackgroundColor(0xFFEAEAEA);
		return separator;
	}
}
