/*
 * Polls the player activity every 500 ms on its own thread and posts Runnables to the given
 * Handler, so every TextView change happens on the Handler's thread rather than this one. Each
 * tick posts the clock, hides the volume display 1500 ms after the player's volume time, and hides
 * the error dialog once playback runs. After preparation, each tick also posts a
 * position-and-duration update or a position-and-LIVE update, plus a throttled system-info
 * refresh. The loop stops when player.getThread() turns false, when releasePlayer() clears the
 * MediaPlayer, or on any exception.
 */
package garlavo.playcontrol.thread;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.util.Log;
import garlavo.playcontrol.util.Util;

/**
 * @description: DefaultPlayer Thread
 */
public class MyUpdateTimeThread_Native extends Thread
{
	private TextView timeTV, playTimeTV, playMaxTimeTV, systemInfoTV;
	/**
	 * Duration cached on the first prepared tick; while it stays 0 the loop asks the MediaPlayer
	 * again.
	 */
	private long mediaMaxTime = 0;

	private boolean bThread;
	private DefaultPlayerActivity player;
	private MediaPlayer mMediaPlayer;
	private Handler mHandler;
	private Util util;
	
	private long updateSystemTime = 2000;
	/**
	 * Set by the systemInfo Runnable when it actually runs, not when it is posted.
	 */
	private long lastUpdateSystemTime;
	
	public MyUpdateTimeThread_Native(DefaultPlayerActivity player, MediaPlayer mMediaPlayer, Handler handler, TextView timeTV, TextView playTimeTV, TextView playMaxTimeTV, TextView systemInfoTV)
	{
		mHandler = handler;
		this.player = player;
		this.mMediaPlayer = mMediaPlayer;
		this.timeTV = timeTV;
		this.playTimeTV = playTimeTV;
		this.playMaxTimeTV = playMaxTimeTV;
		this.systemInfoTV = systemInfoTV;
		util = new Util();
	}

	/**
	 * @description: Thread run
	 */
	public void run()
	{
		Log.d("MyUpdateTimeThread on");
		garlavo_func();
		Log.w("MyUpdateTimeThread off");
	}
	
	/**
	 * @description: Garlavo Mode
	 */
	private void garlavo_func()
	{
		bThread = player.getThread();
		while (bThread && mMediaPlayer != null && player != null)
		{
			try {
				// The flag is re-read after the sleep so a stop request made during the wait takes
				// effect before any UI work is posted.
				Thread.sleep(500);
				bThread = player.getThread();
				if (bThread == false) break;
				
				mHandler.post(systemTime);
				
				if (player.getVolume() && System.currentTimeMillis() - player.getVolumeTime() >= 1500)
				{
					player.hideVolume();
				}
				
				if (player.isErrorDialogShow() && player.isPlaying())
					player.hideErroeDialog();

				if (player.getPrepare())
				{
					if(player.getPrepare() && mediaMaxTime == 0)
						mediaMaxTime = mMediaPlayer.getDuration();
					
					if (mMediaPlayer != null && mMediaPlayer.isPlaying())
					{				
						// VOD shows the cached duration; other streams show LIVE in its place.
						if (player.getStreamTypeIsVod())
						{
							mHandler.post(playTime_Vod);
							if (player.getProgressBar()) player.hideProgressBar();
						}
						else
						{
							mHandler.post(playTime_Live);
							if (mMediaPlayer != null && mMediaPlayer.isPlaying())
							{
								if (player.getProgressBar()) player.hideProgressBar();
							}
							else if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
							{
								player.showProgressBar();
							}
						}
					}
					
					// Example: with the 2000 ms gap and a refresh last run at t=10000, ticks up to
					// t=12000 skip the post and the first tick after that posts it.
					if (player.getSystemInfo() && !player.getEnd() && System.currentTimeMillis() - lastUpdateSystemTime > updateSystemTime)
					{
						mHandler.post(systemInfo);
					}
				}
			}
			catch (Exception e)
			{
				// Any exception ends polling for good; the thread then logs its exit and finishes.
				Log.d("MyUpdateTimeThread Exception " + e.toString());
				bThread = false;
			}
		}
	}
	
	Runnable systemTime = new Runnable()
	{
		public void run()
		{
			Date date=new Date();
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
			String dateString = sf.format(date);
			timeTV.setText(" Time: "+dateString);
		}
	};
	
	Runnable playTime_Vod = new Runnable()
	{
		public void run()
		{
			try
			{
				if (mMediaPlayer != null) playTimeTV.setText(util.formatLongToTimeString(Long.valueOf(mMediaPlayer.getCurrentPosition())));
				playMaxTimeTV.setText(util.formatLongToTimeString(Long.valueOf(mediaMaxTime)));
			}
			catch (Exception e){ Log.d(e.toString()); }
		}
	};
    
	Runnable playTime_Live = new Runnable()
	{
		public void run()
		{
			try
			{
				if (mMediaPlayer != null) playTimeTV.setText(util.formatLongToTimeString(Long.valueOf(mMediaPlayer.getCurrentPosition())));
				playMaxTimeTV.setText("LIVE");
			}
			catch (Exception e){ Log.d(e.toString()); }
		}
	};
	
	Runnable systemInfo = new Runnable()
	{
		public void run()
		{
			lastUpdateSystemTime = System.currentTimeMillis();
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("Update by " + updateSystemTime + " ms\n\n");

			buffer.append("Common: \n");
			buffer.append("url: " + player.getUrl() + "\n");
			// Size is divided by 1024 to show kilobytes.
			buffer.append("media size: " + (player.getMediaSize() / 1024) + " k\n");
			buffer.append("media info: " + player.getMediaInfo() + "\n");
			
			systemInfoTV.setText(buffer);
		}
	};
	
	/**
	 * @description: Release Player
	 */
	public void releasePlayer()
	{
		// Clearing the reference makes the loop condition fail on its next check, and the posted
		// position Runnables then skip the position text.
		mMediaPlayer = null;
	}
}
