/*
 * Plays one media URL full screen with an Android MediaPlayer drawn on a SurfaceView, and wraps it
 * in its own control bar, seek bar, volume overlay, clock, battery text and info panel. Creating
 * the surface calls playVideo_prepare, which builds the player and calls prepareAsync. onPrepared
 * then calls playVideo, which starts playback, the seek bar thread for VOD, and an optional
 * status-posting task. Player callbacks, touches, clicks and keys all change shared flags such as
 * bPrepared, bEnd, player_status and bControlBarVisible, and public getters and setters expose
 * these flags to the helper objects that receive this activity. Work from other threads reaches
 * the views through mHandler, and the error dialog's OK button tears everything down and finishes.
 */
package garlavo.playcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import garlavo.playcontrol.manager.MyBatteryManager_Native;
import garlavo.playcontrol.manager.MyGestureDetectorListener_Native;
import garlavo.playcontrol.manager.MyTimerTask_Native;
import garlavo.playcontrol.manager.NotifiedManager;
import garlavo.playcontrol.manager.NotifiedManager_Native;
import garlavo.playcontrol.manager.PostMessageTask_Native;
import garlavo.playcontrol.thread.MyConnectionThread_Native;
import garlavo.playcontrol.thread.MyUpdateSeekBarThread_Native;
import garlavo.playcontrol.thread.MyUpdateTimeThread_Native;
import garlavo.playcontrol.util.Log;
import garlavo.playcontrol.util.Util;

/**
 * Registers itself as the surface holder callback and as the player's buffering, completion,
 * prepared and error listener, so those events arrive on the methods below.
 */
public class DefaultPlayerActivity extends Activity implements Callback, OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnErrorListener, OnVideoSizeChangedListener, OnInfoListener {

	/**
	 * The value under this key is a serializable Params; when it is present, its URL replaces the
	 * intent's data string.
	 */
	public static final String EXTRA_PARAMS_DEFAULT = "garlavo.playcontrol.params_default";
	/**
	 * Stays null unless the extra is given; it supplies the URL, the posting period and the
	 * posting switch used in playVideo.
	 */
	private Params params;

	private AlertDialog errorDialog;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder holder;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private LinearLayout controlLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout statusLayout;
	private LinearLayout systemInfoLayout;
	private SurfaceView surfaceView;
	private ScrollView scrollView;
	private TextView systemInfoTV;
	private TextView replayTV;
	private TextView currentPlayTimeTV;
	private TextView batteryTV;
	private TextView playTimeTV;
	private TextView playMaxTimeTV;
	private TextView timeTV;
	private TextView controlTV;
	private ImageView volumeIma;
	private ImageView playImaBut;
	private ImageView controlImaBut;
	private ImageView changeScaleImaBut;
	private ImageView replayIma;

	private String mediaType;
	/**
	 * Both load fields hold the latest buffering percent: getAveSpeed reads the first and
	 * getHasLoadedBytes reads the second.
	 */
	private int hasLoadPercent = 0;
	private int hasLoadPercent_All = 0;
	private String mediaMaxTimeString;
	/**
	 * Stays 0 until the first buffering report; getAveSpeed measures elapsed seconds from it.
	 */
	private long firstLoadPercent_time = 0;
	/**
	 * Counts stalls detected in onBufferingUpdate and is reset to 0 in onPrepared.
	 */
	private int bufferCount = 0;

	private Util util;

	private String applicationName;
	private String productID;
	private String siteID;
	private String serverUrl;
	private String viewID;
	private String hostName;
	
	/**
	 * Period taken from params for the status-posting task.
	 */
	private long periodTime;

	/**
	 * b4_3mode and bFullscreen together make the three-step size cycle in changeVideoSize.
	 */
	private boolean b4_3mode = false;
	private boolean bMenu = false;
	private boolean bLowPower = false;
	/**
	 * True from onCompletion until a replay, a play click or a finished seek starts the player
	 * again.
	 */
	private boolean bEnd = false;
	/**
	 * Set in onPrepared; seeking, resizing, the bitrate toasts and the control bar all require it.
	 */
	private boolean bPrepared = false;
	private boolean streamTypeIsVod = true;
	/**
	 * True while the user drags the seek bar, until the seek thread has called seekTo.
	 */
	private boolean bSeekBarIsChanging = false;
	private boolean bFullscreen = true;
	/**
	 * Cleared by destoryPlayer and exposed through getThread.
	 */
	private boolean bThread = true;
	private boolean bControlBarVisible = false;
	private boolean bSystemInfo = false;

	/**
	 * Holds one of the values 1, 2 or 4 below, or 0 before the first prepare.
	 */
	private int player_status = 0;
	private static final int player_status_playing = 1;
	private static final int player_status_pause = 2;
	private static final int player_status_buffering = 4;

	private static final int windowsMode_normal = 0;
	private static final int windowsMode_fullscreen = 1;
	private int windowsMode = windowsMode_fullscreen;

	/**
	 * Time of the last changeVolume call, exposed through getVolumeTime.
	 */
	private long volumeTime;

	private MyBatteryManager_Native batteryManager;
	private NotifiedManager_Native notifiedManager;

