/*
 * Hosts a native-backed stream player on a SurfaceView and keeps its on-screen controls in step
 * with it. onCreate binds the views, reads the stream URL from the intent, loads the native
 * library and creates the player, registering the activity as both surface callback and notify
 * listener. When the surface is created, playVideo_prepare checks the URL and calls setDataSource
 * and prepareAsync on a background thread. The player then reports through OnNotify, which sets
 * shared boolean flags that helper threads and timers read back through the public getters. Work
 * from other threads reaches the views through mHandler, either as message codes 1 to 9 or as
 * posted Runnables. The back key tears down through destoryPlayer, while surfaceDestroyed stops
 * the player and finishes.
 */
package garlavo.playcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import garlavo.playcontrol.manager.MyBatteryManager;
import garlavo.playcontrol.manager.MyBitrateView;
import garlavo.playcontrol.manager.MyGestureDetectorListener;
import garlavo.playcontrol.manager.MyTimerTask;
import garlavo.playcontrol.manager.NotifiedManager;
import garlavo.playcontrol.manager.PostMessageTask;
import garlavo.playcontrol.thread.MySeekThread;
import garlavo.playcontrol.thread.MyUpdateSeekBarThread;
import garlavo.playcontrol.thread.MyUpdateTimeThread;
import garlavo.playcontrol.util.Log;
import garlavo.playcontrol.util.Util;

/**
 * This class is used to play a stream with the Garlavo player.
 */
public class GarlaVoPlayerActivity extends Activity implements SurfaceHolder.Callback, IGarlavoPlayer.playerNotifyIF {

	/**
	 * Intent extra key for a serializable Params; when present and non-null, its URL replaces the
	 * intent data string and its period time sets postMessagePeriod.
	 */
	public static final String EXTRA_PARAMS = "garlavo.playcontrol.params";

	/**
	 * getWindowsMode turns windowsMode into one of these three strings; any value other than 0 or
	 * 1 yields the default "mode".
	 */
	private static final String WINDOWSMODE_FULLSCREEN = "fullscreen";
	private static final String WINDOWSMODE_NORMAL = "normal";
	private static final String WINDOWSMODE_DEFAULT = "mode";
	private static final int windowsMode_fullscreen = 1;
	private static final int windowsMode_normal = 0;

	/**
	 * SharedPreferences key holding the last bitrate chosen in the quality dialog, in the same
	 * units as util.getBandwidth; playVideo and changeBitrate read it back.
	 */
	public static final String BITRATE_INT = "bitrate_int";
	/**
	 * Static, so the count is shared by every instance; it grows on each BUFFERING notice and is
	 * reset to zero after prepareAsync and on REACHEND.
	 */
	private static int bufferCount = 0;

	/**
	 * Milliseconds passed to myTimerTask.startWatchControlBar before the control bar is
	 * auto-hidden.
	 */
	private static long hideControlBarTime = 5000;
	/**
	 * Buffering watch of 90 s passed to startWatchProgressBar; each BUFFERING notice restarts it
	 * and PLAYING cancels it.
	 */
	private static long progressBarOutTime = 90000;
	/**
	 * Stream type codes stored by setStreamType once PREPARED arrives; playVideo treats anything
	 * other than LIVE, including the initial -1, as VOD.
	 */
	private static int VOD = 1;
	private static int LIVE = 0;

	/**
	 * Values compared with getPlayState() to decide between pause and resume.
	 */
	private static int PLAYSTATE_PLAYING = 1;
	private static int PLAYSTATE_PAUSED = 2;

	private MyUpdateSeekBarThread updateSeekBar = null;
	private MyUpdateTimeThread updateTime = null;
	private MySeekThread mySeekThread = null;
	private GestureDetector gestureDetector;
	private AlertDialog.Builder mbrDialogBuilder;
	private MyBitrateView bitrateView;
	private MyBatteryManager batteryManager;
	private MyTimerTask myTimerTask;
	private MyGestureDetectorListener myListener;
	private PostMessageTask postMessageTask;
	private Animation animation;
	private Util util;
	private NotifiedManager notifiedManager;
	private RelativeLayout statusLayout, mainLayout, layout;
	private ImageView playIma, replayIma, controlIma, changeScaleIma,
			volumeIma;
	private SurfaceHolder holder;
	private TextView timeTV, replayTV, playTimeTV, playMaxTimeTV,
			currentPlayTimeTV, batteryTV, mediaInfoTV, controlTV, bitrateTV;
	private SeekBar seekBar;
	private LinearLayout systemInfoLayout, controlLayout;
	private SurfaceView surfaceView;
	private ProgressBar progressBar;
	private IGarlavoPlayer m_garlavoPlayer;
	private AudioManager audioManager;
	private AlertDialog mbrDialog, timeOutDialog;
	private Toast toast;
	private List<String> pointList;

	/**
	 * Stays -1 until the PREPARED notice sets LIVE or VOD.
	 */
	private int streamType = -1;
	private int phoneWidth, phoneHeight;
	private int windowsMode;
	/**
	 * Step counter for changeSystemEventInfo, cycling through 1, 2, 3 and back to 0 on the fourth
	 * press.
	 */
	private int systemEvent = 0;
	/**
	 * Index into the quality dialog items, which is the playlist index minus the 64 Kbps offset.
	 */
	private int selectedBitrate = 0;
	/**
	 * Seek bar maximum cached in onCreate and used as the divisor when a drag position is mapped
	 * onto the seek range.
	 */
	private int maxSeekRange;
	/**
	 * Local copy of the music stream volume that changeVolume adds its delta to and clamps.
	 */
	private int mediaVolume, mediaMaxVolume;

	private long postMessagePeriod;
	private long pos;
	/**
	 * applyTime is taken when setDataSource succeeds and preperedTime on PREPARED; getStartUpTime
	 * subtracts them, so 1000 and 3500 give 2500 ms.
	 */
	private long applyTime;
	private long preperedTime;
	private long volumeTime;

	private boolean bControlBarVisible = false;
	private boolean bSystemInfo = false;
	/**
	 * Cleared on every teardown path; dialogs and toasts check it before showing, and other
	 * classes read it through getThread.
	 */
	private boolean bThread = true;
	private boolean bSeeking = false;
	private boolean bFullscreen = true;
	private boolean bEnd = false;
	private boolean bBuffering = true;
	private boolean bPlaying = false;
	private boolean bPrepared = false;
	private boolean bVolume = false;
	private boolean bLowPower = false;
	private boolean bMenu = false;
	/**
	 * bChangingBitrate is true only while the switch thread is calling setPlayingurl and
	 * prepareAsync, which blocks new seeks; bChangeBitrate records that a switch was requested and
	 * is exposed through getter and setter.
	 */
	private boolean bChangingBitrate = false;
	private boolean bChangeBitrate = false;
	/**
	 * Set once setDataSource succeeds; only the saved-preference branch of playVideo clears it
	 * again.
	 */
	private boolean playVideo_prepare = false;
	/**
	 * Lets the first HAVEVIDEODISP notice show the control bar and start its auto-hide timer
	 * exactly once.
	 */
	private boolean playVideo_firstTime = true;

	private String urlStream;
	private String viewID;
	private String applicationName;

	private Params params_post;


