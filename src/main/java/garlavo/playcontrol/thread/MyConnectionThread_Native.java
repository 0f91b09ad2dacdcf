/*
 * Probes a media URL on a background thread with one HTTP request and, on a 200 reply, hands the
 * host, content type and length to the player; any exception sets stream type 0 and non-VOD.
 */
package garlavo.playcontrol.thread;

import java.net.HttpURLConnection;
import java.net.URL;

import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.util.Log;

/**
 * 获取Native 播放的视频信息，HostName，mediaType，mediaSize，视频类型是否是VOD
 * 
 */
public class MyConnectionThread_Native extends Thread
{
	String urlString;
	
	DefaultPlayerActivity player;
	
	public MyConnectionThread_Native(DefaultPlayerActivity context, String url)
	{
		urlString = url;
		player = context;
	}
	
	public void run()
	{
		try
		{
			URL url = new URL(urlString);
			
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			
			if (con.getResponseCode() == 200)
			{
				String type = con.getContentType();
				// getContentLength returns -1 when the server sends no length, and that value is
				// passed on unchanged.
				int size = con.getContentLength();
				
				player.setHostName(url.getHost());
				player.setMediaType(type);
				player.setStreamType(1);
				player.setMediaSize(size);
				Log.d("media size: " + size);
			}
			con.disconnect();
		}
		catch (Exception e)
		{
			player.setStreamTypeIsVod(false);
			player.setStreamType(0);
			Log.w("MyConnectionThread " + e.toString());
		}
	}
}
