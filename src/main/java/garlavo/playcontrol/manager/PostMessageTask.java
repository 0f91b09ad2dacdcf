/*
 * Sends playback reports to a server on a timer, each as a form-encoded POST body.
 * scheduleAtFixedRate starts a Timer whose MyTask runs at once and then periodically on the
 * timer's background thread. Each run builds a key=value string in getUrlParams from the activity,
 * the player's play information and a PlayerManager, then posts it and logs the first line of the
 * reply. The counter num is shared by the task thread and cancel: it is sent as msgID and rises
 * after each successful post, and cancel resets it to 0.
 */
package garlavo.playcontrol.manager;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import garlavo.playcontrol.IGarlavoPlayer;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.Params;
import garlavo.playcontrol.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostMessageTask {
	// live
	public static int LIVE = 0;
	public static int VOD = 1;

	private GarlaVoPlayerActivity player;

	private IGarlavoPlayer m_garlavoPlayer;
	private PlayerManager playerInfo;

	private Params params ;

	// timeTask
	private Timer timer;

	/**
	 * Parsed from the server address on the first post and kept for every later post, even across
	 * cancel and a new schedule.
	 */
	private URL url = null;
	/**
	 * Parsed again on every report; when parsing fails it keeps its previous value, which is null
	 * before any success.
	 */
	private URL streamUrl = null;

	/**
	 * Successful posts since construction or the last cancel, so the first report carries msgID=0.
	 */
	private int num = 0;

	public PostMessageTask(GarlaVoPlayerActivity garlaVoPlayer,
			IGarlavoPlayer m_garlavoPlayer,Params param) {
		super();
		this.player = garlaVoPlayer;
		this.m_garlavoPlayer = m_garlavoPlayer;

		this.params = param;
	}

	/**
	 * Each call makes a new Timer and a new PlayerManager; the first run starts immediately (delay
	 * 0), then one follows every delay milliseconds.
	 */
	public void scheduleAtFixedRate(int createType, long delay) {

		timer = new Timer();
		MyTask task = new MyTask();
		playerInfo = new PlayerManager(player);
		timer.scheduleAtFixedRate(task, 0, delay);

	}

	/**
	 * The null check lets this run before any schedule or twice in a row; a run already in
	 * progress still finishes.
	 */
	public void cancel() {

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		num = 0;

		Log.v("postMessageTask Cancel");

	}

	/**
	 * With fixed-rate scheduling, a slow post can be followed by runs in quick succession to catch
	 * up.
	 */
	class MyTask extends TimerTask {
		String serverUrl ;
		@Override
		public void run() {
			// Read from params only on this task object's first run and reused afterwards.
			if(serverUrl == null){
				serverUrl = params.getServerUrl() ;
			}
			// 方法1：这里面包含自己做的http请求，方法地址在postMessage_HttpURL
			postMessage_HttpURL();

			Log.v("PostMessageTask " + num);

		}

		/**
		 * Opens a fresh connection per run and writes the body before reading the reply;
		 * getInputStream throws on an error status, so any failure is printed and the run ends
		 * without counting.
		 */
		private void postMessage_HttpURL() {
			try {
				if (url == null) {
					url = new URL(serverUrl);
				}
				// 建立连接
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();

				// 设置连接属性
				httpConn.setDoOutput(true);// 使用 URL 连接进行输出
				httpConn.setDoInput(true);// 使用 URL 连接进行输入
				httpConn.setRequestMethod("POST");// 请求方法为 POST
				httpConn.setUseCaches(false);// 忽略缓存
				httpConn.setInstanceFollowRedirects(true);// 设置本次连接是否自动重定向
				httpConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				// 建立连接
				httpConn.connect();

				// 建立输出流，向指向的URL传入参数
				DataOutputStream dos = new DataOutputStream(
						httpConn.getOutputStream());

				String content = getUrlParams();
				Log.d(content);
				dos.writeBytes(content);
				dos.flush();
				dos.close();

				// 输出返回结果
				InputStream is = httpConn.getInputStream();
				DataInputStream dis = new DataInputStream(is);
				Log.i(dis.readLine());

				// 关闭连接
				httpConn.disconnect();
				// Counted only after a reply, so a failed post is retried with the same msgID on
				// the next run.
				num++;
			} catch (Exception err) {
				err.printStackTrace();
			}

		}

		/**
		 * Apache-client sender: the whole report becomes one UTF-8 form field named par, so its
		 * own & and = are percent-encoded. num rises before sending, and exceptions are dropped
		 * silently.
		 */
		private void postMessage_HttpClient() {
			num++;

			if (url == null) {
				try {
					url = new URL(serverUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			// 使用HttpPost方法发送URL
			HttpPost httpRequest = new HttpPost(serverUrl);

			// 建立请求参数
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("par", getUrlParams()));

			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(params,
						"utf-8");
				httpRequest.setEntity(httpEntity);
				// 使用HttpClient发送请求
				HttpClient httpClient = new DefaultHttpClient();
				// 发送请求
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 解析返回的内容
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 打印返回字符
					Log.d(EntityUtils.toString(httpResponse.getEntity()));// 获得返回的结果
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns an empty string, and so an empty body, when the player interface or the activity is
	 * null.
	 */
	public String getUrlParams() {

		// playerInfo is not checked here; it is only set by scheduleAtFixedRate.
		if (m_garlavoPlayer == null || player == null) {
			return "";
		}
		try {
			streamUrl = new URL(player.getUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		StringBuffer stringBuffer = new StringBuffer();

		IGarlavoPlayer.playInfo playInfo = m_garlavoPlayer
				.getPlayInformation();

		stringBuffer.append("siteID="+ player.getApplicationName());
		stringBuffer.append("&productID="+ player.getApplicationName());
		stringBuffer.append("&clientID=" + playerInfo.getClientID());
		stringBuffer.append("&viewID=" + player.getViewID());
		stringBuffer.append("&msgID=" + num);
		stringBuffer.append("&eventType=" + playerInfo.getEventType());
		stringBuffer.append("&deviceType=" + playerInfo.getDeviceType());
		// The URL and the description may hold '&' or '=', so they are form-encoded.
		stringBuffer.append("&streamURL=" + Uri.encode(String.valueOf(streamUrl)));
		stringBuffer.append("&os=" + playerInfo.getOS());
		stringBuffer.append("&player=garlavo_player."
				+ m_garlavoPlayer.getNativeVer());
		stringBuffer.append("&streamDescription="+ Uri.encode(params.getStreamDescription()));
		stringBuffer.append("&streamType=" + player.getStreamType());
		stringBuffer.append("&networkType=" + playerInfo.getNetworkType());

		stringBuffer.append("&windowMode=" + player.getWindowsMode());
		// Host of the stream address, or empty while none has parsed.
		stringBuffer.append("&cdnName=" + (streamUrl != null ? streamUrl.getHost() : ""));

		// Milliseconds truncated to whole seconds, so 65432 gives 65.
		stringBuffer.append("&playTime=" + player.getPlayTimeDuration()/1000L);
		stringBuffer.append("&bitrate=" + playInfo.streambitrate/1000);
		stringBuffer.append("&bytesLoaded=" + playInfo.downloaddatasize);
		stringBuffer.append("&dropFrameCount="+ String.valueOf(playInfo.dropedsample+playInfo.convertdroppedframe));
		stringBuffer.append("&startupTime=" + player.getStartUpTime());

		int count = player.getBufferCount();

		// bufferLength is always 0, then one bufferTime=0 pair is added per buffer event: a count
		// of 3 adds three pairs, and zero or a negative count adds none.
		stringBuffer.append("&bufferLength=" + 0);
		for (int countIndex = 0; countIndex < count; countIndex++) {
			stringBuffer.append("&bufferTime=" + 0);
		}

		return stringBuffer.toString();
	}

}