	/**
	 * This Handler updates the player views on the UI thread
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 1 hides the spinner and enables play, 2 shows the spinner and
			// disables play, 3 shows a seek time, 4 sizes the surface buffer, 5 shows replay, 6
			// and 9 hide replay, 7 shows a bitrate, 8 sets the pause icon.
			switch (msg.what) {
			case 1:
				playIma.setClickable(true);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				playIma.setClickable(false);
				break;
			case 3:
				// arg1 carries the target seek position computed in onProgressChanged, formatted
				// by util for the drag overlay.
				currentPlayTimeTV.setText(util
						.formatLongToTimeString((long) msg.arg1));
				break;
			case 4:
				// arg1 and arg2 are the video width and height from the SETSURFACE notice, so the
				// surface buffer matches the decoded frame.
				holder.setFixedSize(msg.arg1, msg.arg2);
				replayTV.setVisibility(View.GONE);
				replayIma.setVisibility(View.GONE);
				break;
			case 5:
				replayIma.setVisibility(View.VISIBLE);
				replayTV.setVisibility(View.VISIBLE);
				// showControlBar takes the current visibility, so passing false means show.
				showControlBar(false);
				break;
			case 6:
				replayIma.setVisibility(View.GONE);
				replayTV.setVisibility(View.GONE);
				break;
			case 7:
				// Integer division turns bits per second into a Kbps label, for example 800000
				// becomes "800".
				controlTV.setText("" + msg.arg1 / 1000);
				break;
			case 8:
				replayIma.setVisibility(View.INVISIBLE);
				replayTV.setVisibility(View.INVISIBLE);
				playIma.setImageResource(R.drawable.video_player_control_pause_h);
				playIma.setBackgroundResource(R.drawable.video_player_control_pause_h);
				break;
			case 9:
				replayIma.setVisibility(View.INVISIBLE);
				replayTV.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Monitor the seekBar Touch event
	 */
	SeekBar.OnSeekBarChangeListener mseekListener = new SeekBar.OnSeekBarChangeListener() {

		// Runs for every progress change but acts only on user drags; the pos it computes is what
		// MySeekThread later reads back through getPos.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Ignores progress set by code, such as by the seek bar update thread, so only a
			// finger drag moves pos.
			if (fromUser && m_garlavoPlayer != null) {
				seekBar.setProgress(progress);
				seekBar.setSecondaryProgress(progress);
				IGarlavoPlayer.seekInfo skinfo = m_garlavoPlayer
						.updateSeekRange();
				// Maps the bar position onto the player's seek range, multiplying before dividing.
				// Example: range 1000..61000, progress 50 and bar max 100 give 1000 + 60000 * 50 /
				// 100 = 31000. This relies on maxSeekRange holding the nonzero bar maximum read in
				// onCreate. The product is taken as a long, so a range past 2^31 / maxSeekRange ms
				// does not overflow.
				pos = skinfo.mSeekRangeStart
						+ (((long) (skinfo.mSeekRangeEnd - skinfo.mSeekRangeStart)
								* progress) / maxSeekRange);
				// Shows the target time beside the thumb while dragging; nothing seeks until the
				// finger lifts.
				Message message = new Message();
				message.what = 3;
				message.arg1 = (int) pos;
				mHandler.sendMessage(message);
			}
		}

		// Marks a drag in progress and cancels the auto-hide watch so the bar cannot slide away
		// under the finger.
		public void onStartTrackingTouch(SeekBar seekBar) {
			bSeeking = true;
			if (myTimerTask != null) {
				if (myTimerTask.hasWatch()) {
					myTimerTask.cancelWatchControlBar();
				}
			}
			if (!bControlBarVisible) {
				showControlBar(false);
			}
			currentPlayTimeTV.setVisibility(View.VISIBLE);
			Log.d("onStartTrackingTouch");
		}