	private MyUpdateSeekBarThread_Native updateSeekBar;
	private MyUpdateTimeThread_Native updateTime;
	private MyConnectionThread_Native connectionThread;
	private MyTimerTask_Native myTimerTask;

	private PostMessageTask_Native postMessageTask;

	private MyGestureDetectorListener_Native myListener;
	private GestureDetector gestureDetector;

	private AudioManager audioManager;
	private int mediaVolume;
	private int mediaMaxVolume;
	private Toast toast;
	/**
	 * Screen pixel size, filled by getDisplayMetrics in onCreate and used for the 4:3, full-screen
	 * and info-panel sizes.
	 */
	private int phoneHeight;
	private int phoneWidth;
	/**
	 * Set from outside through setMediaSize and used as the byte total in getHasLoadedBytes and
	 * getAveSpeed.
	 */
	private int mediaSize;

	/**
	 * The spinner watch gets 90 s and the control-bar hide watch gets 5 s, both in milliseconds.
	 */
	private static final long progressBarOutTime = 90000;
	private static final long hideControlBarTime = 5000;
	private String urlString = "";

	/**
	 * preparedTime is the milliseconds from applyTime to onPrepared; mediaMaxTime is the duration
	 * in whole seconds.
	 */
	private long preparedTime;
	private int mediaMaxTime;
	private long applyTime;

	private int streamType = 1;
	/**
	 * Last control-bar animation; mviewListner ignores taps while it runs.
	 */
	private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are set before setContentView, because
		// requestWindowFeature has to be called before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.mediaplayer);
		// findView must run first, because surfaceView and batteryTV are read from fields it
		// fills.
		findView();
		getDisplayMetrics();
		loadUrl();
		holder = surfaceView.getHolder();
		// With this callback registered, player creation waits until surfaceCreated, when a
		// surface exists to draw on.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGB_565);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The connection thread is started only for non-file URLs.
		if (!URLUtil.isFileUrl(urlString)) {
			connectionThread = new MyConnectionThread_Native(this, urlString);
			connectionThread.start();
		}
		util = new Util();
		notifiedManager = new NotifiedManager_Native(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		myListener = new MyGestureDetectorListener_Native(this);
		gestureDetector = new GestureDetector(myListener);
		batteryManager = new MyBatteryManager_Native(this, mHandler, batteryTV);
		// The receiver registered here is unregistered in onDestroy.
		batteryManager.registerReceiver();
		// Created last; most listener code checks it for null before use.
		myTimerTask = new MyTimerTask_Native(this);
	}

	/**
	 * Binds every view and wires listeners: mviewListner on the layouts and surface,
	 * mbuttonlistener on the buttons, and touch events on the surface to the gesture detector; it
	 * always returns true.
	 */
	private boolean findView() {
		playImaBut = findViewById(R.id.playimagebut);
		controlImaBut = findViewById(R.id.controlimagebut);
		changeScaleImaBut = findViewById(R.id.changescaleimagebut);
		volumeIma = findViewById(R.id.volume);
		replayIma = findViewById(R.id.replayiamgeview);
		replayTV = findViewById(R.id.replaytextview);
		surfaceView = findViewById(R.id.surfaceview);
		timeTV = findViewById(R.id.timetextview);
		batteryTV = findViewById(R.id.battarytextview);
		playTimeTV = findViewById(R.id.currentTime_Media);
		playMaxTimeTV = findViewById(R.id.maxTime_Media);
		controlTV = findViewById(R.id.controltextview);
		seekBar = findViewById(R.id.seekbar);
		systemInfoTV = findViewById(R.id.systeminfotextview);
		controlLayout = findViewById(R.id.linearlayout_control);
		statusLayout = findViewById(R.id.statusLayout);
		currentPlayTimeTV = findViewById(R.id.currentplaytimetextview);
		systemInfoLayout = findViewById(R.id.systeminfolayout);
		scrollView = findViewById(R.id.systeminfoscrollview);
		progressBar = findViewById(R.id.progressbar);
		mainLayout = findViewById(R.id.relativelayout);
		mainLayout.setOnClickListener(mviewListner);
		replayIma.setOnClickListener(mbuttonlistener);
		controlTV.setOnClickListener(mbuttonlistener);
		seekBar.setOnSeekBarChangeListener(mseekListener);
		controlLayout.setClickable(true);
		controlLayout.setOnClickListener(mviewListner);
		playImaBut.setOnClickListener(mbuttonlistener);
		controlImaBut.setOnClickListener(mbuttonlistener);
		changeScaleImaBut.setOnClickListener(mbuttonlistener);
		surfaceView.setOnClickListener(mviewListner);
		surfaceView.setLongClickable(true);
		surfaceView.setOnTouchListener(mOnTouchListener);
		return true;
	}

