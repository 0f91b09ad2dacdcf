/*
 * Polls once a second on a background thread and posts seek bar updates to the UI handler,
 * choosing its mode once from the activity's stream type. For VOD it reads the seek range from the
 * player, keeps re-reading it while it is zero, and then posts runnable_vod, which maps the
 * current position onto the bar's scale. For live it posts runnable_live, which pins the bar at
 * its maximum. Both loops stop when the activity's thread flag turns false; releasePlayer() clears
 * the player so the loops and runnables stop calling it.
 */
package garlavo.playcontrol.thread;

import android.os.Handler;
import android.widget.SeekBar;

import garlavo.playcontrol.IGarlavoPlayer;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.util.Log;

/**
 * 更新进度条
 * 
 */
public class MyUpdateSeekBarThread extends Thread
{
	private IGarlavoPlayer          m_garlavoPlayer         = null;
	
    private GarlaVoPlayerActivity player; 
    
    private boolean bThread = true;  // MyUpdateSeekBarThread开关，true线程启动
    
    private boolean bSeeking = false;//是否正在拖动播放控制的SeeBar
    
    private IGarlavoPlayer.seekInfo skinfo; //SeeInfo信息，包括 mSeekRangeStart，mSeekRangeEnd
    
    private static final int PLAYSTATE_PLAYING = 1;		//播放状态：播放中
    
    private Handler                 mHandler                = null;
    
    private int position = 0 ;  //当前播放时间
    
    private SeekBar seekBar ;  //播放进度条
    
    /**
     * Read once in the constructor, so later changes to the bar's maximum are not seen.
     */
    private int  seekbarMax = 0 ; //进度条最大值
    
    /**
     * Holds end minus start; zero means the range is not known yet, so the VOD loop keeps querying
     * and runnable_vod leaves loaded at its last value.
     */
    private int seekRange = 0 ;//VOD视频可拖动范围
    
    private int seekRangeStart = 0 ; //VOD视频起始位置
    
    /**
     * Last computed bar position, kept across runs so a zero range repeats the previous value.
     */
    private int loaded = 0 ;
    
    public static final int  LIVE           = 0;//直播
    
    public static final int  VOD            = 1;//点播
	
	public MyUpdateSeekBarThread(GarlaVoPlayerActivity player , IGarlavoPlayer m_garlavoPlayer, SeekBar seekBar , Handler mHandler )
	{
		this.player = player;
        this.m_garlavoPlayer = m_garlavoPlayer;
        this.seekBar = seekBar ;
        this.mHandler = mHandler ;
        this.seekbarMax = seekBar.getMax();
	}
	
	public void run()
	{
		Log.v("MyUpdateSeekBarThread on");
		
		garlavo_func();
		
		Log.v("MyUpdateSeekBarThread off");
	}