		// The seek happens here, on release, using the pos left by the last onProgressChanged.
		public void onStopTrackingTouch(SeekBar seekBar) {
			currentPlayTimeTV.setVisibility(View.INVISIBLE);
			mHandler.sendEmptyMessage(6);
			if (m_garlavoPlayer != null) {
				// True when no seek thread exists or the previous one has finished seeking, so a
				// new seek starts only if the player is prepared and no bitrate switch is under
				// way.
				if ((mySeekThread == null ? true : (mySeekThread != null
						&& !mySeekThread.isSeeking() ? true : false))
						&& !bChangingBitrate && bPrepared) {
					mySeekThread = new MySeekThread(GarlaVoPlayerActivity.this,
							m_garlavoPlayer);
					mySeekThread.start();
				}
				// REACHEND cancelled the periodic post task, so seeking back from the end restarts
				// it.
				if (bEnd) {
					startPostMessage();
				}
				if (myTimerTask != null) {
					// Restarts the auto-hide countdown now the drag is over.
					myTimerTask.startWatchControlBar(hideControlBarTime);
				}
				playIma.setImageResource(R.drawable.video_player_control_pause_h);
				playIma.setBackgroundResource(R.drawable.video_player_control_pause_h);
				bEnd = false;
				bSeeking = false;
			}
			Log.d("onStopTrackingTouch bSeekBar " + bSeeking);
		}
	};

	/**
	 * Monitor the controlButton onClick event
	 */
	View.OnClickListener mbuttonlistener = new View.OnClickListener() {
		// Every click first keeps the control bar up: it is shown when hidden, otherwise its
		// auto-hide countdown restarts.
		public void onClick(View v) {
			Log.i("onClick");
			if (myTimerTask != null) {
				if (myTimerTask.hasWatch()) {
					myTimerTask.cancelWatchControlBar();
				}
				if (!bControlBarVisible) {
					showControlBar(false);
				} else {
					myTimerTask.startWatchControlBar(hideControlBarTime);
				}
			}

			// At the end of playback bEnd outranks the play state, so the button replays from the
			// start of the seek range instead of pausing or resuming.
			if (v == playIma) {
				if (m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING
						&& !bEnd) {
					m_garlavoPlayer.pause();
					replayIma.setVisibility(View.VISIBLE);
					playIma.setImageResource(R.drawable.video_player_control_play_h);
					playIma.setBackgroundResource(R.drawable.video_player_control_play_h);
				} else if (m_garlavoPlayer.getPlayState() == PLAYSTATE_PAUSED
						&& !bEnd) {
					replayIma.setVisibility(View.INVISIBLE);
					m_garlavoPlayer.resume();
					playIma.setImageResource(R.drawable.video_player_control_pause_h);
					playIma.setBackgroundResource(R.drawable.video_player_control_pause_h);
				} else if (bEnd) {
					mHandler.sendEmptyMessage(6);
					progressBar.setVisibility(View.VISIBLE);
					IGarlavoPlayer.seekInfo skinfo = m_garlavoPlayer
							.updateSeekRange();
					pos = skinfo.mSeekRangeStart;
					mySeekThread = new MySeekThread(GarlaVoPlayerActivity.this,
							m_garlavoPlayer);
					mySeekThread.start();
					startPostMessage();
					playIma.setImageResource(R.drawable.video_player_control_pause_h);
					playIma.setBackgroundResource(R.drawable.video_player_control_pause_h);
				}
			} else if (v == controlIma) {
				changeBitrate();
			} else if (v == changeScaleIma) {
				changeVideoSize();
			} else if (v == replayIma) {
				mHandler.sendEmptyMessage(6);
				if (m_garlavoPlayer.getPlayState() == PLAYSTATE_PAUSED) {
					m_garlavoPlayer.resume();
				} else {
					if (bEnd) {
						progressBar.setVisibility(View.VISIBLE);
						IGarlavoPlayer.seekInfo skinfo = m_garlavoPlayer
								.updateSeekRange();
						pos = skinfo.mSeekRangeStart;
						mySeekThread = new MySeekThread(
								GarlaVoPlayerActivity.this, m_garlavoPlayer);
						mySeekThread.start();
						startPostMessage();
					}
				}
				playIma.setImageResource(R.drawable.video_player_control_pause_h);
				playIma.setBackgroundResource(R.drawable.video_player_control_pause_h);
			} else if (v == controlTV) {
				changeBitrate();

			}
			// Plays the click sound after any click this listener receives.
			notifiedManager.playSound(NotifiedManager.SOUND_CLICK);
		}
	};

	/**
	 * Monitor the control_view onClick event
	 */
	View.OnClickListener mviewListner = new View.OnClickListener() {
		// Clicks inside the control layout only restart the auto-hide countdown, while clicks on
		// the surface or main layout toggle the bar.
		public void onClick(View v) {
			if (v == controlLayout) {
				if (myTimerTask.hasWatch()) {
					myTimerTask.cancelWatchControlBar();
				}
				myTimerTask.startWatchControlBar(hideControlBarTime);
			} else {
				// A click during the 500 ms slide is dropped so a new animation does not cut the
				// running one short.
				if (animation != null) {
					if (animation.hasStarted() && !animation.hasEnded()) {
						return;
					}
				}
				// Passing the current visibility makes this a toggle: true hides and false shows.
				showControlBar(bControlBarVisible);
			}
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		// Every touch on the surface goes to the gesture detector first; when it returns true the
		// surface's click listener does not fire for that gesture.
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Monitor the AlertDialog onClick event
	 */
	DialogInterface.OnClickListener mLoadedDialogListener = new DialogInterface.OnClickListener() {
		// Used only when the native library failed to load, so no player or helper threads exist;
		// it releases the managers and closes the activity.
		public void onClick(DialogInterface dialog, int which) {
			bThread = false;
			myTimerTask.cancel();
			notifiedManager.release();
			updateTime = null;
			m_garlavoPlayer = null;
			dialog.cancel();
			batteryManager.unregisterReceiver();
			GarlaVoPlayerActivity.this.finish();
		}
	};

	/**
	 * Monitor the AlertDialog onClick event
	 */
	DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		// OK handler for the error and timeout dialogs, doing a full teardown before closing.
		public void onClick(DialogInterface dialog, int which) {
			bThread = false;
			if (myTimerTask != null) {
				myTimerTask.cancel();
			}
			if (notifiedManager != null) {
				notifiedManager.release();
			}
			// Waits for the seek-bar and time threads to end before the player is aborted and
			// finalized.
			destoryThread();
			m_garlavoPlayer.abortPrepare();
			Log.w("m_garlavoPlayer.finalize()...will be run");
			// Finalizing inside the player's monitor keeps it apart from the setPlayingurl and
			// getStreamInfo blocks that lock the same object.
			synchronized (m_garlavoPlayer) {
				m_garlavoPlayer.finalize();
				m_garlavoPlayer = null;
			}
			Log.w("m_garlavoPlayer.finalize()...end");
			dialog.cancel();
			// Result code 100 marks exits through these dialogs; the back key path sets no result.
			setResult(100);
			GarlaVoPlayerActivity.this.finish();
		}
	};

	/**
	 * OnCreate Method
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature go before setContentView, as Android requires for
		// window features.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		this.setContentView(R.layout.neulionplayer);
		// The order matters: views are bound before loadLibrary reads the surface holder and
		// getSeekBarMaxRange reads the bar, and util is built after loadLibrary so it gets the
		// player, or null when loading failed.
		findView();
		loadUrl();
		getDisplayMetrics();
		getSeekBarMaxRange();
		loadLibrary();
		util = new Util(m_garlavoPlayer);
		notifiedManager = new NotifiedManager(GarlaVoPlayerActivity.this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mediaVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Touch gestures are interpreted by MyGestureDetectorListener, which is handed this
		// activity.
		myListener = new MyGestureDetectorListener(GarlaVoPlayerActivity.this);
		gestureDetector = new GestureDetector(myListener);
		batteryManager = new MyBatteryManager(GarlaVoPlayerActivity.this,
				mHandler, batteryTV);
		batteryManager.registerReceiver();
		// The timer is created last; it is first used from surface and notify callbacks, which
		// come after onCreate returns.
		myTimerTask = new MyTimerTask(GarlaVoPlayerActivity.this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Hands the player the surface again on every size or format change.
		Surface surface = holder.getSurface();
		if (m_garlavoPlayer != null && surface != null) {
			m_garlavoPlayer.setVideoSurface(surface);
		}
		Log.w("surfaceChanged " + String.valueOf(width) + " "
				+ String.valueOf(height));
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The surface must exist before setVideoSurface, so preparation starts here and not in
		// onCreate.
		Log.w("surfaceCreated");
		playVideo_prepare();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears bThread before stopping so dialogs and toasts stop showing; when the back key has
		// already destroyed the player, only the flag is changed.
		Log.w("surfaceDestroyed");
		setThead(false);
		if (m_garlavoPlayer != null) {
			m_garlavoPlayer.stop();
			m_garlavoPlayer.setVideoSurface(null);
			m_garlavoPlayer = null;
			finish();
		}
	}

	public void onDestroy() {
		// Unregisters the battery receiver and stops the post task on every exit path.
		if (batteryManager != null) {
			batteryManager.unregisterReceiver();
		}
		if (postMessageTask != null) {
			postMessageTask.cancel();
			postMessageTask = null;
		}
		// The surface-destroyed path finishes without the back press's teardown.
		if (myTimerTask != null) {
			myTimerTask.cancel();
		}
		if (notifiedManager != null) {
			notifiedManager.release();
		}
		Log.d("onDestroy");
		super.onDestroy();
	}

	public void OnNotify(int notifyCode, int param1, int param2) {
		// UI changes triggered here go through mHandler messages or posted Runnables, not direct
		// view calls.
		switch (notifyCode) {
		case PLAYING: // playing
		{
			// Playback is running, so the buffering timeout watch is stopped and any timeout
			// dialog already showing is dismissed.
			bPlaying = true;
			bBuffering = false;
			if (myTimerTask != null) {
				myTimerTask.cancelWatchProgressBar();
			}
			if (timeOutDialog != null && timeOutDialog.isShowing()) {
				timeOutDialog.cancel();
			}
			Log.v("playing");
			break;
		}
		case BUFFERING: // buffering
		{
			// Each buffering start bumps the static count and restarts the 90 s watch.
			bBuffering = true;
			bPlaying = false;
			bufferCount++;
			if (myTimerTask != null) {
				myTimerTask.cancelWatchProgressBar();
			}
			myTimerTask.startWatchProgressBar(progressBarOutTime);
			Log.v("buffering");
			break;
		}
		case PREPARED: // prepered
		{
			// Lets the time thread start reporting and fixes the stream type that playVideo uses
			// to choose live or VOD controls.
			bPrepared = true;
			updateTime.setPrepared(true);
			if (m_garlavoPlayer.isLiveSource()) {
				setStreamType(LIVE);
			} else {
				setStreamType(VOD);
			}
			preperedTime = System.currentTimeMillis();
			Log.v("prepered startup time: " + getStartUpTime());
			break;
		}
		case PREPAREFAILED: // prepare failed.
		{
			bPrepared = false;
			// The toast is skipped once teardown has cleared bThread.
			if (bThread) {
				showToast(
						getResources().getString(R.string.video_cannot_play),
						Toast.LENGTH_SHORT);
			}
			Log.d("preparefailed");
			break;
		}
		case NOVIDEODISP: // no video display
		{
			// The spinner appears only while buffering is still in effect.
			if (bBuffering) {
				mHandler.sendEmptyMessage(2);
			}
			Log.d("no video display");
			break;
		}
		case NOAUDIODISP: // no audio display
		{
			Log.d("no audio display");
			break;
		}
		case HAVEVIDEODISP: // have video to disp
		{
			// The spinner is hidden only if playback has started; the first video frame also
			// brings up the control bar and its auto-hide timer.
			if (bPlaying) {
				mHandler.sendEmptyMessage(1);
			}
			if (playVideo_firstTime) {
				playVideo_firstTime = false;
				showControlBar(bControlBarVisible);
				if (myTimerTask != null) {
					myTimerTask.startWatchControlBar(hideControlBarTime);
				}
			}
			Log.d("Have video to disp");
			break;
		}
		case HAVEAUDIODISP: // have audio to disp
		{
			Log.d("Have Audio to disp");
			break;
		}
		case REACHEND: // playback reached the end
		{
			// Marks the end, resets the bar and play icon, shows the replay controls and stops
			// periodic posting until a replay restarts it.
			bEnd = true;
			bufferCount = 0;
			if (m_garlavoPlayer != null) {
				resetSeekBar();
			}
			mHandler.sendEmptyMessage(5);
			if (postMessageTask != null) {
				postMessageTask.cancel();
			}
			break;
		}
		case ERROROCER: // player error
		{
			Log.e("garlavoPlayer Error");
			break;
		}
		case SETSURFACE: // get video width and heigth
		{
			Log.v("playerNotifyIF.SETSURFACE video width= " + param1
					+ "  video height= " + param2);
			// Receiving real video dimensions puts the window mode back to fullscreen before
			// message 4 resizes the surface buffer.
			windowsMode = windowsMode_fullscreen;
			Message msg = new Message();
			msg.arg1 = param1;
			msg.arg2 = param2;
			msg.what = 4;
			mHandler.sendMessage(msg);
			break;
		}
		}
	}

	/**
	 * Initialize the view of screen
	 */
	public boolean findView() {
		// Binds every view and listener; it must run before any other method touches a view.
		playIma = findViewById(R.id.playimagebut);
		replayIma = findViewById(R.id.replayiamgeview);
		controlIma = findViewById(R.id.controlimagebut);
		changeScaleIma = findViewById(R.id.changescaleimagebut);
		volumeIma = findViewById(R.id.volume);
		replayTV = findViewById(R.id.replaytextview);
		timeTV = findViewById(R.id.timetextview);
		batteryTV = findViewById(R.id.battarytextview);
		playTimeTV = findViewById(R.id.currentTime_Media);
		playMaxTimeTV = findViewById(R.id.maxTime_Media);
		bitrateTV = findViewById(R.id.bitratetextview);
		mediaInfoTV = findViewById(R.id.systeminfotextview);
		currentPlayTimeTV = findViewById(R.id.currentplaytimetextview);
		controlTV = findViewById(R.id.controltextview);
		surfaceView = findViewById(R.id.surfaceview);
		seekBar = findViewById(R.id.seekbar);
		// mainLayout and layout are looked up from the same id, so both fields hold one view.
		mainLayout = findViewById(R.id.relativelayout);
		controlLayout = findViewById(R.id.linearlayout_control);
		statusLayout = findViewById(R.id.statusLayout);
		systemInfoLayout = findViewById(R.id.systeminfolayout);
		progressBar = findViewById(R.id.progressbar);
		layout = findViewById(R.id.relativelayout);

		// Buttons and the bitrate label go to mbuttonlistener; the surface and layouts go to
		// mviewListner for show and hide.
		controlTV.setOnClickListener(mbuttonlistener);
		controlLayout.setClickable(true);
		controlLayout.setOnClickListener(mviewListner);
		mainLayout.setOnClickListener(mviewListner);
		playIma.setOnClickListener(mbuttonlistener);
		replayIma.setOnClickListener(mbuttonlistener);
		controlIma.setOnClickListener(mbuttonlistener);
		changeScaleIma.setOnClickListener(mbuttonlistener);
		surfaceView.setOnClickListener(mviewListner);
		surfaceView.setLongClickable(true);
		// The surface is made long-clickable and given the touch listener so the gesture detector
		// sees the whole gesture.
		surfaceView.setOnTouchListener(mOnTouchListener);
		return true;
	}

	private void playVideo_prepare() {
		// Starts the time update thread once, then hands URL checking and preparation to a
		// background thread so the UI thread is not blocked.
		Log.d("playVideo_prepare");
		if (updateTime == null) {
			updateTime = new MyUpdateTimeThread(GarlaVoPlayerActivity.this,
					m_garlavoPlayer, mHandler, timeTV, playTimeTV,
					playMaxTimeTV, bitrateTV, mediaInfoTV, batteryTV);
			updateTime.start();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					boolean bUrlValid = false;
					// Anything that is not an http, https or file URL is refused with an error
					// dialog before the player sees it.
					if (URLUtil.isNetworkUrl(urlStream)
							|| URLUtil.isHttpUrl(urlStream)
							|| URLUtil.isFileUrl(urlStream)) {
						bUrlValid = true;
					}
					if (!bUrlValid) {
						showErrorInfoDialog(getResources().getString(
								R.string.video_cannot_play));
					} else {
						Surface surface = holder.getSurface();
						// A negative return means the player rejected the source, so nothing is
						// prepared and the error dialog is shown.
						int ret = m_garlavoPlayer.setDataSource(urlStream, 0);
						if (ret >= 0) {
							playVideo_prepare = true;
							// applyTime marks the start of the startup time and of
							// getPlayTimeDuration.
							applyTime = System.currentTimeMillis();
							m_garlavoPlayer.setVideoSurface(surface);
							m_garlavoPlayer.prepareAsync();
							// The buffer count is reset after prepareAsync so buffering from an
							// earlier source is not counted.
							bufferCount = 0;
						} else {
							Log.w("setDataSource Error");
							showErrorInfoDialog(getResources().getString(
									R.string.video_cannot_play));
						}
					}
				} catch (Exception e) {
					Log.e(e.toString());
				}
			}
		}).start();
	}

	public void playVideo() {
		// Each call gets a fresh random viewID, then sets the bitrate label, starts the player and
		// starts helpers that do not exist yet.
		Log.d("playVideo");
		if (m_garlavoPlayer != null) {
			generateViewID();
			SharedPreferences shared = getSharedPreferences(getPackageName(),
					MODE_PRIVATE); // to get default information
			// Multi-bitrate source with a saved choice: the playlist entry chosen from the saved
			// value becomes the playing URL, and the flag is cleared so this runs only once per
			// prepare.
			if (shared.contains(BITRATE_INT) && playVideo_prepare
					&& m_garlavoPlayer.isMbrSource()) {
				util.loadPlaylist(urlStream);
				playVideo_prepare = false;
				int bit = shared.getInt(BITRATE_INT, 0);
				int index = util.getDefaultSelection(bit);
				Message msg = new Message();
				msg.arg1 = bit;
				msg.what = 7;
				mHandler.sendMessage(msg);
				synchronized (m_garlavoPlayer) {
					m_garlavoPlayer.setPlayingurl(util.getDefaultProgramId(index),
							util.getDefaultBandwidth(index));
				}
				Log.w("playVideo: " + util.getDefaultBandwidth(index));
			} else if (!shared.contains(BITRATE_INT) && playVideo_prepare
					&& m_garlavoPlayer.isMbrSource()) {
				util.loadPlaylist(urlStream);
				Message msg = new Message();
				msg.arg1 = util.getDefaultBandwidth();
				msg.what = 7;
				mHandler.sendMessage(msg);
				Log.w("playVideo: " + util.getDefaultBandwidth());
			} else if (playVideo_prepare && !m_garlavoPlayer.isMbrSource()) {
				IGarlavoPlayer.playInfo playInfo = m_garlavoPlayer
						.getPlayInformation();
				// Single bitrate: rounds down to a multiple of 100000, so 1234567 becomes 1200000
				// and the label reads "1200".
				int bit = playInfo.streambitrate / 100000 * 100000;
				Message msg = new Message();
				msg.arg1 = bit;
				msg.what = 7;
				mHandler.sendMessage(msg);
				Log.w("playVideo: " + bit);
			}
			m_garlavoPlayer.start();
			// If PREPARED has not set streamType yet it is still -1, which takes the VOD branch.
			if (streamType == LIVE) {
				setLiveStreamMode();
			} else {
				setVodStreamMode();
			}
			// The seek bar thread and the post task are created only once per activity.
			if (updateSeekBar == null) {
				updateSeekBar = new MyUpdateSeekBarThread(
						GarlaVoPlayerActivity.this, m_garlavoPlayer, seekBar,
						mHandler);
				updateSeekBar.start();
			}
			if (postMessageTask == null && params_post != null
					&& params_post.getPostStatus()) {
				postMessageTask = new PostMessageTask(
						GarlaVoPlayerActivity.this, m_garlavoPlayer,
						params_post);
				postMessageTask.scheduleAtFixedRate(0, postMessagePeriod);
			}
			mHandler.sendEmptyMessage(8);
		}
	}

	/**
	 * Add the bandwidth of program, such as 200Kbps
	 *
	 */
	public void addPointToList(String bitrate) {
		// The list is created lazily on the first add, so getPointList returns null until then.
		if (pointList == null) {
			pointList = new ArrayList<String>();
		}
		pointList.add(bitrate);
	}

	/**
	 * Get url from intent that starts the GarlaVoPlayerActivity
	 */
	private void loadUrl() {
		Intent intent = getIntent();
		// The intent's data string is the default URL; a Params extra overrides it.
		urlStream = intent.getDataString();
		if (intent.hasExtra(EXTRA_PARAMS)) {
			params_post = (Params) getIntent().getSerializableExtra(
					EXTRA_PARAMS);
			if (params_post != null) {
				urlStream = params_post.getUrl();
				postMessagePeriod = params_post.getPeriodTime();
			}
		}
		Log.d(urlStream);
	}

	/**
	 * If the native library cannot be loaded, an error dialog is shown.
	 * Otherwise, it will initial the new GarlaVoPlayer
	 */
	private void loadLibrary() {
		int debugFlag = 0;
		// The library directory is built from the package name; debugFlag 0 is passed straight to
		// initLibrary.
		String libPath = "/data/data/" + getPackageName() + "/lib/";
		if (GarlavoPlayer.initLibrary(libPath, debugFlag)) {
			Log.v("GarlavoPlayer.initLibrary()");
			m_garlavoPlayer = new GarlavoPlayer();
			// The surface callback is registered only on success, so when loading fails
			// surfaceCreated never runs and no preparation starts.
			m_garlavoPlayer.setOnNotifyListener(GarlaVoPlayerActivity.this);
			holder = surfaceView.getHolder();
			holder.setFormat(PixelFormat.RGB_565);
			holder.addCallback(GarlaVoPlayerActivity.this);
		} else {
			showLoadedErrorDialog(getResources().getString(
					R.string.video_cannot_play));
			Log.d("phone can not load library");
		}
	}

	private void setStreamType(int type) {
		streamType = type;
	}

	public void setWindowsMode(int mode) {
		windowsMode = mode;
	}

	private void setLiveStreamMode() {
		// Live streams cannot seek: the bar is disabled and set to 100, and no change listener is
		// ever attached.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				seekBar.setClickable(false);
				seekBar.setFocusable(false);
				seekBar.setEnabled(false);
				seekBar.setProgress(100);
			}
		};
		mHandler.post(runnable);
	}

	private void setVodStreamMode() {
		// Only VOD streams get the drag listener.
		seekBar.setOnSeekBarChangeListener(mseekListener);
	}

	public void setChangeBitrate(boolean flag) {
		bChangeBitrate = flag;
	}

	public void setLowPower(boolean flag) {
		bLowPower = flag;
	}

	public void setSystemInfo(boolean flag) {
		bSystemInfo = flag;
	}

	public void setThead(boolean flag) {
		bThread = flag;
	}

	public void setEnded(boolean flag) {
		bEnd = flag;
	}

	public void setVolume(boolean flag) {
		bVolume = flag;
	}

	public void setControlBar(boolean flag) {
		bControlBarVisible = flag;
	}

	private void startPostMessage() {
		// Reuses an existing post task or creates one; nothing is scheduled unless Params was
		// supplied and its post status is on.
		if (postMessageTask != null && params_post != null
				&& params_post.getPostStatus()) {
			postMessageTask.scheduleAtFixedRate(0, postMessagePeriod);
		} else if (postMessageTask == null && params_post != null
				&& params_post.getPostStatus()) {
			postMessageTask = new PostMessageTask(GarlaVoPlayerActivity.this,
					m_garlavoPlayer, params_post);
			postMessageTask.scheduleAtFixedRate(0, postMessagePeriod);
		}
	}

	private void getSeekBarMaxRange() {
		maxSeekRange = seekBar.getMax();
	}

	public int getStreamType() {
		return streamType;
	}

	public List<String> getPointList() {
		return pointList;
	}

	public String getWindowsMode() {
		// windowsMode 0 gives "normal", 1 gives "fullscreen", and anything else gives "mode".
		String name = "";
		switch (windowsMode) {
		case windowsMode_normal: {
			name = WINDOWSMODE_NORMAL;
			break;
		}
		case windowsMode_fullscreen: {
			name = WINDOWSMODE_FULLSCREEN;
			break;
		}
		default: {
			name = WINDOWSMODE_DEFAULT;
		}
		}
		return name;
	}

	public long getStartUpTime() {
		// Negative or meaningless until both PREPARED and a successful setDataSource have set
		// their times.
		return preperedTime - applyTime;
	}

	public int getBufferCount() {
		return bufferCount;
	}

	public long getPos() {
		return pos;
	}

	public int getPhoneWidth() {
		return phoneWidth;
	}

	public int getPhoneHeight() {
		return phoneHeight;
	}

	public String getUrl() {
		return urlStream;
	}

	public boolean getChangingBitrate() {
		return bChangingBitrate;
	}

	public boolean getSystemInfo() {
		return bSystemInfo;
	}

	public boolean getVolume() {
		return bVolume;
	}

	public int getSystemEvent() {
		return systemEvent;
	}

	public int getBatteryLevel() {
		return batteryManager.getBatteryLevel();
	}

	public boolean getLowPower() {
		return bLowPower;
	}

	public long getVolumeTime() {
		return volumeTime;
	}

	public boolean getBuffering() {
		return bBuffering;
	}

	public boolean getPrepare() {
		return bPrepared;
	}

	public boolean getEnded() {
		return bEnd;
	}

	public boolean getThread() {
		return bThread;
	}

	public boolean getChangeBitrate() {
		return bChangeBitrate;
	}

	public boolean getSeeking() {
		return bSeeking;
	}

	public boolean getControlBar() {
		return bControlBarVisible;
	}

	public boolean getTimeOutDialog() {
		if (timeOutDialog == null) {
			return false;
		} else {
			return timeOutDialog.isShowing();
		}
	}

	public void getDisplayMetrics() {
		// Density is fixed at 1.0, so adding 0.5 and truncating leaves the raw pixel sizes; a
		// 1080-pixel width stays 1080.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("screen density: " + dm.densityDpi);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		float density = 1.0f;
		phoneWidth = (int) (width * density + 0.5f);
		phoneHeight = (int) (height * density + 0.5f);
		Log.d("phoneWidth: " + phoneWidth + " phoneHeight: " + phoneHeight);
	}

	public String getViewID() {
		return viewID;
	}

	public long getPlayTimeDuration() {
		// Measured from the successful setDataSource, not from first playback.
		return System.currentTimeMillis() - applyTime;
	}

	public String getApplicationName() {
		if (applicationName == null) {
			applicationName = getResources().getString(R.string.APP_NAME);
		}
		return applicationName;
	}

	public boolean getReplayImaVisbile() {
		// isShown is true only when the view and all its ancestors are visible.
		return replayIma.isShown();
	}

	public boolean isPlaying() {
		if (m_garlavoPlayer != null
				&& m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING) {
			return true;
		}
		return false;
	}

	private void generateViewID() {
		UUID uuid = UUID.randomUUID();
		viewID = uuid.toString();
	}

	public void resetSeekBar() {
		// Posted to the UI thread because REACHEND may arrive from any thread; the bar is reset
		// only while bEnd is still set when the Runnable runs.
		Runnable runnable = new Runnable() {
			public void run() {
				if (bEnd) {
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(100);
				}
				playIma.setImageResource(R.drawable.video_player_control_play_h);
				playIma.setBackgroundResource(R.drawable.video_player_control_play_h);
			}
		};
		mHandler.post(runnable);
	}

	public void clearPointList() {
		pointList.removeAll(pointList);
	}

	private void changeVideoSize() {
		// Toggles between screen size and the video's own size, and only once the player is
		// prepared.
		if (bFullscreen && bPrepared) {
			int videoHeight;
			int videoWidth;
			synchronized (m_garlavoPlayer) {
				IGarlavoPlayer.streamInfo streamInfo = m_garlavoPlayer
						.getStreamInfo();
				// Switches to normal mode only when the stream reports video with nonzero
				// dimensions; otherwise it stays fullscreen and the surface is sized to the screen
				// again.
				if (streamInfo.bHasVideo && streamInfo.iVideoHeight != 0
						&& streamInfo.iVideoWidth != 0) {
					bFullscreen = !bFullscreen;
					videoHeight = streamInfo.iVideoHeight;
					videoWidth = streamInfo.iVideoWidth;
					changeScaleIma
							.setImageResource(R.drawable.video_player_ratio_overlookaspect);
					changeScaleIma
							.setBackgroundResource(R.drawable.video_player_ratio_overlookaspect);
					setWindowsMode(windowsMode_normal);
					showToast("Normal Mode", Toast.LENGTH_SHORT);
				} else {
					videoHeight = phoneHeight;
					videoWidth = phoneWidth;
					showToast("FullScreen Mode", Toast.LENGTH_SHORT);
				}
			}
			// For example, a 640x360 video on a 1920x1080 screen shrinks the surface to 640x360;
			// the next press returns it to 1920x1080.
			surfaceView.getLayoutParams().width = videoWidth;
			surfaceView.getLayoutParams().height = videoHeight;
		} else if (!bFullscreen && bPrepared) {
			surfaceView.getLayoutParams().width = phoneWidth;
			surfaceView.getLayoutParams().height = phoneHeight;
			changeScaleIma
					.setImageResource(R.drawable.video_player_ratio_keepaspect);
			changeScaleIma
					.setBackgroundResource(R.drawable.video_player_ratio_keepaspect);
			setWindowsMode(windowsMode_fullscreen);
			showToast("FullScreen Mode", Toast.LENGTH_SHORT);
			bFullscreen = !bFullscreen;
		}
	}

	public void changeVolume(int vol) {
		// vol is a delta applied to the tracked volume; the result is clamped and shown as one of
		// 15 bar images.
		int currentVolume = mediaVolume;
		final int volume[] = { R.drawable.volume_bar_01,
				R.drawable.volume_bar_02, R.drawable.volume_bar_03,
				R.drawable.volume_bar_04, R.drawable.volume_bar_05,
				R.drawable.volume_bar_06, R.drawable.volume_bar_07,
				R.drawable.volume_bar_08, R.drawable.volume_bar_09,
				R.drawable.volume_bar_10, R.drawable.volume_bar_11,
				R.drawable.volume_bar_12, R.drawable.volume_bar_13,
				R.drawable.volume_bar_14, R.drawable.volume_bar_15, };
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				volumeIma.setVisibility(View.VISIBLE);
				int v = currentVolume + vol;
				mediaVolume = v;
				// Levels 1 to 15 set the stream volume directly and pick image v - 1, so 7 plus 2
				// gives 9 and volume_bar_09.
				if (v > 0 && v < 16) {
					mediaVolume = v;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mediaVolume, 0);
					volumeIma.setImageResource(volume[v - 1]);
				} else if (v <= 0) {
					mediaVolume = 0;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mediaVolume, 0);
					volumeIma.setImageResource(R.drawable.volume_icon_none);
				} else {
					mediaVolume = mediaMaxVolume;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mediaVolume, 0);
					volumeIma.setImageResource(R.drawable.volume_bar_15);
				}
			}
		};
		// bVolume and volumeTime are exposed through getters along with the overlay shown here.
		bVolume = true;
		volumeTime = System.currentTimeMillis();
		mHandler.post(runnable);
	}

	/**
	 * Update the bitrate
	 */
	private void changeBitrate() { // to change bitrate
		// Builds the quality list only for a prepared multi-bitrate source; a prepared
		// single-bitrate source gets a toast instead.
		if (m_garlavoPlayer != null && m_garlavoPlayer.isMbrSource()
				&& bPrepared) {
			util.loadPlaylist(urlStream);
			int size = 0;
			// When the playlist has a 64 Kbps entry, the list is one shorter and every index is
			// shifted by one, so the first playlist entry is left out of the dialog.
			int _b64Kbps = 0; // if has 64Kb, add one;
			if (util.has64Kbps()) {
				size = util.getPlaylistSize() - 1;
				_b64Kbps = 1;
			} else {
				size = util.getPlaylistSize();
			}
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				// For example, bandwidths 64000, 400000 and 800000 with the offset give "400
				// Kbps" and "800  Kbps".
				int bandwidth = util.getBandwidth(i + _b64Kbps) / 1000;
				items[i] = String.valueOf(bandwidth) + "  Kbps";
			}
			try {
				SharedPreferences shared = getSharedPreferences(
						getPackageName(), MODE_PRIVATE);
				// With no saved choice the default bandwidth is used, and the offset is removed to
				// get the dialog index.
				int bit = shared.getInt(BITRATE_INT, util.getDefaultBandwidth());
				selectedBitrate = util.getSelection(bit) - _b64Kbps;
				showBitrateDialog(items, _b64Kbps);
			} catch (Exception e) {
				Log.e(e.toString());
			}
		} else if (m_garlavoPlayer != null && !m_garlavoPlayer.isMbrSource()
				&& bPrepared) {
			showToast("single bitrate", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Manage SystemInformation View
	 */
	public void changeSystemEventInfo() { // to swith the SystemInfor show
		// Each call moves one step: common info, then events, then the bitrate view, then
		// everything hidden with the counter back at 0.
		Runnable runnable = new Runnable() {
			public void run() {
				// The counter is bumped first, and the first branch then forces it to 1 whenever
				// the info panel is hidden.
				systemEvent++;
				// The bitrate view is built once, on the first call, after loading the playlist it
				// draws from.
				if (bitrateView == null) {
					util.loadPlaylist(urlStream);
					bitrateView = new MyBitrateView(
							GarlaVoPlayerActivity.this, util, phoneWidth, phoneHeight
							);
					bitrateView.setVisibility(View.INVISIBLE);
					layout.addView(bitrateView);
				}

				if (!bSystemInfo) {
					systemEvent = 1;
					bSystemInfo = true;
					systemInfoLayout.setVisibility(View.VISIBLE);
					// The info panel takes two thirds of the screen in each dimension.
					systemInfoLayout.getLayoutParams().height = phoneHeight * 2 / 3;
					systemInfoLayout.getLayoutParams().width = phoneWidth * 2 / 3;
					bitrateTV.setVisibility(View.INVISIBLE);
					mediaInfoTV.setText("update by " + 2 + ".0s\n\n"
							+ "Common:\n");
				} else if (systemEvent == 2) {
					mediaInfoTV.setText("update by " + 2 + ".0s\n\n"
							+ "Events:\n");
				} else if (systemEvent == 3) {
					mediaInfoTV.setText("");
					bitrateView.setVisibility(View.VISIBLE);
					bitrateView.updateBitrate();
					systemInfoLayout.setVisibility(View.INVISIBLE);
					bitrateTV.setVisibility(View.VISIBLE);
				} else if (systemEvent == 4) {
					bSystemInfo = false;
					bitrateView.setVisibility(View.INVISIBLE);
					bitrateView.stop();
					systemEvent = 0;
					// Leaving the info cycle restarts the control bar's auto-hide, which
					// showControlBar does not do while bSystemInfo is set.
					if (myTimerTask != null) {
						if (myTimerTask.hasWatch()) {
							myTimerTask.cancelWatchControlBar();
						}
						myTimerTask.startWatchControlBar(hideControlBarTime);
					}
				}
			}
		};
		mHandler.post(runnable);
		// Logged before the posted Runnable runs, so it shows the values from before this step.
		Log.w("systemEvent " + systemEvent + "  " + bSystemInfo);
	}

	public void hideVolume() {
		Runnable runnable = new Runnable() {
			public void run() {
				volumeIma.setVisibility(View.INVISIBLE);
			}
		};
		mHandler.post(runnable);
		Log.d("hideVolume");
	}

	public void hideTimeOutDialog() {
		if (timeOutDialog != null) {
			timeOutDialog.cancel();
		}
	}

	public void showToast(final String string, final int time) {
		// One Toast object is kept and gets a freshly inflated view with the new text on each
		// call.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast,
								findViewById(R.id.toast_layout));
						TextView tv = layout
								.findViewById(R.id.toast_textview);
						tv.setText(string);
						toast = new Toast(GarlaVoPlayerActivity.this);
						toast.setGravity(Gravity.CENTER, (toast.getXOffset()),
								toast.getYOffset());
						toast.setView(layout);
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast,
								findViewById(R.id.toast_layout));
						TextView tv = layout
								.findViewById(R.id.toast_textview);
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

	private void showBitrateDialog(final String[] items, final int _b64Kbps) {
		// Preselects selectedBitrate so the current quality is checked when the dialog opens.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				GarlaVoPlayerActivity.this,
				android.R.layout.select_dialog_singlechoice, items);

		if (mbrDialogBuilder == null) {
			mbrDialogBuilder = new AlertDialog.Builder(
					GarlaVoPlayerActivity.this);
		}
		mbrDialogBuilder.setTitle("Video quality");
		mbrDialogBuilder.setSingleChoiceItems(adapter, selectedBitrate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int item) {
						// Choosing a different quality saves it, blocks seeks, keeps the current
						// position, or 0 at the end, in pos, and re-prepares with the new playlist
						// entry on a background thread.
						if (item != selectedBitrate) {
							bPrepared = false;
							Message msg = new Message();
							msg.what = 7;
							msg.arg1 = util.getBandwidth(_b64Kbps + item);
							mHandler.sendMessage(msg);
							SharedPreferences shared = getSharedPreferences(
									getPackageName(), MODE_PRIVATE);
							shared.edit()
									.putInt(BITRATE_INT,
											util.getBandwidth(_b64Kbps + item))
									.commit();
							bChangingBitrate = true;
							bChangeBitrate = true;
							selectedBitrate = item;
							bPrepared = false;
							if (!bEnd) {
								// pos holds where playback should continue, for use once the new
								// quality is prepared.
								pos = m_garlavoPlayer.getCurrentPosition();
							} else {
								pos = 0;
							}
							mHandler.sendEmptyMessage(6);
							new Thread(new Runnable() {
								public void run() {
									showProgressBar();
									// setPlayingurl runs inside the player's monitor, matching the
									// other blocks that lock the same object.
									synchronized (m_garlavoPlayer) {
										m_garlavoPlayer.setPlayingurl(
												util.getProgramId(item + _b64Kbps),
												util.getBandwidth(item + _b64Kbps));
									}
									m_garlavoPlayer.prepareAsync();
									bChangingBitrate = false;
								}
							}).start();
						} else {
							showToast("Video quality: " + items[item],
									Toast.LENGTH_SHORT);
						}
						dialog.cancel();
						Log.w("playitem.bandwidth: "
								+ util.getBandwidth(_b64Kbps + item)
								+ "  playitem.programid: "
								+ util.getProgramId(_b64Kbps + item));
					}
				});
		// Creates and shows a new dialog only when none is showing, so a second press does not
		// stack dialogs.
		if (mbrDialog == null) {
			mbrDialog = mbrDialogBuilder.create();
			mbrDialog = mbrDialogBuilder.show();
		} else if (!mbrDialog.isShowing()) {
			mbrDialog = mbrDialogBuilder.create();
			mbrDialog = mbrDialogBuilder.show();
		}
	}

	public void showProgressBar() {
		// Posted so a background thread, such as the bitrate switch thread, can show the spinner.
		Runnable runnable = new Runnable() {
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		};
		mHandler.post(runnable);
	}

	public void showControlBar(boolean flag) {
		// flag is the current visibility: false shows the bar and restarts the auto-hide timer,
		// true hides it unless the info panel is open; before PREPARED neither happens.
		Runnable showControlBar = new Runnable() {
			public void run() {
				bControlBarVisible = true;
				animation = new TranslateAnimation(0, 0, 0, 0);
				animation.setDuration(500);
				controlLayout.setAnimation(animation);
				controlLayout.startAnimation(animation);
				controlLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
			}
		};
		Runnable hideControlBar = new Runnable() {
			public void run() {
				bControlBarVisible = false;
				// The hide slides the bar 150 pixels down over 500 ms before it becomes invisible;
				// the show animation has no movement.
				animation = new TranslateAnimation(0, 0, 0, 150);
				animation.setDuration(500);
				controlLayout.setAnimation(animation);
				controlLayout.startAnimation(animation);
				controlLayout.setVisibility(View.INVISIBLE);
				statusLayout.setVisibility(View.INVISIBLE);
			}
		};
		if (!flag && bPrepared) {
			mHandler.post(showControlBar);
			if (myTimerTask != null) {
				if (myTimerTask.hasWatch()) {
					myTimerTask.cancelWatchControlBar();
				}
			}
			myTimerTask.startWatchControlBar(hideControlBarTime);
		} else if (flag && !bSystemInfo && bPrepared) {
			mHandler.post(hideControlBar);
		}
	}

	public void showLoadedErrorDialog(final String string) {
		// Shown when the native library fails; its OK handler does not touch the player.
		Runnable errorInfo = new Runnable() {
			public void run() {
				try {
					AlertDialog dialog = new AlertDialog.Builder(
							GarlaVoPlayerActivity.this)
							.setTitle("Notice!")
							.setMessage(string)
							.setPositiveButton("OK",
									mLoadedDialogListener).create();
					if (bThread && GarlaVoPlayerActivity.this != null && dialog != null) {
						dialog.show();
					}
					Log.i("showErrorInfoDialog " + string);
				} catch (Exception e) {
					Log.e(e.toString());
				}
			}
		};
		mHandler.post(errorInfo);
	}

	public void showTimeOutDialog(final String string) {
		// A single timeout dialog is kept, so its message is the one given when it was first
		// created.
		Runnable errorInfo = new Runnable() {
			public void run() {
				try {
					if (timeOutDialog == null) {
						timeOutDialog = new AlertDialog.Builder(
								GarlaVoPlayerActivity.this)
								.setTitle("Notice!")
								.setMessage(string)
								.setPositiveButton("OK",
										mDialogListener).create();
					}
					// Shown only while bThread is set and a player exists, so nothing appears once
					// teardown has started.
					if (bThread && m_garlavoPlayer != null
							&& GarlaVoPlayerActivity.this != null
							&& timeOutDialog != null) {
						timeOutDialog.show();
					}
					timeOutDialog.setCancelable(true);
					Log.i("showErrorInfoDialog " + string);
				} catch (Exception e) {
					Log.d(e.toString());
				}
			}
		};
		mHandler.post(errorInfo);
	}

	public void showErrorInfoDialog(final String string) {
		// A new error dialog is built on each call; its OK handler finalizes the player and
		// finishes.
		Runnable errorInfo = new Runnable() {
			public void run() {
				try {
					AlertDialog dialog = new AlertDialog.Builder(
							GarlaVoPlayerActivity.this)
							.setTitle("Notice!")
							.setMessage(string)
							.setPositiveButton("OK",
									mDialogListener).create();
					if (bThread && m_garlavoPlayer != null
							&& GarlaVoPlayerActivity.this != null && dialog != null) {
						dialog.show();
					}
					Log.i("showErrorInfoDialog " + string);
				} catch (Exception e) {
					Log.e(e.toString());
				}
			}
		};
		mHandler.post(errorInfo);
	}

	/**
	 * Release the thread and function, if click the BACK button and call the
	 * destoryThread.
	 *
	 *
	 */
	private void destoryPlayer() { // release all thread
		// Order matters: bThread is cleared and timers stopped, helper threads joined, preparation
		// aborted, and only then is the player finalized.
		if (m_garlavoPlayer != null) {
			bThread = false;
			if (myTimerTask != null) {
				myTimerTask.cancel();
			}
			if (postMessageTask != null) {
				postMessageTask.cancel();
				postMessageTask = null;
			}
			if (notifiedManager != null) {
				notifiedManager.release();
			}
			destoryThread();
			m_garlavoPlayer.abortPrepare();
			Log.v("abortPrepare success");
			Log.w("m_garlavoPlayer.finalize()....will be run");
			synchronized (m_garlavoPlayer) {
				// Inside the player's monitor the helper threads drop their player references
				// before finalize, and the field is nulled so later callbacks find no player.
				if (updateTime != null) {
					updateTime.releasePlayer();
				}
				if (updateSeekBar != null) {
					updateSeekBar.releasePlayer();
				}
				m_garlavoPlayer.finalize();
				m_garlavoPlayer = null;
			}
			Log.w("m_garlavoPlayer.finalize()....end");
		}
	}

	private void destoryThread() {
		// join blocks the calling thread until both helper threads end; an interruption is only
		// printed and the rest is skipped.
		try {
			if (updateSeekBar != null && updateSeekBar.isAlive()) {
				updateSeekBar.join();
			}
			if (updateTime != null && updateTime.isAlive()) {
				updateTime.join();
			}
			if (bitrateView != null) {
				bitrateView.stop();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Monitor the KeyUp event, KEYCODE_BACK and KeyUp
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The release of the back key finishes the activity, after onKeyDown has already destroyed
		// the player.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GarlaVoPlayerActivity.this.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Monitor the keyDown event, KEYCODE_BACK and KEYCODE_VOLUME_DOWN or
	 * KEYCODE_VOLUME_UP
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("onKeyDown" + "keyCode: " + keyCode);
		// Back with a live player only destroys the player; with no player it falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && m_garlavoPlayer != null) {
			destoryPlayer();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume keys move the system volume by one step and read it back; changeVolume(0)
			// then redraws the overlay without changing the level again.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
			mediaVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
			mediaVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu presses are consumed even when bMenu is false, so they do nothing in that case.
			if (bMenu) {
				changeSystemEventInfo();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_POWER
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
