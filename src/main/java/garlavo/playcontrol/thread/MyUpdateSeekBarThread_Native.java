/*
 * Polls a MediaPlayer every 500 ms on a background thread. Once the activity reports the player
 * prepared and the bar is not being dragged, it posts a runnable that sets the bar's progress from
 * the current position. The duration and the bar maximum are read lazily and cached once non-zero.
 * The loop ends when the activity's flag turns false, when the player is released, or on any
 * exception.
 */
package garlavo.playcontrol.thread;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.util.Log;

/**
 * Thread.sleep(500) 循环，不断更新Native  播放器的SeeBar ，SeeBarMax
 * 
 */
public class MyUpdateSeekBarThread_Native extends Thread
{
	private DefaultPlayerActivity player;
	
	private SeekBar seekBar;
	
	private MediaPlayer mMediaPlayer;
	
	private Handler mHandler;
	
	private int position = 0;
	
	private int seekbarMax = 0;
	
	private int mediaMaxTime = 0;
	
	private boolean bThread;
	
	private boolean bSkIsChanging;//Native  播放界面: 播放控制SeekBar拖动状态
	
	public MyUpdateSeekBarThread_Native(DefaultPlayerActivity context, MediaPlayer mp, SeekBar bar, Handler handler)
	{
		player = context;
		mMediaPlayer = mp;
		seekBar = bar;
		mHandler = handler;
		bThread = player.getThread();
		bSkIsChanging = player.getSeekBarIsChanging();
	}
	
	public void run()
	{
		Log.d("MyUpdateSeekBarThread on");
		
		garlavo_func();
		
		Log.w("MyUpdateSeekBarThread off");
	}

	/**
	 * 改变native 播放的时候 SeeKBar 进度条
	 */
	private void garlavo_func()
	{
		while (bThread)
		{
			try
			{
				if(mMediaPlayer == null || player == null)
				{
					break;
				}
				Thread.sleep(500);
				bThread = player.getThread();
				if(bThread)
				{
					bSkIsChanging = player.getSeekBarIsChanging();//Native  播放界面: 播放控制SeekBar拖动状态
					
					if (player.getPrepare() && !bSkIsChanging)//准备完成且未拖动SeekBar时，才进行更新SeeKBar 操作
					{
						// The duration is stored in whole seconds; a zero result is retried on the
						// next tick.
						if (mediaMaxTime == 0)
						{
							mediaMaxTime = mMediaPlayer.getDuration()/1000; //媒体资源的最大时间
						}
						
						if (seekbarMax == 0)
						{
							seekbarMax = seekBar.getMax(); //SeekBar Max 值
						}
						
				        synchronized (mMediaPlayer) //mediaPlayer 对象锁
				        {
				        	// Posting only when mediaMaxTime is non-zero keeps the runnable's
				        	// division from dividing by zero.
				        	if (mMediaPlayer !=null && mMediaPlayer.isPlaying() && mediaMaxTime != 0)
							{
								position = mMediaPlayer.getCurrentPosition()/1000;//当前播放时间
								mHandler.post(runnable);
							}
				        }	
					}
					
					
				}
				else
				{
					break;
				}
			}
			catch(Exception e)
			{
				Log.d("MyUpdateSeekBarThread Exception " + e.toString());
				break;
			}
		}
	}
	
	public void releasePlayer()
	{
		mMediaPlayer = null;
	}
	
	Runnable              runnable = new Runnable()
    {
        public void run()
        {
        	// Example: position 90 s, bar maximum 1000 and duration 300 s give 90*1000/300 = 300.
        	int loaded = position*seekbarMax/mediaMaxTime;
            seekBar.setProgress(loaded); //重新设置SeekBar 位置
        }
    };
}