	/**
	 * Only logs; size changes are not applied to the player.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("  surfaceChanged called  " + String.valueOf(width) + " " + String.valueOf(height));
	}

	/**
	 * A new player is prepared each time the surface is created, and surfaceDestroyed releases it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("  surfaceCreated called  ");
		playVideo_prepare();
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The loaded percent and the time of the first report feed getHasLoadedBytes and
		// getAveSpeed.
		if (firstLoadPercent_time == 0) {
			firstLoadPercent_time = System.currentTimeMillis();
		}
		hasLoadPercent = percent;
		hasLoadPercent_All = percent;
		// Before prepare only the percent and the first-report time are recorded.
		if (bPrepared) {
			final int currentPlayPercent;
			// A zero duration is checked so the percent below never divides by zero.
			if (mp.getDuration() == 0) {
				currentPlayPercent = 0;
			} else {
				// Play position as a percent of duration, e.g. 30000 ms of 120000 ms gives 25.
				currentPlayPercent = mp.getCurrentPosition() * 100 / mp.getDuration();
			}
			// A status of playing while the player is stopped and not at its end counts as a
			// stall: bufferCount rises, the spinner shows and the 90 s spinner watch restarts.
			if ((player_status == player_status_playing) && (!mMediaPlayer.isPlaying())
					&& (!bEnd)) {
				bufferCount = bufferCount + 1;
				setPlayerState( player_status_buffering);
				progressBar.setVisibility(View.VISIBLE);
				if (myTimerTask != null) {
					myTimerTask.cancelWatchProgressBar();
					myTimerTask.startWatchProgressBar(progressBarOutTime);
				}
				Log.w("buffer");
			}

			// Needs at least 3 points of buffer ahead of the play position: played 25% and
			// buffered 28% enter this block, buffered 27% does not.
			if ((bPrepared && (percent - currentPlayPercent) >= 3)) {
				// Enough data while the spinner is up means playback can go on, so the watch is
				// cancelled and the spinner hidden.
				if (progressBar.isShown()) {
					if (myTimerTask != null) {
						myTimerTask.cancelWatchProgressBar();
					}
					setPlayerState( player_status_playing);
					progressBar.setVisibility(View.GONE);
					Log.d("can play");
				} else if (!progressBar.isShown()
						&& getPlayerState() == player_status_playing
						&& !mMediaPlayer.isPlaying()) {
					bufferCount = bufferCount + 1;
					setPlayerState( player_status_buffering);
					progressBar.setVisibility(View.VISIBLE);
					Log.w("buffer");
					if (myTimerTask != null) {
						myTimerTask.cancelWatchProgressBar();
						myTimerTask.startWatchProgressBar(progressBarOutTime);
					}
				} else if (!progressBar.isShown()
						&& getPlayerState() != player_status_pause
						&& !mMediaPlayer.isPlaying()) {
					bufferCount = bufferCount + 1;
					setPlayerState( player_status_buffering);
					progressBar.setVisibility(View.VISIBLE);
					Log.w("buffer");
					if (myTimerTask != null) {
						myTimerTask.cancelWatchProgressBar();
						myTimerTask.startWatchProgressBar(progressBarOutTime);
					}
				}
			}
			Log.v("  onBufferingUpdate percent(cur/buf): " + currentPlayPercent + "% / "
					+ percent + "%");
		}
	}

	public void onPrepared(MediaPlayer mp) {
		bufferCount = 0;
		// playVideo runs while bPrepared is still false, so its showControlBar call has no effect
		// on this path.
		playVideo();
		bPrepared = true;
		setPlayerState( player_status_playing);
		if (myTimerTask != null) {
			if (myTimerTask.hasWatch()) {
				myTimerTask.cancelWatchControlBar();
			}
			// Starts the 5 s watch that hides the control bar.
			myTimerTask.startWatchControlBar(hideControlBarTime);
		}
		// Start-up time, returned by getStartUpTime.
		preparedTime = System.currentTimeMillis() - applyTime;
		Log.d("Prepared time: " + preparedTime);
	}

	public void onCompletion(MediaPlayer mp) {
		// bEnd is set before resetSeekBar so that its posted runnable moves the progress back to
		// 0.
		bEnd = true;
		// Passes the current status back in, so the status is unchanged and only logged.
		setPlayerState(player_status);
		if (mMediaPlayer != null) {
			resetSeekBar();
		}
		if (postMessageTask != null) {
			postMessageTask.cancel();
			postMessageTask = null;
		}
		progressBar.setVisibility(View.GONE);
		replayIma.setVisibility(View.VISIBLE);
		replayTV.setVisibility(View.VISIBLE);
		playImaBut.setImageResource(R.drawable.video_player_control_play_h);
		playImaBut.setBackgroundResource(R.drawable.video_player_control_play_h);
		// false means the bar is taken as hidden, so showControlBar shows it and the replay
		// controls can be reached.
		showControlBar(false);
		Log.d("onCompletion");
	}

	/**
	 * Releases the player and nulls the field so later null checks skip it. Returning false makes
	 * MediaPlayer also call onCompletion, which then skips resetSeekBar because the field is null.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		showErrorInfoDialog(getResources().getString(R.string.video_cannot_play));
		Log.w("onError " + String.valueOf(what) + "\t" + String.valueOf(extra));
		return false;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d("onVideoSizeChanged ");
	}

	/**
	 * Returns false, leaving info events unhandled.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d("onInfo " + String.valueOf(what) + " " + String.valueOf(extra));
		return false;
	}

	/**
	 * join blocks the calling thread until each live helper thread ends, and only then is the
	 * player stopped and released.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("surfaceDestroyed");
		bSeekBarIsChanging = false;
		try {
			if (updateSeekBar != null && updateSeekBar.isAlive()) {
				updateSeekBar.join();
			}
			if (updateTime != null && updateTime.isAlive()) {
				updateTime.join();
			}
			if (connectionThread != null && connectionThread.isAlive()) {
				connectionThread.join();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Unregisters the battery receiver, waits for the helper threads and cancels the posting task;
	 * releasing the player is left to surfaceDestroyed, destoryPlayer and the error paths.
	 */
	public void onDestroy() {
		Log.d("onDestroryed");
		bSeekBarIsChanging = false;
		try {
			batteryManager.unregisterReceiver();
			if (updateSeekBar != null && updateSeekBar.isAlive()) {
				updateSeekBar.join();
			}
			if (updateTime != null && updateTime.isAlive()) {
				updateTime.join();
			}
			if (connectionThread != null && connectionThread.isAlive()) {
				connectionThread.join();
			}

			if (postMessageTask != null) {
				postMessageTask.cancel();
				postMessageTask = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void loadUrl() {
		Intent intent = getIntent();
		// The intent's data string is the default URL; a Params extra overrides it below.
		urlString = intent.getDataString();
		if (intent.hasExtra(EXTRA_PARAMS_DEFAULT)) {
			params = (Params) getIntent().getExtras().getSerializable(EXTRA_PARAMS_DEFAULT);
			if (null != params) {
				urlString = params.getUrl();
				periodTime = params.getPeriodTime();
			}
		}
		Log.d(urlString);
	}

	/**
	 * applyTime is stamped just before setDataSource, and both the start-up time and
	 * getPlayTimeDuration measure from it. If any step throws, the error dialog is shown; the time
	 * thread below is still started, and the dialog's OK ends it.
	 */
	public void playVideo_prepare() {
		Log.d("playVideo Preparing");
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			applyTime = System.currentTimeMillis();
			mMediaPlayer.setDataSource(urlString);
			mMediaPlayer.setDisplay(holder);
			// prepareAsync returns at once, and onPrepared, or onError on failure, follows later.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorInfoDialog(getResources().getString(R.string.video_cannot_play));
		}
		// The time thread is given whatever player the field holds at this point.
		updateTime = new MyUpdateTimeThread_Native(this, mMediaPlayer, mHandler, timeTV, playTimeTV,
				playMaxTimeTV, systemInfoTV);
		updateTime.start();
	}

	public void playVideo() {
		Log.d("playVideo");
		mMediaPlayer.start();
		generateViewID();
		showControlBar(getControlBar());
		// VOD gets its duration in seconds, a formatted total for the time label and a seek bar
		// thread. Other streams get a full, disabled bar and an unclickable play button.
		if (streamTypeIsVod) {
			mediaMaxTime = mMediaPlayer.getDuration() / 1000;
			mediaMaxTimeString = util.formatLongToTimeString((long) mMediaPlayer.getDuration());
			updateSeekBar = new MyUpdateSeekBarThread_Native(this, mMediaPlayer, seekBar, mHandler);
			updateSeekBar.start();
		} else {
			playImaBut.setClickable(false);
			seekBar.setProgress(100);
			seekBar.setClickable(false);
			seekBar.setOnSeekBarChangeListener(null);
			seekBar.setEnabled(false);
		}

		// The posting task is created at most once while the field is non-null, only when params
		// ask for posting, and it is scheduled with periodTime.
		if (null == postMessageTask && params != null && params.getPostStatus()) {
			postMessageTask = new PostMessageTask_Native(this, params);
			postMessageTask.scheduleAtFixedRate(0, periodTime);
		}
	}

	/**
	 * Dragging sends message 3 so the handler shows the target time; the actual seek happens when
	 * the touch ends.
	 */
	SeekBar.OnSeekBarChangeListener mseekListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags on a prepared player are acted on.
			if (fromUser && (mMediaPlayer != null) && bPrepared) {
				Message message = new Message();
				message.what = 3;
				message.arg1 = seekBar.getProgress();
				message.arg2 = seekBar.getMax();
				seekBar.setProgress(progress);
				mHandler.sendMessage(message);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			bSeekBarIsChanging = true;
			replayIma.setVisibility(View.GONE);
			currentPlayTimeTV.setVisibility(View.VISIBLE);
			if (myTimerTask != null && myTimerTask.hasWatch()) {
				myTimerTask.cancelWatchControlBar();
			}
		}

		// The seek runs on a new thread so seekTo does not block the UI thread. The target in ms
		// is mediaMaxTime seconds times progress times 1000 over the bar maximum: 300 s at
		// progress 50 of 100 gives 150000 ms. The product is taken as a long, as mediaMaxTime *
		// progress * 1000 passes 2^31 on a long VOD.
		public void onStopTrackingTouch(final SeekBar seekBar) {
			new Thread(new Runnable() {
				public void run() {
					// Only a prepared player is seeked, as in onProgressChanged.
					if ((mMediaPlayer == null) || !bPrepared) {
						bSeekBarIsChanging = false;
						return;
					}
					int dest = seekBar.getProgress();
					int seekbarMax = seekBar.getMax();
					Log.w("seeking");
					mMediaPlayer.seekTo((int) (mediaMaxTime * dest * 1000L / seekbarMax));
					Log.w("seek to :" + (mediaMaxTime * dest * 1000L / seekbarMax));
					bSeekBarIsChanging = false;
					// After seeking, a paused or buffering player is started again and marked
					// playing.
					if (getPlayerState() != player_status_playing) {
						mMediaPlayer.start();
						setPlayerState( player_status_playing);
						Log.d("mediaplayer start");
					}
					// After the end of the media, the player is started again and bEnd is cleared.
					if (bEnd) {
						bEnd = false;
						mMediaPlayer.start();
						Log.d("mediaplayer start");
					}
				}
			}).start();
			// These UI steps run at once on the UI thread, without waiting for the seek thread.
			if (bEnd) {
				replayIma.setVisibility(View.GONE);
				replayTV.setVisibility(View.GONE);
			}
			// If the bar is hidden, it is shown, and the hide watch restarts just below.
			if (!bControlBarVisible) {
				showControlBar(false);
			}
			if (myTimerTask != null) {
				myTimerTask.startWatchControlBar(hideControlBarTime);
			}
			currentPlayTimeTV.setVisibility(View.INVISIBLE);
			// The spinner stays up until onBufferingUpdate sees enough buffer ahead and hides it.
			progressBar.setVisibility(View.VISIBLE);
			playImaBut.setImageResource(R.drawable.video_player_control_pause_h);
			playImaBut.setBackgroundResource(R.drawable.video_player_control_pause_h);
		}
	};

	/**
	 * Posts to mHandler, so it can be called from any thread. The progress goes back to 0 only at
	 * the end, but the play icon is always set.
	 */
	public void resetSeekBar() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (bEnd) {
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(100);
				}
				playImaBut.setImageResource(R.drawable.video_player_control_play_h);
				playImaBut.setBackgroundResource(R.drawable.video_player_control_play_h);
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * Each click restarts the 5 s hide watch and ends with a click sound.
	 */
	OnClickListener mbuttonlistener = new OnClickListener() {
		public void onClick(View v) {
			if (myTimerTask != null && myTimerTask.hasWatch()) {
				myTimerTask.cancelWatchControlBar();
			}
			myTimerTask.startWatchControlBar(hideControlBarTime);
			// The play button toggles: a playing player pauses; a stopped one not at its end
			// starts; at the end it restarts and shows the spinner.
			if (v == playImaBut) {
				if ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
					replayIma.setVisibility(View.VISIBLE);
					playImaBut.setImageResource(R.drawable.video_player_control_play_h);
					playImaBut.setBackgroundResource(R.drawable.video_player_control_play_h);
					mMediaPlayer.pause();
					setPlayerState( player_status_pause);
				} else if (!bEnd && !mMediaPlayer.isPlaying()) {
					replayIma.setVisibility(View.GONE);
					mMediaPlayer.start();
					setPlayerState( player_status_playing);
					playImaBut.setImageResource(R.drawable.video_player_control_pause_h);
					playImaBut.setBackgroundResource(R.drawable.video_player_control_pause_h);
				} else if (bEnd) {
					bEnd = false;
					mMediaPlayer.start();
					setPlayerState( player_status_playing);
					replayIma.setVisibility(View.GONE);
					replayTV.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					playImaBut.setImageResource(R.drawable.video_player_control_pause_h);
					playImaBut.setBackgroundResource(R.drawable.video_player_control_pause_h);
				}
			} else if (v == controlImaBut) {
				if (bPrepared) {
					showToast("Single Bitrate", Toast.LENGTH_SHORT);
				}
			} else if (v == changeScaleImaBut) {
				if (bPrepared) {
					changeVideoSize();
				}
			} else if (v == replayIma) {
				bEnd = false;
				mMediaPlayer.start();
				setPlayerState( player_status_playing);
				progressBar.setVisibility(View.VISIBLE);
				replayIma.setVisibility(View.GONE);
				replayTV.setVisibility(View.GONE);
				playImaBut.setImageResource(R.drawable.video_player_control_pause_h);
				playImaBut.setBackgroundResource(R.drawable.video_player_control_pause_h);
			} else if (v == controlTV) {
				if (bPrepared) {
					showToast("Single Bitrate", Toast.LENGTH_SHORT);
				}
			}
			notifiedManager.playSound(NotifiedManager.SOUND_CLICK);
		}
	};

