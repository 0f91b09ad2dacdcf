/*
 * Runs one seek on its own thread. It reads the target from the activity's getPos() and seeks the
 * player there. If the player is not already playing, it starts playback, then clears the
 * activity's ended flag. The seeking flag is volatile, so other threads polling isSeeking() see it
 * while seekTo runs.
 */
package garlavo.playcontrol.thread;

import garlavo.playcontrol.IGarlavoPlayer;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.util.Log;

/**
 * 改变视频当前位置
 * 
 */
public class MySeekThread extends Thread
{
	GarlaVoPlayerActivity player;
	
	private volatile boolean seeking = false;
	
	private long pos;
	
	private static final int PLAYSTATE_PLAYING = 1;		//播放状态：播放中
	
	IGarlavoPlayer                  m_garlavoPlayer         = null;
	
	public MySeekThread(GarlaVoPlayerActivity player, IGarlavoPlayer m_garlavoPlayer)
	{
		this.player = player;
        this.m_garlavoPlayer = m_garlavoPlayer;
	}

	public boolean isSeeking()
	{
		return seeking;
	}

	public void run()
	{
		Log.d("MySeekThread run");
		
		if (m_garlavoPlayer != null && player != null)
		{
			pos = player.getPos();
			
			seeking = true;
			
			// The finally block clears the flag even if seekTo throws, so isSeeking() cannot stay
			// true.
			try {
				m_garlavoPlayer.seekTo(pos); //seek 到pos位置的视频
			} finally {
				seeking = false;
			}
			
            Log.d("m_garlavoPlayer.seekTo(pos)   " + pos);
			int playstate =  0 ;
            synchronized (m_garlavoPlayer) {
                playstate = m_garlavoPlayer.getPlayState();
                //改变位置前视频可能是暂停、停止或播放状态，
                //改变位置后，视频应该是playing 状态
                if (playstate != PLAYSTATE_PLAYING)
                {
                	m_garlavoPlayer.start(); //如果非playing状态，则更改为playing
                }
            }
			player.setEnded(false);
			Log.d("m_garlavoPlayer.getPlayState: " + m_garlavoPlayer.getPlayState());
		}
		else
		{
			Log.i("MySeekThread off~~  ");
		}
	}
}
