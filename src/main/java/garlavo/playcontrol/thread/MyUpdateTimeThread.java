/*
 * Drives the player screen's periodic UI work from a background thread that wakes every 500 ms
 * while the activity's flag is set and the player is not released. Each tick posts the clock
 * update, blinks the low-battery label, and hides the volume overlay and timeout dialog when due.
 * Once prepared, it starts playback a single time, refreshes the bitrate label at most about once
 * a second, updates the time labels and rebuilds the system info panel. Fields written on this
 * thread are read by the Runnables on the handler's thread, and several player calls are wrapped
 * in blocks synchronized on the player object.
 */
package garlavo.playcontrol.thread;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import garlavo.playcontrol.IGarlavoPlayer;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.util.Log;
import garlavo.playcontrol.util.Util;

/**
 * Thread.sleep(500) 循环，不断更新播放界面：SystemTimeTV ；systemLoginfoTV ，
 * systemLowPower ，SeekBarTimeTV, SeekBarMaxTimeTV ，SystemInfoTV 
 *
 */
public class MyUpdateTimeThread extends Thread
{	
	private static final int PLAYSTATE_PLAYING = 1;		//播放状态：播放中
	
	private GarlaVoPlayerActivity player;
	
    private IGarlavoPlayer          m_garlavoPlayer         = null;
    
    /**
     * Last snapshot from getPlayInformation(), filled by setSystemEventInfo() and read by
     * updateSysInforunnable.
     */
    private IGarlavoPlayer.playInfo playerInfo;
    
    /**
     * Seek range used to derive mediaMaxTime and to decide whether the time and bitrate labels are
     * posted.
     */
    private IGarlavoPlayer.seekInfo skinfo;
    
    /**
     * Time of the last low-battery post, used to space the blinks in setLowPowerInfo().
     */
    private long lastTime;
	
    private boolean bThread ;
    
    private Handler mHandler = null;
    
    private TextView                SeekBarTimeTV           = null;
    
    private TextView                SystemTimeTV            = null;//系统时间

    private TextView                systemLowPower          = null;

    private TextView                systemLoginfoTV         = null;

    private TextView                SeekBarMaxTimeTV        = null;//进度条最大处播放时间

    private TextView                SystemInfoTV            = null;

    private Util                    util                    = null;

    /**
     * Computed as end minus start of the seek range and recomputed on each prepared tick while it
     * is still 0.
     */
    public long                     mediaMaxTime            = 0;//VOD 最大播放时间
    
    private boolean                 bSystem                 = false; //默认为false。隐藏：System Info
    
    private int                     streamType              = 0; //直播？ VOD？
    
    
    private static final int        LIVE                    = 0;//直播
    
    private static final int        VOD                     = 1;//点播
    
    /**
     * Each lowPower run flips this and the label's visibility, so repeated posts make the label
     * blink.
     */
    private boolean                 bShowLowPower           = true;
    
    /**
     * Set inside the bitrate runnable when it runs.
     */
    private long                    lastBitrateTime         = 0;
    
    /**
     * Time of the last system info refresh.
     */
    private long                    lastSystemInfo          = 0;
    
    private int                     systemEvent             = 0;
    
    /**
     * Event value shown last; a different current value triggers an immediate refresh.
     */
    private int                     lastSystemEvent         = 0;
    
    private int                     width                   = 0;
    
    private int                     height                  = 0;
    
    /**
     * True until playVideo() has been called after prepare; setPrepared(true) rearms it.
     */
    private boolean bPlayVideoPending = true;
    
    public MyUpdateTimeThread(GarlaVoPlayerActivity player, IGarlavoPlayer m_garlavoPlayer, Handler mHandler,
            TextView systemTimeTV, TextView seekBarTimeTV, TextView seekBarMaxTimeTV, TextView systemLoginfoTV, TextView systemInfoTV,
            TextView systemLowPower)
    {
        this.mHandler = mHandler;
        this.player = player;
        this.m_garlavoPlayer = m_garlavoPlayer;
        this.SystemTimeTV = systemTimeTV;
        this.SeekBarTimeTV = seekBarTimeTV;
        this.SeekBarMaxTimeTV = seekBarMaxTimeTV;
        this.systemLoginfoTV = systemLoginfoTV;
        this.SystemInfoTV = systemInfoTV;
        this.systemLowPower = systemLowPower;
        util = new Util();
    }

	public void run()
	{
		Log.v("MyUpdateTimeThread on");
		
		garlavo_func();
		
		Log.v("MyUpdateTimeThread off");
	}