	public void setWindowsMode(int windowsMode) {
		this.windowsMode = windowsMode;
	}

	public void setBooleanThead(boolean thread) {
		this.bThread = thread;
	}

	public void setStreamTypeIsVod(boolean vod) {
		streamTypeIsVod = vod;
	}

	public void setLowPower(boolean lowPower) {
		bLowPower = lowPower;
	}

	/**
	 * Every status change is logged.
	 */
	public void setPlayerState(int player_status) {
		this.player_status = player_status;
		Log.d("player status: " + player_status);
	}

	public void setMediaSize(int mediasize) {
		this.mediaSize = mediasize;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public int getMediaSize() {
		return mediaSize;
	}

	public int getPlayerState() {
		return player_status;
	}

	public boolean getLowPower() {
		return bLowPower;
	}

	public int getWindowsMode() {
		return windowsMode;
	}

	/**
	 * Bytes loaded from the buffering percent, e.g. mediaSize 2000000 at 40% gives 800000.
	 */
	public int getHasLoadedBytes() {
		return mediaSize * hasLoadPercent_All / 100;
	}

	public long getStartUpTime() {
		return preparedTime;
	}

	/**
	 * Integer kilobytes loaded divided by whole seconds since the first buffering report, e.g.
	 * 3072000 bytes at 50% is 1500 KB, and over 30 s that gives "50 kb/s". Zero seconds returns "0
	 * kb/s", avoiding a divide by zero.
	 */
	public String getAveSpeed() {
		long load = (mediaSize * hasLoadPercent / 100) / 1024;
		long time = (System.currentTimeMillis() - firstLoadPercent_time) / 1000;
		return time == 0 ? "0 kb/s" : load / time + " kb/s";
	}

	public int getBufferCount() {
		return bufferCount;
	}

	public String getUrl() {
		return urlString;
	}

	public boolean getEnd() {
		return bEnd;
	}

	public boolean getPrepare() {
		return bPrepared;
	}

	public boolean getThread() {
		return bThread;
	}

	/**
	 * Height comes first, so a 640-wide, 480-high video gives "480*640"; with no player the result
	 * is empty.
	 */
	public String getMediaInfo() {
		return mMediaPlayer != null ? String.valueOf(mMediaPlayer.getVideoHeight()) + "*"
				+ String.valueOf(mMediaPlayer.getVideoWidth()) : "";
	}

	public boolean getSeekBarIsChanging() {
		return bSeekBarIsChanging;
	}

	public boolean getStreamTypeIsVod() {
		return streamTypeIsVod;
	}

	public boolean getControlBar() {
		return bControlBarVisible;
	}

	/**
	 * isShown is true only when the bar and all its ancestors are visible.
	 */
	public boolean getProgressBar() {
		return progressBar.isShown();
	}

	public long getVolumeTime() {
		return volumeTime;
	}

	public boolean getVolume() {
		return volumeIma.isShown();
	}

	public boolean getSystemInfo() {
		return bSystemInfo;
	}

	public String getViewID() {
		return viewID;
	}

	/**
	 * Milliseconds since applyTime, so prepare time and pauses are included.
	 */
	public long getPlayTimeDuration() {
		return System.currentTimeMillis() - applyTime;
	}

	public String getSiteID() {
		return siteID;
	}

	public String getProductID() {
		return productID;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public int getStreamType() {
		return streamType;
	}

	/**
	 * If you have many applications,please override the getApplicationName
	 * function in your APP,and return your app's name.
	 * 
	 * @return applicationName,String.
	 */
	public String getApplicationName() {
		// The name is looked up once and cached.
		if (applicationName == null) {
			applicationName = getResources().getString(R.string.APP_NAME);
		}
		return applicationName;
	}

	public boolean isErrorDialogShow() {
		return errorDialog != null ? errorDialog.isShowing() : false;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/**
	 * Called from playVideo, so each start gets a fresh random id.
	 */
	private void generateViewID() {
		viewID = UUID.randomUUID().toString();
	}

	/**
	 * Stores the display's pixel width and height for the sizing code.
	 */
	public void getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height, width;
		height = dm.heightPixels;
		width = dm.widthPixels;
		this.phoneWidth = (int) (width + 0.5f);
		this.phoneHeight = (int) (height + 0.5f);
		Log.v("phoneWidth: " + phoneWidth + " phoneHeight: " + phoneHeight);
	}

	/**
	 * The argument is the bar's current visibility, and the call flips it. false posts the show
	 * runnable and restarts the 5 s hide watch. true posts the hide runnable unless the info panel
	 * is open. Nothing happens before prepare.
	 */
	public void showControlBar(boolean visible) {
		Runnable showControlBar = new Runnable() {
			public void run() {
				bControlBarVisible = true;
				// A zero translation over 500 ms, so the bar appears in place; hiding slides it
				// 150 px down.
				animation = new TranslateAnimation(0, 0, 0, 0);
				animation.setDuration(500);
				controlLayout.setAnimation(animation);
				controlLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				controlLayout.startAnimation(animation);
			}
		};
		Runnable hideControlBar = new Runnable() {
			public void run() {
				bControlBarVisible = false;
				animation = new TranslateAnimation(0, 0, 0, 150);
				animation.setDuration(500);
				controlLayout.setAnimation(animation);
				controlLayout.startAnimation(animation);
				controlLayout.setVisibility(View.INVISIBLE);
				statusLayout.setVisibility(View.INVISIBLE);
			}
		};
		if (!visible && bPrepared) {
			mHandler.post(showControlBar);
			if (myTimerTask != null && myTimerTask.hasWatch()) {
				myTimerTask.cancelWatchControlBar();
			}
			myTimerTask.startWatchControlBar(hideControlBarTime);
		} else if (visible && !bSystemInfo && bPrepared) {
			mHandler.post(hideControlBar);
		}
	}

	/**
	 * Runs on the UI thread through mHandler. It reuses one Toast but inflates a new layout with
	 * the text each time, and any exception is logged.
	 */
	public void showToast(final String string, final int time) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast,
								findViewById(R.id.toast_layout));
						TextView tv = layout.findViewById(R.id.toast_textview);
						tv.setText(string);
						tv.setTextColor(getResources().getColor(R.color.white));
						toast = new Toast(DefaultPlayerActivity.this);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
								toast.getXOffset(), toast.getYOffset());
						toast.setView(layout);
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast,
								findViewById(R.id.toast_layout));
						TextView tv = layout.findViewById(R.id.toast_textview);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setText(string);
						toast.setView(layout);
					}
					toast.show();
				} catch (Exception e) {
					Log.e(e.toString());
				}
			}
		};
		mHandler.post(runnable);
	}

	public void showProgressBar() {
		Runnable runnable = new Runnable() {
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * A dialog is posted only when none is showing; its OK button runs mDialogListener, which ends
	 * the activity.
	 */
	public void showErrorInfoDialog(final String string) {
		Runnable errorInfo = new Runnable() {
			public void run() {
				try {
					errorDialog = new AlertDialog.Builder(DefaultPlayerActivity.this).setTitle(
							"Notice!").setMessage(string).setPositiveButton("OK", mDialogListener)
							.create();
					if (DefaultPlayerActivity.this != null && errorDialog != null) {
						errorDialog.show();
					}
					Log.i("showErrorInfoDialog " + string);
				} catch (Exception e) {
					Log.e(e.toString());
				}
			}
		};
		if (errorDialog == null || !errorDialog.isShowing()) {
			mHandler.post(errorInfo);
		}
	}

	/**
	 * Taps on the control bar only restart the hide watch. Taps elsewhere toggle the bar, except
	 * while its animation is running.
	 */
	OnClickListener mviewListner = new OnClickListener() {
		public void onClick(View v) {
			if (v == controlLayout) {
				if (myTimerTask.hasWatch()) {
					myTimerTask.cancelWatchControlBar();
				}
				myTimerTask.startWatchControlBar(hideControlBarTime);
			} else {
				if (animation == null || !animation.hasStarted() || animation.hasEnded()) {
					showControlBar(bControlBarVisible);
				}
			}
		}
	};

	/**
	 * Each call moves one step through a cycle: full screen goes to the video's own size (nothing
	 * happens if that size is still 0), then to a 4:3 box as tall as the screen, then back to full
	 * screen.
	 */
	private void changeVideoSize() {
		if (bFullscreen) {
			// Get the dimensions of the video
			int videoHeight = mMediaPlayer.getVideoHeight();
			int videoWidth = mMediaPlayer.getVideoWidth();
			if (videoHeight == 0 || videoWidth == 0) {
				return;
			}
			bFullscreen = !bFullscreen;
			surfaceView.getLayoutParams().width = videoWidth;
			surfaceView.getLayoutParams().height = videoHeight;
			setWindowsMode(DefaultPlayerActivity.windowsMode_normal);
			showToast("Normal Mode", Toast.LENGTH_SHORT);
			changeScaleImaBut.setImageResource(R.drawable.video_player_ratio_overlookaspect);
			changeScaleImaBut.setBackgroundResource(R.drawable.video_player_ratio_overlookaspect);
		} else if (!bFullscreen && bPrepared && !b4_3mode) {
			b4_3mode = true;
			// With a screen 720 px high, the box is 960 by 720.
			surfaceView.getLayoutParams().width = phoneHeight * 4 / 3;
			surfaceView.getLayoutParams().height = phoneHeight;
			changeScaleImaBut.setImageResource(R.drawable.video_player_ratio_overlookaspect);
			changeScaleImaBut.setBackgroundResource(R.drawable.video_player_ratio_overlookaspect);
			setWindowsMode(DefaultPlayerActivity.windowsMode_fullscreen);
			showToast("4:3 Mode", Toast.LENGTH_SHORT);
		} else if (!bFullscreen && bPrepared && b4_3mode) {
			bFullscreen = !bFullscreen;
			b4_3mode = false;
			surfaceView.getLayoutParams().width = phoneWidth;
			surfaceView.getLayoutParams().height = phoneHeight;
			changeScaleImaBut.setImageResource(R.drawable.video_player_ratio_keepaspect);
			changeScaleImaBut.setBackgroundResource(R.drawable.video_player_ratio_keepaspect);
			setWindowsMode(DefaultPlayerActivity.windowsMode_fullscreen);
			showToast("FullScreen Mode", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The new level is mediaVolume plus vol, captured when called. Levels 1 to 15 use bar image
	 * v-1, e.g. 7 gives volume_bar_07; 0 or below sets 0 with the empty icon; 16 or above sets
	 * mediaMaxVolume with the full bar.
	 */
	public void changeVolume(final int vol) {
		final int currentVolume = mediaVolume;
		final int volume[] = {R.drawable.volume_bar_01, R.drawable.volume_bar_02,
				R.drawable.volume_bar_03, R.drawable.volume_bar_04, R.drawable.volume_bar_05,
				R.drawable.volume_bar_06, R.drawable.volume_bar_07, R.drawable.volume_bar_08,
				R.drawable.volume_bar_09, R.drawable.volume_bar_10, R.drawable.volume_bar_11,
				R.drawable.volume_bar_12, R.drawable.volume_bar_13, R.drawable.volume_bar_14,
				R.drawable.volume_bar_15};
		Runnable runnable = new Runnable() {
			public void run() {
				volumeIma.setVisibility(View.VISIBLE);
				int v = currentVolume + vol;
				mediaVolume = v;
				if (v > 0 && v < 16) {
					mediaVolume = v;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
					volumeIma.setImageResource(volume[v - 1]);
				} else if (v <= 0) {
					mediaVolume = 0;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
					volumeIma.setImageResource(R.drawable.volume_icon_none);
				} else {
					mediaVolume = mediaMaxVolume;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
					volumeIma.setImageResource(R.drawable.volume_bar_15);
				}
			}
		};
		// Stamped on the calling thread before the post.
		volumeTime = System.currentTimeMillis();
		mHandler.post(runnable);
	}

	/**
	 * cancel only closes the dialog; it does not run mDialogListener, so the activity stays open.
	 */
	public void hideErroeDialog() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (errorDialog != null) {
					errorDialog.cancel();
				}
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * Posted so helper threads can call it.
	 */
	public void hideVolume() {
		Runnable runnable = new Runnable() {
			public void run() {
				volumeIma.setVisibility(View.GONE);
				Log.d("hideVolume");
			}
		};
		mHandler.post(runnable);
	}

	public void hideProgressBar() {
		Runnable runnable = new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				Log.d("hideProgressBar");
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * Toggles the info panel at two thirds of the screen each way, e.g. 1280 by 720 gives 853 by
	 * 480. Closing it restarts the hide watch, and while it is open showControlBar does not hide
	 * the bar.
	 */
	private void changeSystemEventInfo() {
		if (!bSystemInfo) {
			bSystemInfo = true;
			systemInfoLayout.setVisibility(View.VISIBLE);
			systemInfoLayout.getLayoutParams().height = phoneHeight * 2 / 3;
			systemInfoLayout.getLayoutParams().width = phoneWidth * 2 / 3;
			scrollView.setVisibility(View.VISIBLE);
			systemInfoTV.setVisibility(View.VISIBLE);
		} else {
			bSystemInfo = false;
			systemInfoLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			systemInfoTV.setVisibility(View.GONE);
			if (myTimerTask != null) {
				myTimerTask.cancelWatchControlBar();
				myTimerTask.startWatchControlBar(hideControlBarTime);
			}
		}
	}

	/**
	 * Built during field setup on the UI thread, so it runs there. Message 1 writes the clock as
	 * HH:mm:ss, 2 writes the current and total play time, and 3 shows the seek-drag preview.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					String dateString = format.format(date);
					timeTV.setText(" Time: " + dateString);
					break;
				case 2:// play time
					if (mMediaPlayer != null) {
						String positionstring = util
								.formatLongToTimeString((long) mMediaPlayer.getCurrentPosition());
						playTimeTV.setText(positionstring);
						playMaxTimeTV.setText(mediaMaxTimeString);
					} else {
						playTimeTV.setText("00:00");
						playMaxTimeTV.setText(mediaMaxTimeString);
					}
					break;
				case 3:// seekto
					// Progress is scaled to seconds, e.g. 50 of 100 with mediaMaxTime 300 gives
					// 150, shown as 150000 ms.
					final int progress = msg.arg1 * mediaMaxTime / msg.arg2;
					currentPlayTimeTV.setText(util.formatLongToTimeString(progress * 1000L));
					break;
			}
		}
	};

	/**
	 * If the detector returns true the event is consumed, so the surface's click listener does not
	 * receive it.
	 */
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	/** on click listener for the error dialog's OK button */
	DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Interrupts the helper threads, cancels the timers, releases the player, stops
			// posting and then finishes the activity.
			destoryThread();
			if (myTimerTask != null) {
				myTimerTask.cancel();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (postMessageTask != null) {
				postMessageTask.cancel();
				postMessageTask = null;
			}
			finish();
		}
	};

	/**
	 * Interrupts the helper threads without waiting, unlike the joins in onDestroy.
	 */
	private void destoryThread() {
		try {
			if (updateSeekBar != null && updateSeekBar.isAlive()) {
				updateSeekBar.interrupt();
			}
			if (updateTime != null && updateTime.isAlive()) {
				updateTime.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the back key is pressed: it clears bThread, hides the overlays, cancels the tasks,
	 * releases the sound manager and toast, and stops and releases the player. The key release
	 * then finishes the activity.
	 */
	private void destoryPlayer() {
		bThread = false;
		progressBar.setVisibility(View.GONE);
		replayIma.setVisibility(View.GONE);
		replayTV.setVisibility(View.GONE);
		if (myTimerTask != null) {
			myTimerTask.cancel();
		}
		if (postMessageTask != null) {
			postMessageTask.cancel();
			postMessageTask = null;
		}
		destoryThread();
		if (notifiedManager != null) {
			notifiedManager.release();
		}
		if (toast != null) {
			toast.cancel();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Teardown already ran in onKeyDown, so releasing back only finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DefaultPlayerActivity.this.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("onKeyDown   keyCode: " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			destoryPlayer();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					0);
			mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(0);
			Log.w("maxVol 15  currentVol " + mediaVolume);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(0);
			Log.w("maxVol 15  currentVol " + mediaVolume);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The info panel toggles only when bMenu is set.
			if (bMenu) {
				changeSystemEventInfo();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
