/*
 * The same two one-shot watches as the GarlaVoPlayerActivity timer class, on a
 * DefaultPlayerActivity. The start methods create a fresh Timer per call and schedule one task
 * after the given delay; the cancel methods stop the timers, and cancel() also drops them. Unlike
 * the other class, the control bar task does not check bWatchControlBar. The progress task tests
 * getPlayerState() against player_status_buffering and shows an error dialog. Both tasks run on
 * the Timer thread.
 */
package garlavo.playcontrol.manager;

import java.util.Timer;
import java.util.TimerTask;

import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.R;
import garlavo.playcontrol.util.Log;

/**
 * One-shot timers on a DefaultPlayerActivity. One hides the control bar, the other reports a
 * buffering timeout.
 */
public class MyTimerTask_Native {
	private long controlBarDelayTime, progressBarDelayTime;

	private boolean bWatchControlBar = false;
	private DefaultPlayerActivity player;

	private Timer watchControlBarTimer, watchProgressBarTimer;
	private MyControlBarTask myControlBarTask;
	private MyProgressBarTask myProgressBarTask;
	/**
	 * Compared with getPlayerState() in the progress task.
	 */
	private static final int player_status_buffering=4;
	
	public MyTimerTask_Native(DefaultPlayerActivity context) {
		player = context;
	}

	public void startWatchControlBar(long time) {
		Log.d("timer tasker:startWatchControlBar run");
		bWatchControlBar = true;
		// Each call makes its own Timer, because a cancelled Timer cannot be used for scheduling
		// again.
		watchControlBarTimer = new Timer();
		myControlBarTask = new MyControlBarTask();
		controlBarDelayTime = time;
		// Runs once after controlBarDelayTime ms, on the Timer thread.
		watchControlBarTimer.schedule(myControlBarTask, controlBarDelayTime);
	}

	public void startWatchProgressBar(long time) {
		watchProgressBarTimer = new Timer();
		myProgressBarTask = new MyProgressBarTask();
		progressBarDelayTime = time;
		watchProgressBarTimer.schedule(myProgressBarTask, progressBarDelayTime);
		Log.d("tasker schedule");
	}

	public void cancelWatchControlBar() {

		if (watchControlBarTimer != null)
			watchControlBarTimer.cancel();

		// Cleared even when no timer was ever started.
		bWatchControlBar = false;
	}

	public void cancelWatchProgressBar() {
		if (watchProgressBarTimer != null)
			watchProgressBarTimer.cancel();
	}

	public boolean hasWatch() {
		return bWatchControlBar;
	}

	public void cancel() {
		bWatchControlBar = false;
		if (watchControlBarTimer != null) {
			watchControlBarTimer.cancel();
			if (watchControlBarTimer != null)
				watchControlBarTimer.purge();
			// Set to null so another cancel() finds nothing to stop.
			watchControlBarTimer = null;
		}

		if (watchProgressBarTimer != null) {
			watchProgressBarTimer.cancel();
			if (watchControlBarTimer != null)
				watchControlBarTimer.purge();
			watchProgressBarTimer = null;
		}

	}

	class MyControlBarTask extends TimerTask {
		@Override
		public void run() {
			Log.d("timer tasker is run");
			boolean flag = player.getControlBar();
			// Hides the bar only if the player still shows it.
			if (flag) {
				player.showControlBar(flag);
			}
			// Cleared whether or not showControlBar ran, so hasWatch turns false once the delay
			// has passed.
			bWatchControlBar = false;
		}
	}

	class MyProgressBarTask extends TimerTask {
		@Override
		public void run() {
			Log.d("timer tasker:MyProgressBarTask done");
			// Still buffering after the delay: report a timeout
			if (player.getPlayerState()==player_status_buffering
					&& !player.isPlaying()) {
				// The text comes from the timeout_string resource and is looked up on the Timer
				// thread.
				player.showErrorInfoDialog(player.getResources().getString(
						R.string.timeout_string));
			}
		}
	}
}
