/*
 * Declares the contract of a media player that plays a URL into a Surface and reports its progress
 * through a notify callback. Besides the playback controls, it describes multi-bitrate variant
 * selection and exposes plain data holders for the seek range, the stream format, download
 * progress and playback statistics.
 */
package garlavo.playcontrol;

import android.view.Surface;

import java.util.List;

public interface IGarlavoPlayer
{
	/**
	 * These are the values returned by getPlayState; they start at 1, so 0 matches none of them.
	 */
	public final static int PLAYSTATE_PLAYING = 1;
	public final static int PLAYSTATE_PAUSED = 2;
	public final static int PLAYSTATE_STOPPED = 3;
	
	
	public interface playerNotifyIF 
	{ 
		/**
		 * Codes passed as the notifyCode argument of OnNotify. They run without gaps from 0 to 10.
		 */
		public final static int PLAYING = 0;
		public final static int BUFFERING = 1;
		public final static int PREPARED = 2;
		public final static int PREPAREFAILED = 3;
		public final static int NOVIDEODISP = 4;
		public final static int NOAUDIODISP = 5;
		public final static int HAVEVIDEODISP = 6;
		public final static int HAVEAUDIODISP = 7;
		public final static int REACHEND = 8;
		public final static int ERROROCER = 9;
		public final static int SETSURFACE = 10;
		
		/**
		 * notifyCode is one of the constants above; the meaning of param1 and param2 depends on
		 * the code and is left to implementations.
		 */
		void OnNotify(int notifyCode, int param1, int param2);
	}
	
	public void setOnNotifyListener(playerNotifyIF listener);

	
	public void setVideoSurface(Surface surface);
	
	public void prepareAsync();
	
	public void abortPrepare();

	
	/**
	 * Declaring finalize public widens Object's protected method, so every implementation must
	 * keep it public and callers can invoke it directly.
	 */
	public void finalize();
	public int getCurrentPosition();
	public int getDuration();
	public int getPlayState();
	
	public int getStreamBitrate();
	public int setDataSource(String url, int index);
	public void prepare(long timeoutus);
	public void start();
	public void pause();
	public void stop(); 
	public void resume();
	
	public int getNativeVer();
	
	public int seekTo(long position);
	public void abortSetDataSource();
	
	
	
	/**
	 * The list is returned as a raw List, so callers must cast each element they read.
	 */
	public List getPlayList();
	/**
	 * Describes one playlist variant; its programid and bandwidth are the values that
	 * setPlayingurl takes to choose a variant.
	 */
	public class m3u8item
	{
		public int programid=0;
		public int bandwidth=0;
		public String absurl=null;
		public m3u8item(int programid, int bandwidth, String absurl)
		{
			this.programid = programid;
			this.bandwidth = bandwidth;
			this.absurl = absurl;
		}
	}
	
	public int setPlayingurl(int programid, int bandwidth);
	
	public boolean isLiveSource();
	public boolean isMbrSource();

	/**
	 * Classes nested in an interface are implicitly public and static, so these holders can be
	 * created without a player instance.
	 */
	class seekInfo
	{
		public int mSeekRangeStart;
		public int mSeekRangeEnd;
	}
	public seekInfo updateSeekRange();
	
	class streamInfo
	{
		public int ibitpersample;
		public boolean bHasVideo;
		public boolean bHasAudio;
		public int iSamplerate;
		
		public int iVideoWidth;
		public int iVideoHeight;
		public int ichannel;
	}
	public streamInfo getStreamInfo();
	
	class downloadInfo
	{
		public int downloadID;
		public int totalnumber;
	}
	public downloadInfo getDownloadInfo();
	
	
	class playInfo
	{
		public int parseID;
		public int videoSource_Length; 
		public int audioSource_Length;
		public int pcmList_length;
		public int rgbList_length;
		/**
		 * Times, PTS values, the downloaded size and the audio position are long, while counters
		 * and lengths are int.
		 */
		public long playingtime;  
		public long lastVideoPTS; 
		public long lastAudioPTS; 
		public int downloadid; 
		public int streambitrate; 
		public int downloadspeed; 
		public int convertdroppedframe; 
		public long downloaddatasize; 
		public int playedsample; 
		public int dropedsample ; 
		public int parsedSample;   
		public long audioposition; 
	}
	public playInfo getPlayInformation();
	
	
	
}