	 public void garlavo_func()
    {
		// Read before the loop, so a flag that is already false skips it; inside the loop the
		// flags are refreshed after every sleep.
		bThread = player.getThread(); //当前MyUpdateTimeThread线程是否开启
		
		bSystem = player.getSystemInfo();//是否显示System Info 信息
		
        // This first range is what the playTime check uses until a prepared tick re-reads it.
        skinfo = m_garlavoPlayer.updateSeekRange(); // 获取Vod 视频起始位置
        
        // The loop ends when the activity's flag turns false or releasePlayer() clears the player.
        while (bThread && m_garlavoPlayer != null && player != null)
        {
        	 try
        	{
        		 // The sleep comes first, so the first updates arrive about 500 ms after the
        		 // thread starts.
        		 Thread.sleep(500);
        		 
        		 if (player != null)
        		 {
        			 bThread = player.getThread();
        			 bSystem = player.getSystemInfo();
        			 streamType = player.getStreamType();//获取StreamType，VOD还是直播
        		 }
        		 
        		 if (bThread)
        		 {
        			 mHandler.post(systemTime);
        			 if (player.getLowPower())
        			 {
        				 setLowPowerInfo();
        			 }
        			 
        			 if(player.getVolume())
        			 {
        				 setVolumeInfo();
        			 }
        			 
        			 if (player.getTimeOutDialog() && m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING)
        			 {
        				 player.hideTimeOutDialog();    
        			 }
        			 
        			 if (player.getPrepare())  //是否prepare
        			 {
   		        		 // 重播图标可见且正在播放时，则隐藏
   		        		 if (player.getReplayImaVisbile() && m_garlavoPlayer.getPlayState() == PLAYSTATE_PLAYING)
   		        		 {	 
   		      				 mHandler.sendEmptyMessage(8);
   		        		 }
        				 
        				 // Runs on the first prepared tick only. playVideo() is called, and if a
        				 // bitrate change is pending and not in progress, a MySeekThread is
        				 // started to seek to the activity's getPos() value.
        				 if (bPlayVideoPending )
        				 {
        					 player.playVideo();
        					 
        					 if (!player.getChangingBitrate() && player.getPrepare() && player.getChangeBitrate())
        					 {
        						 MySeekThread mySeekThread = new MySeekThread(player,m_garlavoPlayer);
        						 mySeekThread.start();//改变视频位置
        						 // Clearing the flag right after starting the seek keeps a rearmed
        						 // tick from seeking again for the same change.
        						 player.setChangeBitrate(false); //改变changeBitrate 的状态为false
        					 }
        					 
        					 bPlayVideoPending = false; //准备完毕
        				 }
        				 
        				 // The long cast on end makes the subtraction run in long arithmetic.
        				 if (mediaMaxTime == 0)
        				 {
        	        		 synchronized (m_garlavoPlayer)
        	        		 {
        	        			skinfo = m_garlavoPlayer.updateSeekRange(); //Vod 视频起始位置
        	        		 }	
        	        		 mediaMaxTime =  (long) skinfo.mSeekRangeEnd - skinfo.mSeekRangeStart ; //Vod 视频播放时间
        				 }
        				 
        				 // The time and bitrate labels are updated only when the range is
        				 // non-empty; a start equal to end leaves them as they are.
        				 if (skinfo.mSeekRangeEnd != skinfo.mSeekRangeStart && m_garlavoPlayer != null)
        				 {
        					// The 1000 ms gate compares against lastBitrateTime, which the bitrate
        					// runnable sets when it runs.
        					if (System.currentTimeMillis() - lastBitrateTime >= 1000)
        					{
                        	    mHandler.post(bitrate);  //更新bitrate 的TextView
        					}
                        	mHandler.post(playTime);	 //更新播放时间及最大时间
        				 }
        				 
        				 //从播放器底层获取信息
        				 systemEvent = player.getSystemEvent(); //当前player 信息
        				 
        				 
        				 // Only event values below 3 refresh the panel, and only while the
        				 // activity asks for system info.
        				 if (bSystem && systemEvent < 3 && m_garlavoPlayer != null)
        				 {		  
        					setSystemEventInfo();
        				 }
        			 }
        		 }	 
			}
        	catch (InterruptedException e)
        	{
        			// An interrupt is only logged and the loop continues, so stopping relies on
        			// the flags, not on interrupt().
        			Log.e("MyUpdateTimeThread Interrupted Exception!");
        			
        	}   
        	catch (Exception e)
        	{
        			// Any other exception is logged, and the loop condition is checked again
        			// before the next tick.
        			Log.e("MyUpdateTimeThread  Exception!");
        	}
        }
    }
    
