/*
 * Schedules two one-shot checks against a GarlaVoPlayerActivity. Each start call builds a new
 * Timer and schedules one task after the given delay; the cancel methods stop those timers, and
 * cancel() also drops the references. The control bar task acts only while bWatchControlBar is
 * still set: start sets it, and cancellation or the task itself clears it. The progress task shows
 * a timeout dialog when the player is buffering, not playing and not already showing one. Both
 * tasks call the activity from the Timer's thread.
 */
package garlavo.playcontrol.manager;

import java.util.Timer;
import java.util.TimerTask;

import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.R;
import garlavo.playcontrol.util.Log;

/**
 * Two one-shot timers: one hides the control bar, the other reports a buffering timeout.
 */
public class MyTimerTask {

	private long controlBarDelayTime, progressBarDelayTime;
	/**
	 * Read by hasWatch; a cancel made before the task runs keeps the task from acting.
	 */
	private boolean bWatchControlBar = false;
	private GarlaVoPlayerActivity player;

	private Timer watchControlBarTimer, watchProgressBarTimer;
	private MyControlBarTask myControlBarTask;
	private MyProgressBarTask myProgressBarTask;

	public MyTimerTask(GarlaVoPlayerActivity context) {
		player = context;
	}

	public void startWatchControlBar(long time) {
		bWatchControlBar = true;
		// A cancelled Timer cannot schedule again, so each start call builds a new one.
		watchControlBarTimer = new Timer();
		myControlBarTask = new MyControlBarTask();
		controlBarDelayTime = time;
		// Runs once after controlBarDelayTime ms, on the Timer's thread rather than the UI thread.
		watchControlBarTimer.schedule(myControlBarTask, controlBarDelayTime);
	}

	public void startWatchProgressBar(long time) {
		watchProgressBarTimer = new Timer();
		myProgressBarTask = new MyProgressBarTask();
		progressBarDelayTime = time;
		watchProgressBarTimer.schedule(myProgressBarTask, progressBarDelayTime);
	}

	public void cancelWatchControlBar() {
		if (watchControlBarTimer != null) {
			bWatchControlBar = false;
			watchControlBarTimer.cancel();
		}
	}

	public void cancelWatchProgressBar() {
		if (watchProgressBarTimer != null) {
			watchProgressBarTimer.cancel();
		}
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
			// Cleared so that a second cancel() skips this block.
			watchControlBarTimer = null;
		}

		if (watchProgressBarTimer != null) {
			watchProgressBarTimer.cancel();
			if (watchControlBarTimer != null)
				watchControlBarTimer.purge();
			watchProgressBarTimer = null;
		}

		Log.d("Timer Task finish");
	}

	class MyControlBarTask extends TimerTask {
		@Override
		public void run() {
			boolean flag = player.getControlBar();
			if (flag && bWatchControlBar) {
				// Cleared before the player call, so hasWatch reports false from this point on.
				bWatchControlBar = false;
				player.showControlBar(flag);
				Log.d("TimerTask is run");
			}
		}
	}

	class MyProgressBarTask extends TimerTask {
		@Override
		public void run() {
			// Still buffering after the delay: report a timeout
			if (player.getBuffering() && !player.getTimeOutDialog()
					&& !player.isPlaying()) {
				player.showTimeOutDialog(player.getResources().getString(
						R.string.timeout_string));
				Log.d("TimerTask run    " + player.getControlBar());
			}
		}
	}
}