	/**
	 * 更新VOD、直播时候 SeeKBar 
	 */
	private void garlavo_func()
	{
		// Read once before either loop, so a flag that is already false skips both loops.
		bThread = player.getThread();//MyUpdateSeekBarThread开关，true线程启动
		
		if (player.getStreamType() == VOD)//获取StreamType，VOD还是直播
		{
			skinfo = m_garlavoPlayer.updateSeekRange();//获取VOD 起始位置  
			
			seekRangeStart = skinfo.mSeekRangeStart;
			seekRange =  skinfo.mSeekRangeEnd - skinfo.mSeekRangeStart;//当前为VOD
			
			while (bThread)
			{
				try
				{	
					// The sleep comes first, so the first update is posted about one second after
					// the thread starts.
					Thread.sleep(1000);
					
					bThread = player.getThread();//MyUpdateSeekBarThread开关，true线程启动
					
					bSeeking = player.getSeeking();//是否正在拖动播放控制的SeeBar
					
					if(!bThread)
					{
						break;
					}
					
					// No update is posted while the bar is being dragged, so the posted progress
					// does not overwrite the drag.
					if (!bSeeking)
					{
						if (bThread && seekRange == 0 && m_garlavoPlayer != null)
						{
							skinfo = m_garlavoPlayer.updateSeekRange();//获取VOD 起始位置 
							seekRangeStart = skinfo.mSeekRangeStart;
							seekRange =  skinfo.mSeekRangeEnd - skinfo.mSeekRangeStart;
							// continue skips the post for this tick; the new range is used from
							// the next tick on.
							continue;//重新循环，获取Vod
						}
						else if (seekRange == 0 && m_garlavoPlayer != null) 
						{
							skinfo = m_garlavoPlayer.updateSeekRange();
						}
						if (m_garlavoPlayer != null)
						{	
							// Posting moves the bar update to the handler's thread, and the
							// position is read there too, inside runnable_vod.
							mHandler.post(runnable_vod);//更新VOD 状态下的SeeKBar的状态
						}
									
					}
				}
				catch (InterruptedException e)
				{
					Log.e("MyUpdateSeekBarThread InterruptedException");
				}
				catch(Exception e)
				{	
					// Any other exception is logged and the loop keeps polling.
					Log.e("MyUpdateSeekBarThread Exception");
				}
			}
			return; //VOD 状态直接返回
		}
		else if (player.getStreamType() == LIVE)
		{
			skinfo = m_garlavoPlayer.updateSeekRange();//获取SeekInfo信息 
			// If start equals end on the first read, the loop never runs and the thread ends
			// without posting; the range is not re-read inside this loop.
			while(skinfo.mSeekRangeEnd != skinfo.mSeekRangeStart && bThread )//可拖动范围为0的时候，直接返回
			{
				try
				{
					Thread.sleep(1000);
					bThread = player.getThread();
					if (bThread)
					{
						if (m_garlavoPlayer != null)
						{
							if (m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING)
							{	
								mHandler.post(runnable_live); //如果为直播，则进度条为最大
							}
						}	
					}
					else
					{
						return;
					}
				}
				catch (InterruptedException e)
				{
					Log.e("MyUpdateSeekBarThread InterruptedException");
				}
				catch(Exception e)
				{
					
					Log.e("MyUpdateSeekBarThread Exception");
				}
			}
		}	
	}
	
	/**
	 * Clears the player reference; later loop iterations and both runnables test it for null
	 * before using it.
	 */
	public void releasePlayer()
	{
		m_garlavoPlayer = null;
	}
	
	Runnable              runnable_vod          = new Runnable()
                                                {
                                                    public void run()
                                                    {//更新VOD 状态下的SeeKBar的状态    
                                                    	// Rechecks the player and the drag state on the
                                                    	// handler's thread, since either may have changed
                                                    	// after the post.
                                                    	if (m_garlavoPlayer != null && m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING && !player.getSeeking())
                                                    	{
                                                    		synchronized (m_garlavoPlayer)
                                                    		{
                                                    			position = m_garlavoPlayer.getCurrentPosition(); //当前播放时间
                                                    		}	
                                                    		
	                                                    	if (seekRange != 0)
	                                                    	{
	                                                    		// Example: position 30000, start 10000, max 1000 and
	                                                    		// range 100000 give 20000*1000/100000 = 200. The
	                                                    		// product is taken as a long, as a long VOD's
	                                                    		// milliseconds times the maximum pass 2^31.
	                                                    		loaded = (int) ((long) (position - seekRangeStart)*seekbarMax/ (seekRange)) ;//计算当前播放时间所在的进度条的位置
	                                                    	}
	                                                        seekBar.setProgress(loaded);
	                                                        seekBar.setSecondaryProgress(loaded); 
                                                    	}
                                                    }
                                                };

    Runnable              runnable_live         = new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                    	//直播时，播放控制SeeKBar的进度条状态为最大
                                                      if (m_garlavoPlayer != null && m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING )
                                                      { 	
                                                    		seekBar.setProgress(seekbarMax);
                                                      }
                                                    }
                                                };
}