    /**
     * Passing true makes the next prepared tick call playVideo() again.
     */
    public void setPrepared(boolean flag)
    {
    	this.bPlayVideoPending = flag;
    }
    
    /**
     * Takes a new playerInfo snapshot and posts the panel update at once when the event changed
     * since the last update, otherwise at most every 2000 ms. It also fetches the video size until
     * both dimensions are non-zero.
     */
    private void setSystemEventInfo()
    {  
    	if (lastSystemEvent != player.getSystemEvent())
    	{
    		synchronized (m_garlavoPlayer)
    		{
    			playerInfo = m_garlavoPlayer.getPlayInformation();//更新播放状态信息
    		}
               
    		mHandler.post(updateSysInforunnable);//更新系统信息
    	}
    	else if (System.currentTimeMillis() - lastSystemInfo >= 2000)
	    {
	    	synchronized (m_garlavoPlayer)
	    	{
	    		playerInfo = m_garlavoPlayer.getPlayInformation();//更新播放状态信息
	    	}
                 
	    	mHandler.post(updateSysInforunnable);//更新系统信息
	    }
		  
    	 // Width and height feed the media size line; once both are non-zero, the stream info is
    	 // not queried again.
    	 if (width == 0 || height == 0)
         {	
    		 IGarlavoPlayer.streamInfo streamInfo;
    		 synchronized (m_garlavoPlayer)
    		 {
    			 streamInfo = m_garlavoPlayer.getStreamInfo();
    		 }
    		 width = streamInfo.iVideoWidth;
           	 height = streamInfo.iVideoHeight;
         }
	}
	
    /**
     * Hides the volume overlay once 1500 ms have passed since the activity's recorded volume time.
     * It also clears the volume flag, so this is no longer called each tick.
     */
    private void setVolumeInfo()
    {
    	long currentTime = System.currentTimeMillis();
    	if (currentTime - player.getVolumeTime() >= 1500)
    	{
    		player.hideVolume();
    		player.setVolume(false);
    	}
    }
    
	/**
	 * Clears the player; the loop condition fails on its next check, and the Runnables skip their
	 * player calls where they test for null.
	 */
	public void releasePlayer()
	{
		m_garlavoPlayer = null;
	}
	
	/**
	 * Blinks faster as the battery drops: 25 to 34 posts a toggle at most every 1500 ms, and 15 to
	 * 24 at most every 1000 ms. Below 15 it posts on every 500 ms tick. At 35 or above nothing is
	 * posted, so the label keeps its last state.
	 */
	private void setLowPowerInfo()
	{
		int batteryLevel = player.getBatteryLevel();
	    	
	    if (batteryLevel < 35 && batteryLevel >= 25 )
	    {
	    	long currentTime = System.currentTimeMillis();
	    	if (currentTime - lastTime >= 1500)
	    	{
	    		mHandler.post(lowPower);
	    		lastTime = currentTime;
	    	}
	    }
	    else if (batteryLevel < 25 && batteryLevel >= 15 )
	    {
	    	long currentTime = System.currentTimeMillis();
	    	if (currentTime - lastTime >= 1000)
	    	{
	    		mHandler.post(lowPower);
	    		lastTime = currentTime;
	    	}
	    }
	    else if (batteryLevel < 15)
	    {
	    	mHandler.post(lowPower);
	    }
	}
	
	Runnable lowPower = new Runnable()
	{
		public void run() 
		{
			if (bShowLowPower == true)
			{
				systemLowPower.setVisibility(View.INVISIBLE);
				bShowLowPower = false;
			}
			else
			{
				systemLowPower.setVisibility(View.VISIBLE);
				bShowLowPower = true;
			}
		}
	};
	
