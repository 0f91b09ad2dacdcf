package garlavo.playcontrol;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GarlavoPlayer implements AudioTrack.OnPlaybackPositionUpdateListener,IGarlavoPlayer{
	
	//load the jni library and set its log output
	/**
	 * @param path  :the path of log file
	 * @param logoutput : output log level
	 * @return true->success; false-->fail
	 */
	public static boolean initLibrary(String path,int logoutput){
		boolean ret=false;
		//check whether the cpu supports neon
			boolean bneon=false;
			try{
				String[] args={"/system/bin/cat","/proc/cpuinfo"};
				ProcessBuilder cmd=new ProcessBuilder(args);
				Process process=cmd.start();
				InputStream in=process.getInputStream();
				byte[] re=new byte[1024];
					while(in.read(re)!=-1){
						String result=new  String(re);
						  
						  // Each 1024-byte chunk is searched on its own. A chunk without
						  // "Features\t:" makes substring throw, and the catch below ends the scan
						  // with bneon as set so far.
						  int startfeature=result.indexOf("Features\t:");
						  String featuretext=result.substring(startfeature);
						  if(featuretext!=null){
							  int endfeature=featuretext.indexOf("\n");
							  String featureline=featuretext.substring(0, endfeature);
							  if(featureline!=null){
								  if(featureline.indexOf("neon")>0){
									  bneon=true;
								  }else if(featureline.indexOf("vfp")>0){
									  
								  }
							  };
						  }
					}
					in.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//get android sdk version
			int iver=Build.VERSION.SDK_INT;
			String strneon=bneon?"_neon":"";
				//pick the jni library variant for the android sdk version
				if(iver>=8){
					iver=8;
				}else if(iver<=7){
					iver=7;
				}
			//load library 
			try{
				// The _7 variant needs stlport loaded before it.
				if(iver<=7){
					System.loadLibrary("stlport");
				}
				
				Log.v("main","load library:neulionplayerjni_"+iver+strneon);
				System.loadLibrary("neulionplayerjni_"+iver+strneon);//attentions! load stlport.so first
				int indexffmpeg=bneon?0:2;
				//set library ready if all native methods were registered
				if(jni_nativeinitstatic(Build.VERSION.SDK_INT,logoutput,indexffmpeg,path)>=0){
					ret=true;
				}
			}catch(UnsatisfiedLinkError e){
				e.printStackTrace();
			}

		return ret;
	}
	private playerNotifyIF mNotify=null;
	
	private int mnativeContext=0;
	private int mnativeListener=0;
	private playInfo mPlayinfo=new playInfo();
	private downloadInfo mDowninfo=new downloadInfo();

	private AudioTrack mAudioTrack=null;
	private byte[] mAudiodata=null;
	private Object mPositionLock=new Object();
	private String LOG_TAG="GarlavoPlayer";
	//audio param
	private int mChannels=0;//audio channel 
	private int mBitsPerSample=0;//audio bitpersammple
	private int mSampleRate=0;//audio sammple rate
	private int mFrameSize=0;
	private int mNotifyFrames=0;
	/**
	 * Byte offset already played inside the head chunk of mAudioDTSList.
	 */
	private int mcurBytesNotified=0;
	private long mPlayedFrames=0;
	private long mWriteBytes=0;
	private boolean mIsStop=true;
	private WriteAudioThread maudiothread=null;
	
	/**
	 * One entry per AudioTrack.write: the mAudioDTS value at write time and the number of bytes
	 * written.
	 */
	private Queue<Pair<Long,Integer>> mAudioDTSList=new LinkedList<Pair<Long,Integer>>();
	private long mAudioDTS=0;
	
	private  long mSeekRangeStart=0;
	private  long mSeekRangeEnd=0;
	private seekInfo mseekInfo=new seekInfo();
	private boolean mSeeking=false;
	private Object mSeeklock=new Object();
	
	public GarlavoPlayer(){
		// The native side holds only a WeakReference. The static callbacks return without effect
		// once the player has been collected.
		jni_native_setup(Build.VERSION.SDK_INT,new WeakReference(this));//set up native method
	}
	@Override
	public int getNativeVer(){
		return jni_getNativeVer();
	}
	
	@Override
	public synchronized void finalize(){
		// jni_native_finalize runs at most once, even if finalize is called again.
		if(!m_bIsfinalized){
			m_bIsfinalized=true;
			jni_native_finalize();
			try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setOnNotifyListener(playerNotifyIF notify){
		this.mNotify=notify;
	}
	@Override
	public void setVideoSurface(Surface surface){
		m_surface=surface;
		jni_setSurface(surface);
	}
	@Override
	public playInfo getPlayInformation(){
		this.jni_getPlayInfo();
		synchronized (mPositionLock) {
			//calc audio pcm list size
			mPlayinfo.pcmList_length=(mSampleRate==0||mFrameSize==0?0:(int) ((mWriteBytes/mFrameSize-mPlayedFrames)*1000/mSampleRate));
		}
		return mPlayinfo;
	}
	
	
	@Override
	public int getStreamBitrate(){
		return jni_getBitrate();
	}
	
	@Override
	public void start(){
		Log.v(LOG_TAG, "play");
		if(!jni_isPlaying()){
			this.jni_play();
		}
	}
	
	@Override
	public void pause(){
		synchronized (mPositionLock) {
			if(mAudioTrack!=null&&AudioTrack.PLAYSTATE_PLAYING==mAudioTrack.getPlayState()){
				mAudioTrack.pause();
				//output audio flush
				mAudioTrack.flush();
				while(!mAudioDTSList.isEmpty()&&mSampleRate!=0&&mFrameSize!=0){
					mPlayedFrames+=mNotifyFrames;
					mcurBytesNotified+=mNotifyFrames*mFrameSize;
					while(!mAudioDTSList.isEmpty()&&mcurBytesNotified>=mAudioDTSList.element().second){
						mcurBytesNotified-=mAudioDTSList.element().second;
						mAudioDTSList.poll();
					}
				}
			}
		}
	}
	
	@Override
	public void resume(){
		synchronized (mPositionLock) {
			if(mAudioTrack!=null&&AudioTrack.PLAYSTATE_PAUSED==mAudioTrack.getPlayState()){
				mAudioTrack.play();
			}
		}
	}
	
	@Override
	public void stop(){
		Log.v(LOG_TAG, "stop");
		if(jni_isPlaying()){
			this.jni_stop();
			Log.v(LOG_TAG, "stop OK");
		}
	}
	
	@Override
	public int seekTo(long posms){	
		int playstate=AudioTrack.PLAYSTATE_STOPPED;
		synchronized (mSeeklock) {
			// Returns 1 while an earlier seek from the playing state has not yet produced audio.
			if(this.mSeeking==true){
				return 1;
			}
		}
		synchronized (mPositionLock) {
			// The state is read before the native seek so that a paused track can be flushed again
			// afterwards. Without a track yet, or on a stream without audio, it stays stopped.
			if(mAudioTrack!=null){
				playstate=mAudioTrack.getPlayState();
			}
		}
		// The native seek takes microseconds.
		int ret=this.jni_seekTo(posms*1000);
		//reset 
		switch (playstate) {
		case AudioTrack.PLAYSTATE_STOPPED:
			break;
		case AudioTrack.PLAYSTATE_PAUSED:
			this.pause();
			break;
		case AudioTrack.PLAYSTATE_PLAYING:
			synchronized (mSeeklock) {
				this.mSeeking=true;
			}
			break;
		default:
			break;
		}
	    return ret;
	}
	
	@Override
	public seekInfo updateSeekRange(){
		jni_updateSeekRange();
		// The native side stores the range in microseconds; it is returned in milliseconds.
		mseekInfo.mSeekRangeStart=(int) (mSeekRangeStart/1000);
		mseekInfo.mSeekRangeEnd=(int) (mSeekRangeEnd/1000);
		return mseekInfo;
	}
	
	String m_oriurl=null;
	
	boolean m_bIsmbr=false;
	
	@Override
	public int setDataSource(String strurl,int index){
		// Only URLs whose last '.' part starts with ".m3u8" are accepted, so a query after it
		// still passes. A URL with no '.' makes substring throw.
		if(!strurl.substring(strurl.lastIndexOf('.')).startsWith(".m3u8")){
			return -1;
		}else{
			//split m3u8
			String strm3u8file=null;//m3u8 file string
			// Kept in a field so abortSetDataSource can shut down its connection manager.
			mclient=new DefaultHttpClient();
			HttpGet getreq=new HttpGet(strurl);
			HttpResponse response = null;
			try {
				response = mclient.execute(getreq);
			}  catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			if(response==null){
				return -1;
			}else{
				if(response.getStatusLine().getStatusCode()==200){
					m_oriurl=strurl;
					try {
						strm3u8file=EntityUtils.toString(response.getEntity());
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//parser m3u8 file,this will make m_m3u8map populate
					if(this.parserM3U8File(strm3u8file,strurl)<0){
						return -1;
					}else{
						// A plain media playlist goes to native as-is. For a master playlist an
						// out-of-range index falls back to the first variant.
						if(!m_bIsmbr){
							this.jni_setDataSource(strurl);
						}else if(m_m3u8map.size()>0){
							if(index>=0&&index<m_m3u8map.size()){
								this.jni_setDataSource(m_m3u8map.get(index).absurl);
							}else{
								this.jni_setDataSource(m_m3u8map.get(0).absurl);
							}
						}
					}
				}else{
					// Any other status, such as 404, serves no playlist.
					return -1;
				}
			}
		}
		return 0;
	}
	
	@Override
	public void abortSetDataSource(){
		Log.v(LOG_TAG, "abort setdatasource");
		if(mclient!=null){
			ClientConnectionManager man=mclient.getConnectionManager();
			man.shutdown();
		}
	}
	
	@Override
	public boolean isMbrSource(){
		return m_bIsmbr;
	}
	
	@Override
	public List getPlayList(){
		List retList=null;
		// A master playlist returns m_m3u8map itself. Otherwise the list holds one item with
		// program id and bandwidth 0.
		if(!m_bIsmbr||this.m_m3u8map.size()==0){
			retList=new LinkedList<m3u8item>();
			if(m_oriurl!=null){
				retList.add(new m3u8item(0,0,m_oriurl));
			}
		}else{
			retList=m_m3u8map;
		}
		return retList;
	}
	
	@Override
	public synchronized int setPlayingurl(int progid,int bandwidth){
		int urlindex=0;
		String url=null;
		int ret=-1;
		for(urlindex=0;urlindex<m_m3u8map.size();urlindex++){
			m3u8item item=m_m3u8map.get(urlindex);
			// Both the program id and the bandwidth must match exactly, or -1 is returned.
			if(item.bandwidth==bandwidth&&item.programid==progid){
				url=item.absurl;
				break;
			}
		}
		if(urlindex==m_m3u8map.size()||url==null){
			ret=-1;
		}else{
			//exit the old player and enter the new player
			this.jni_native_finalize();
			this.jni_native_setup(Build.VERSION.SDK_INT,new WeakReference(this));//set up native method
			this.jni_setSurface(m_surface);
			this.jni_setDataSource(url);
			ret=0;
		}
		return ret;
	}
	
	@Override
	public void prepare(long timeoutus){
		this.jni_prepare(timeoutus);
	}

	@Override
	public void prepareAsync(){
		this.jni_prepareAsync();
	}
	
	@Override
	public void abortPrepare(){
		this.jni_aboutPrepare();
	}
	
	@Override
	public boolean isLiveSource(){
		return this.jni_isLiveSource();
	}
	
	
	@Override
	public streamInfo getStreamInfo(){
		streamInfo strInfo=new streamInfo();
		strInfo.bHasAudio=this.jni_hasAudio();
		strInfo.bHasVideo=this.jni_hasVideo();
		strInfo.ibitpersample=this.jni_getbitpersample();
		strInfo.ichannel=this.jni_getchannels();
		strInfo.iSamplerate=this.jni_getsamplerate();
		strInfo.iVideoHeight=this.jni_getVideoHeight();
		strInfo.iVideoWidth=this.jni_getVideoWidth();
		return strInfo;
	}
	
	@Override
	public int getPlayState(){
		//1->playing, 2->paused, 3->stopped
		int playstate=IGarlavoPlayer.PLAYSTATE_STOPPED;
		synchronized (mPositionLock) {
			if(mAudioTrack!=null){
				switch (mAudioTrack.getPlayState()) {
				case AudioTrack.PLAYSTATE_PAUSED:
					playstate=IGarlavoPlayer.PLAYSTATE_PAUSED;
					break;
				case AudioTrack.PLAYSTATE_PLAYING:
					playstate=IGarlavoPlayer.PLAYSTATE_PLAYING;
					break;
				default:
					playstate=IGarlavoPlayer.PLAYSTATE_STOPPED;
					break;
				}
			}
		}
		return playstate;
	}
	
	@Override
	public int getDuration(){
		return (int) (this.jni_getDuration()/1000);
	}
	@Override
	public int getCurrentPosition(){
		return (int) (this.jni_getCurrentPosition()/1000);
	}
	@Override
	public downloadInfo getDownloadInfo(){
		this.jni_getDownloadInfo();
		return mDowninfo;
	}
	
	private void playAudio_local(int channels,int bitpersample,int samplerate){
		assert channels!=0;
		assert bitpersample!=0;
		assert samplerate!=0;
		synchronized (mPositionLock) {
			//get audio param
			mChannels=channels;
			mBitsPerSample=bitpersample;
			mSampleRate=samplerate;
				// Bytes per frame, for example 16/8*2 = 4.
				mFrameSize=(bitpersample/8*channels);
				Log.v(LOG_TAG,"channel:"+mChannels+"bitpersample:"+mBitsPerSample+"samplerate:"+mSampleRate);
			//create audiotrack
			int audioFormat=bitpersample==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT;//encoding
			int channelConfig=channels==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO	;
			int bufferBytes=AudioTrack.getMinBufferSize(samplerate, channelConfig, audioFormat);
			mNotifyFrames=2048;
			// Notify period in microseconds, for example 1000000*2048/44100 = 46439. 1000000*2048
			// fits in an int only while mNotifyFrames stays below 2148.
			int updatePeriod=1000000*mNotifyFrames/mSampleRate;
			//init buffer size and notify time
			bufferBytes=(bufferBytes<(mFrameSize*mNotifyFrames)?mFrameSize*mNotifyFrames:bufferBytes);//modify the bufferbytes
			this.jni_setAudioBufferBytes(bufferBytes);
			this.jni_setNotifydelta(updatePeriod);
			mAudiodata=new byte[bufferBytes];
			// The track of an earlier start was only stopped; it is released before it is replaced.
			if(mAudioTrack!=null){
				mAudioTrack.release();
			}
			mAudioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channelConfig, audioFormat, bufferBytes,AudioTrack.MODE_STREAM);
			mAudioTrack.setPlaybackPositionUpdateListener(this);
			mAudioTrack.setPositionNotificationPeriod(mNotifyFrames);
			mPlayedFrames=0;
			mWriteBytes=0;
			mAudioTrack.play();
			mIsStop=false;
			maudiothread=new WriteAudioThread(this);
			maudiothread.start();
		}
	}
	private boolean writeAudio(){	
		synchronized (mPositionLock) {
			boolean bwrite=false;
			if(AudioTrack.PLAYSTATE_PLAYING==mAudioTrack.getPlayState()&&
					(mWriteBytes/mFrameSize)<=(mPlayedFrames+mNotifyFrames*10)){//buffer at most 10 notify periods ahead
				// size>0 queues audio and clears the seek flag, and 0 ends the writer loop. A
				// negative size writes nothing and is retried on the next 10 ms pass.
				int size=this.jni_writeAudio(mAudiodata,mAudiodata.length);
				if(size>0){
					mAudioTrack.write(mAudiodata, 0, size);
					mAudioDTSList.add(new Pair<Long, Integer>(mAudioDTS, size));
					mWriteBytes+=size;
					// The first audio written after a seek ends the seeking state that makes
					// seekTo return 1.
					synchronized (mSeeklock) {
						mSeeking=false;
					}
				}else if(size==0){//over
					Log.v("Audio Player Thread", "read Audio Data end");
					mIsStop=true;
				}
				bwrite=true;
			}
			return bwrite;
		}
	}
	private void stopAudio_local(){
		try {
			mIsStop=true;//set stop flag
			if(maudiothread!=null){
				maudiothread.join();
			}
		} catch (IllegalMonitorStateException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}

		// The writer thread is joined before this lock is taken, because writeAudio locks
		// mPositionLock. Joining while holding the lock would block both threads.
		synchronized (mPositionLock) {
			if(mAudioTrack!=null){
				mAudioTrack.stop();
			}
			mChannels=0;
			mBitsPerSample=0;
			mSampleRate=0;
			mFrameSize=0;
			mNotifyFrames=0;
			mPlayedFrames=0;
			mWriteBytes=0;
			mAudioDTSList.clear();
			
			//reset dts info
			this.jni_updatePosition(-1, -1);
			mcurBytesNotified=0;
		}
	}
	//static method
	
	private static void postEventFromNative(Object mediaplayer_ref,int notifyCode,int param1,int param2){
		GarlavoPlayer player=(GarlavoPlayer) ((WeakReference)mediaplayer_ref).get();
			if(null==player){
				return;
			}
			if(player.mNotify!=null){
				player.mNotify.OnNotify(notifyCode, param1, param2);
			}
	}
	private static void playAudio(Object mediaplayer_ref,int channels,int bitpersample,int samplerate){
		GarlavoPlayer player=(GarlavoPlayer) ((WeakReference)mediaplayer_ref).get();
		if(null==player){
			return;
		}
		player.playAudio_local(channels, bitpersample, samplerate);
	}
	private static void stopAudio(Object mediaplayer_ref){
		GarlavoPlayer player=(GarlavoPlayer) ((WeakReference)mediaplayer_ref).get();
		if(null==player){
			return;
		}
		player.stopAudio_local();
	}
	@Override
	public void onMarkerReached(AudioTrack track) {
		
	}
	@Override
	public void onPeriodicNotification(AudioTrack track) {
		synchronized (mPositionLock) {
			if(!mAudioDTSList.isEmpty()&&mSampleRate!=0&&mFrameSize!=0){
				mPlayedFrames+=mNotifyFrames;
				// Position is frames played times 1000000 over the sample rate, in microseconds.
				// DTS is the head chunk's DTS plus the bytes already played from that chunk,
				// turned into time. At 44100 Hz with 4-byte frames, 2048 frames played gives 46439
				// us, and 4096 bytes into the head chunk adds 1024 frames, or 23219 us.
				this.jni_updatePosition(mPlayedFrames*1000000/mSampleRate, mAudioDTSList.element().first+mcurBytesNotified*1000000L/mSampleRate/mFrameSize);
				mcurBytesNotified+=mNotifyFrames*mFrameSize;
				// Pops every chunk that is fully played and carries the leftover bytes into the
				// next chunk. The list head therefore stays the chunk now at the speaker.
				while(!mAudioDTSList.isEmpty()&&mcurBytesNotified>=mAudioDTSList.element().second){
					mcurBytesNotified-=mAudioDTSList.element().second;
					mAudioDTSList.poll();
				}
			}
		}
	}
	/**
	 * Polls every 10 ms until a stop or end of audio sets mIsStop.
	 */
	public void onWriteAudioThread(){
		while(!mIsStop){
			//write out
			this.writeAudio();
			
			try {
				Thread.sleep(10,0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//native method
	/*
	 * initialize the player
	 */
	private native void jni_native_setup(int sdkversion,Object mediaplayer_ref);
	private native void jni_native_finalize();
	private native int jni_getNativeVer();
	//get the neulionplayer info
	private native void jni_getPlayInfo();
	
	private native void jni_getDownloadInfo();
	//get the stream quality
	private native int jni_getBitrate();
	//play the media stream
	private native int jni_play();
	//stop the player
	private native void jni_stop();
	//pause the player
	private native void jni_pause();
	//resume the player
	private native void jni_resume();
	//seek to position
	private native int jni_seekTo(long posms);
	//update paramters from java
	private native void jni_updatePosition(long position,long dts);
	private native void jni_updateSeekRange();
	//setup datasource 
	private native void jni_setDataSource(String strurl);
	//get the current position
	private native long jni_getCurrentPosition();
	//get iplayer duration time
	private native long jni_getDuration();
	//get the player status
	private native boolean jni_isPlaying();
	//is prepared
	private native boolean jni_isPrepared();
	//is live source
	private native boolean jni_isLiveSource();
	//get if have audio
	private native boolean jni_hasAudio();
	//get if have video
	private native boolean jni_hasVideo();
	private native int jni_getVideoWidth();
	private native int jni_getVideoHeight();
	//the audio channel
	private native int jni_getchannels();
	//the audio bits persample
	private native int jni_getbitpersample();
	//the audio samplerate
	private native int jni_getsamplerate();
	
	private native void jni_prepare(long timeout);
	
	private native void jni_aboutPrepare();
	
	private native void jni_prepareAsync();
	
	private native void jni_setSurface(Object surface);
	
	
	
	//native audio track method
	private native void jni_setAudioBufferBytes(int Bytes);
	private native void jni_setNotifydelta(long us);
	private native int jni_writeAudio(byte[] outData,int size);
	private native static int jni_nativeinitstatic(int sdkversion,int logoutput,int indexffmpeg,String path);
	
	//define the inner class WriteThread
	private  class WriteAudioThread extends Thread{
		private GarlavoPlayer m_player=null;
		WriteAudioThread(GarlavoPlayer player){
			this.m_player=player;
			this.setName("Audio player Thread");
		}
		@Override
		public void run(){
			m_player.onWriteAudioThread();
			Log.v("Audio Player Thread", "audio thread out");
		}
	}
	
  //////////////////////////////////////////////////////////////////////////
	//the variant playlists of a master m3u8 file
	LinkedList<m3u8item> m_m3u8map=new LinkedList<m3u8item>();
	HttpClient mclient=null;
	//parse the m3u8 file and fill m_m3u8map
	private int parserM3U8File(String m3u8file,String oriurl){
		if(m3u8file==null){
			return -1;
		}
		// A playlist read again replaces the variants of the earlier one.
		m_m3u8map.clear();
		m_bIsmbr=false;
		int strleft=m3u8file.length();//get the left string front 0 to strleft
		String m3u8string=m3u8file;//m3u8 file string
		String substring=null;//the line string if have
		String relativeurl=null;
		// Only URLs ending in "m3u8" are parsed, which also gives the base for relative variant
		// URIs. Anything else returns 0 with no variants and m_bIsmbr false.
		if(oriurl.endsWith("m3u8")){
			relativeurl=oriurl.substring(0, oriurl.lastIndexOf('/')+1);
			while(strleft>0){
				//should get a line
				int linesize=this.getLine(m3u8string);
				strleft-=linesize;
				//get the String;
				substring=m3u8string.substring(0, linesize);
				m3u8string=m3u8string.substring(linesize);
				//judge string stuff
				int linelong=substring.length();
				
				//#:comment or master info
				if(substring.charAt(0)=='#'){
					// Drops the '#' and the trailing CR/LF run.
					substring=substring.substring(1, linelong-this.subffixnum(substring));
					//EXTM3U
					if(substring.startsWith("EXTM3U")){
					}
					//EXT-X-STREAM-INF
					else if(substring.startsWith("EXT-X-STREAM-INF")){						
						//get master info,program ID, bandwith
						substring=substring.length()>"EXT-X-STREAM-INF".length()?substring.substring("EXT-X-STREAM-INF".length()+1):"";
						int iprogramID=0;
						int ibandwidth=0;
						while(substring.length()>0){
							String attr=this.getNextattr(substring);
							substring=substring.substring(attr.length());
							// A quoted value with commas, such as CODECS, is split into pieces.
							// Those pieces match neither prefix below.
							int attrendindex=attr.indexOf(',');
							if(attrendindex>0){
								attr=attr.substring(0,attrendindex);
							}
							if(attr.startsWith("PROGRAM-ID")){
								String strprogram=attr.substring(attr.indexOf('=')+1);
								iprogramID=this.parseLeadingInt(strprogram);
							}
							if(attr.startsWith("BANDWIDTH")){
								String bandwidth=attr.substring(attr.indexOf('=')+1);
								ibandwidth=this.parseLeadingInt(bandwidth);
							}
						}
						//next line will be the url
						linesize=this.getLine(m3u8string);
						strleft-=linesize;
						substring=m3u8string.substring(0,linesize);
						int suffixindex=substring.indexOf('\r');
						if(suffixindex<0){
							suffixindex=substring.indexOf('\n');
						}
						substring=substring.substring(0,suffixindex>0?suffixindex:substring.length());
						//move to next line
						m3u8string=m3u8string.substring(linesize);
						String absurl=null;
						if(substring.indexOf("://")>0){
							//indicate that the url is a absoluteurl...
							absurl=substring;
						}else if(substring.indexOf("/")==0){
							//we will link the prefix to the url
							int schemeindex=relativeurl.indexOf("://");
							assert -1!=schemeindex:"meidia  url error";
							String strrelative=relativeurl.substring(schemeindex+"://".length());
							//find the line tag
							int hostendindex=strrelative.indexOf("/");
							// hostendindex is counted inside strrelative, so the scheme length is added
							// back.
							int indextotal=(hostendindex==-1?schemeindex+"://".length():hostendindex+schemeindex+"://".length());
							absurl=relativeurl.substring(0, indextotal)+substring;
						}else{
							absurl=relativeurl+substring;
						}
						//insert this uri to m_m3u8map
						m_m3u8map.addLast(new m3u8item(iprogramID,ibandwidth,absurl));
						//indicate this is a mbr m3u8 file
						m_bIsmbr=true;
					}
					//EXT-X-TARGETDURATION
					else if(substring.startsWith("EXT-X-TARGETDURATION")){
					}
					//EXT-X-MEDIA-SEQUENCE
					else if(substring.startsWith("EXT-X-MEDIA-SEQUENCE")){
					}
					//EXT-X-PROGRAM-DATE-TIME
					else if(substring.startsWith("EXT-X-PROGRAM-DATE-TIME")){
					}
					//EXTINF
					else if(substring.startsWith("EXTINF")){
					}
				}
			}
		}
		return 0;
	}
	
	
	/**
	 * Returns the length of the first line plus every CR/LF after it, so blank lines are
	 * swallowed. For "ab\r\n\r\ncd" this returns 6.
	 */
	private int getLine(String str) {
		boolean bgetline=false;
		for(int i=0;i<str.length();i++){
			if(str.charAt(i)=='\r'||str.charAt(i)=='\n'){
				bgetline=true;
			}else{
				//maybe a new line
				if(bgetline){
					return i;
				}
			}
		}
		return str.length();
	}

	/**
	 * get the sum of str suffix \r\n, 0 if str has only \r\n
	 */
	private int subffixnum(String str){
		int suffixnum=0;
		for(int i=str.length();i>0;i--){
			if(str.charAt(i-1)=='\n'||str.charAt(i-1)=='\r'){
				suffixnum++;
			}else{
				return suffixnum;
			}
		}
		return 0;
	}
	/**
	 * Reads the leading digits. No digits, or a value beyond int range, gives 0.
	 */
	private int parseLeadingInt(String str){
		int index=0;
		while(index<str.length()&&str.charAt(index)>='0'&&str.charAt(index)<='9'){
			index++;
		}
		if(index==0){
			return 0;
		}
		try{
			return Integer.parseInt(str.substring(0, index));
		}catch(NumberFormatException e){
			return 0;
		}
	}
	/**
	 * Returns everything through the first comma and any spaces or commas after it, so the caller
	 * advances past the separators. "PROGRAM-ID=1, BANDWIDTH=800000" gives "PROGRAM-ID=1, ". A
	 * leading comma returns the whole string.
	 */
	private String getNextattr(String attrstring) {
		int index=attrstring.indexOf(',');
		if(index>0){
			while(index<attrstring.length()&&(attrstring.charAt(index)==' '||attrstring.charAt(index)==',')){
				index++;
			}
			return attrstring.substring(0,index);
		}else{
			return attrstring;
		}
	}
	boolean m_bIsfinalized=false;
	
	Surface m_surface=null;

	

}