    Runnable              bitrate               = new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                        // While a bitrate change is in progress nothing is
                                                        // shown. Otherwise the value is appended to the
                                                        // activity's point list, and the oldest point is
                                                        // dropped once the list exceeds 300 entries.
                                                        if (m_garlavoPlayer != null &&  !player.getChangingBitrate())
                                                        {
                                                            int streambitrate  = 0 ;
                                                            lastBitrateTime = System.currentTimeMillis(); //记录更新时间，1秒内不重复更新
                                                            if (!player.getChangingBitrate())
                                                            {
	                                                            synchronized (m_garlavoPlayer)
	                                                            {
	                                                            	// Integer division by 1000 truncates, e.g. 1,536,999
	                                                            	// gives 1536.
	                                                            	streambitrate = m_garlavoPlayer.getStreamBitrate() / 1000;
	                                                            	
	                                                            }
                                                            }
                                                            systemLoginfoTV.setText("Bitrate: " + streambitrate  + "k "); // 当前吞吐率
                                                            player.addPointToList(String.valueOf(streambitrate)); 
                                                            if (player.getPointList().size() > 300)
                                                            {
                                                                player.getPointList().remove(0);
                                                            }
                                                        }
                                                    }
                                                };

    Runnable              systemTime            = new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                        Date date = new Date();
                                                        // A new formatter is made on each run, in 24-hour
                                                        // form, e.g. 14:05:09.
                                                        SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss");
                                                        String dateString = simple.format(date);
                                                        SystemTimeTV.setText(" Time: " + dateString);
                                                    }
                                                };

    Runnable              playTime              = new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                    	//点播下
                                                        if (streamType == VOD)
                                                        {
                                                        	// For VOD, an ended stream shows the full length as
                                                        	// the current time; otherwise the player position is
                                                        	// shown only while prepared and not changing
                                                        	// bitrate. In this branch the maximum label always
                                                        	// shows mediaMaxTime.
                                                        	if (player.getEnded() && player != null)//Vod播放结束
                                                        	{
                                                        		SeekBarTimeTV.setText(util.formatLongToTimeString(mediaMaxTime));
                                                        	}
                                                        	else if (player != null && m_garlavoPlayer != null &&  bThread
                                                        			&& !player.getChangingBitrate() && player.getPrepare())
                                                        	{
                                                        		synchronized (m_garlavoPlayer)
                                                        		{
                                                        			SeekBarTimeTV.setText(util.formatLongToTimeString((long)m_garlavoPlayer.getCurrentPosition()));
                                                        		}
                                                        	}
                                                        	
                                                        	SeekBarMaxTimeTV.setText(util.formatLongToTimeString(mediaMaxTime));//进度条最大处播放时间
                                                        }
                                                        else if (streamType == LIVE)
                                                        {	
                                                        	// For live, the current label shows getDuration()
                                                        	// and the maximum label shows LIVE.
                                                        	if (player != null && m_garlavoPlayer != null)
                                                        	{
                                                        		synchronized (m_garlavoPlayer)
                                                        		{
                                                        			SeekBarTimeTV.setText(util.formatLongToTimeString((long)m_garlavoPlayer.getDuration()));
                                                        		}//当前视频播放时间
                                                        		SeekBarMaxTimeTV.setText("LIVE");//进度条最大处播放时间
                                                        	}
                                                        }
                                                    }
                                                };

	Runnable updateSysInforunnable = new Runnable()
	{
		@Override
		public void run()
		{	
			//SystemInfo 更新时间
			lastSystemInfo = System.currentTimeMillis();
			// The value is stored in both fields, so setSystemEventInfo() sees no change until the
			// activity reports a new value.
			lastSystemEvent = player.getSystemEvent();//获取Player播放信息，由于不同阶段播放事件不同
			systemEvent = lastSystemEvent;//获取Player播放信息，由于不同阶段播放事件不同
			
			// Each event value builds a different panel; other values leave the text as it is.
			if (systemEvent == 1)
			{
				StringBuffer bf = new StringBuffer();
				bf.append("update by 2.0s\n\n");
				bf.append("Common:\n");
				bf.append("url: " + player.getUrl() + "\n\n");
				if (player.getChangingBitrate())
				{
					 bf.append("bitrate: " + 0 + " kb/s\n");
				}
				else 
				{
					 bf.append("bitrate: " + playerInfo.streambitrate / 1000 + " kb/s\n");
				}
				 bf.append("video:   " + playerInfo.playingtime + " ms\n");
				 bf.append("audio:   " + playerInfo.audioposition / 1000 + " ms\n");
				 bf.append("media size : " + width + "*" + height + "\n");
				 SystemInfoTV.setText(bf.toString());
			}
			else if (systemEvent == 2)
			{
				StringBuffer bf = new StringBuffer();
				bf.append("update by 2.0s\n\n");
				bf.append("Events:\n");
				bf.append("downloadId: " + playerInfo.downloadid + "\n");
				bf.append("parseId:    " + playerInfo.parseID + "\n");
				bf.append("bitrate:    " + playerInfo.streambitrate / 1000 + " kb/s\n");
				// The dropped-frame figure is the sum of two counters from the snapshot.
				bf.append("dropframe:  " + (playerInfo.convertdroppedframe + playerInfo.dropedsample) + "\n");
				// Speed and size use integer division by 1024, e.g. 5000 gives 4.
				bf.append("download speed: " + playerInfo.downloadspeed / 1024 + " kb/s\n");
				bf.append("download size:  " + playerInfo.downloaddatasize / 1024 + " kb\n");
				SystemInfoTV.setText(bf.toString());
			}
		}
	};
}
