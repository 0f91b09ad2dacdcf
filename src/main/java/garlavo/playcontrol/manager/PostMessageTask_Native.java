/*
 * Posts form-encoded playback reports about a DefaultPlayerActivity to a server on a timer.
 * scheduleAtFixedRate creates a PlayerManager_Native and a Timer whose MyTask posts at once and
 * then every interval. Each post asks getUrlParams for the body and logs the first line of the
 * reply. The message id comes from PlayerManager_Native, while the local counter num only feeds
 * the log and counts attempts, including failed ones.
 */
package garlavo.playcontrol.manager;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import garlavo.playcontrol.DefaultPlayerActivity;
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

public class PostMessageTask_Native {
	private DefaultPlayerActivity mainPlayer;

	private PlayerManager_Native playerInfo;

	private Params params;

	// 定时器
	private Timer timer;

	/**
	 * Built from params on the first post and reused for all later posts.
	 */
	private URL url;
	/**
	 * Parsed from the activity once and then cached, so a later change of stream address does not
	 * reach the reports; a failed parse is retried on the next call.
	 */
	private URL streamUrl;

	// 发送次数
	private int num;

	public PostMessageTask_Native(DefaultPlayerActivity mainPlayer, Params params) {
		super();
		streamUrl = null;
		num = 0;
		this.mainPlayer = mainPlayer;
		this.params = params;
	}

	/**
	 * The first post runs immediately (delay 0), then one runs every interval milliseconds on the
	 * timer's thread.
	 */
	public void scheduleAtFixedRate(int delayTime, long interval) {
		timer = new Timer();
		MyTask myTask = new MyTask();
		playerInfo = new PlayerManager_Native(mainPlayer);
		timer.scheduleAtFixedRate(myTask, 0L, interval);
	}

	/**
	 * Stops future runs and purges them from the timer queue; num is left as it is, so the logged
	 * count continues across schedules.
	 */
	public void cancel() {
		timer.cancel();
		timer.purge();
		timer = null;
		Log.d("PostMessageTask Cancel");
	}

	/**
	 * Returns an empty string until scheduleAtFixedRate has created playerInfo, or when the
	 * activity is null. Otherwise the pairs follow a fixed order, with bitrate and dropFrameCount
	 * fixed at 0 and a fixed player tag.
	 */
	public String getUrlParams() {
		String params = "";
		if (playerInfo == null || mainPlayer == null) {
			return params;
		}
		if (streamUrl == null) {
			try {
				streamUrl = new URL(mainPlayer.getUrl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("siteID=" + mainPlayer.getApplicationName());
		stringBuffer.append("&clientID=" + playerInfo.getClientID());
		stringBuffer.append("&viewID=" + mainPlayer.getViewID());
		stringBuffer.append("&productID=" + mainPlayer.getApplicationName());
		stringBuffer.append("&msgID=" + playerInfo.getMsgID());
		stringBuffer.append("&eventType=" + playerInfo.getEventType());
		// Milliseconds truncated to whole seconds, so 9999 gives 9.
		stringBuffer.append("&playTime="
				+ mainPlayer.getPlayTimeDuration() / 1000L);
		stringBuffer.append("&deviceType=" + playerInfo.getDeviceType());
		// The URL and the description may hold '&' or '=', so they are form-encoded.
		stringBuffer.append("&streamURL=" + Uri.encode(String.valueOf(streamUrl)));
		stringBuffer.append("&streamDescription="
				+ Uri.encode(this.params.getStreamDescription()));
		stringBuffer.append("&streamType=" + mainPlayer.getStreamType());
		stringBuffer.append("&os=" + playerInfo.getOS());
		stringBuffer.append("&player=android_0.0_test");
		stringBuffer.append("&networkType=" + playerInfo.getNetworkType());
		stringBuffer.append("&bitrate=0");
		stringBuffer.append("&bytesLoaded=" + mainPlayer.getHasLoadedBytes());
		stringBuffer.append("&dropFrameCount=0");
		stringBuffer.append("&windowMode=" + mainPlayer.getWindowsMode());
		// Host of the cached stream address, or empty while none has parsed.
		stringBuffer.append("&cdnName=" + (streamUrl != null ? streamUrl.getHost() : ""));

		stringBuffer.append("&startupTime=" + mainPlayer.getStartUpTime());

		// After a bufferLength of 0, one bufferTime=0 pair is added per counted buffer event, so a
		// count of 2 adds two pairs.
		stringBuffer.append("&bufferLength=" + 0);
		int bufferCount = mainPlayer.getBufferCount();
		for (int i = 0; i < bufferCount; i++) {
			stringBuffer.append("&bufferTime=" + 0);
		}
		params = stringBuffer.toString();
		return params;
	}

	class MyTask extends TimerTask {
		String serverUrl;

		@Override
		public void run() {
			postMessage_HttpURL();
			Log.v("PostMessageTask " + num);
		}
		/*
		 * POST请求网络 方法1： 使用java自定义系统请求http
		 */
		private void postMessage_HttpURL() {
			// Counted before connecting, so num reflects attempts rather than successes.
			num++;
			DataOutputStream dos;
			try {
				if (url == null) {
					url = new URL(params.getServerUrl());
				}
				// 建立连接
				HttpURLConnection httpConn;

				httpConn = (HttpURLConnection) url.openConnection();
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

				dos = new DataOutputStream(httpConn.getOutputStream());

				// This local hides the outer params field; the server address was already read
				// from that field above.
				String params = getUrlParams();
				Log.d(params);
				dos.writeBytes(params);
				dos.flush();
				dos.close();

				// 输出返回结果
				InputStream is = httpConn.getInputStream();
				DataInputStream dis = new DataInputStream(is);
				Log.i(dis.readLine());

				// 关闭连接
				httpConn.disconnect();

			} catch (IOException e) {
				// Network and stream errors are printed and this run ends; the next scheduled run
				// tries again with a new connection.
				e.printStackTrace();
			}
		}
		/**
		 * Apache-client sender: the report becomes one form field named par, encoded as gb2312,
		 * and the reply body is logged only for status 200. Exceptions are dropped silently, and
		 * the address comes from the task's own serverUrl field rather than params.
		 */
		private void postMessage_HttpClient() {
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

			// 绑定参数
			params.add(new BasicNameValuePair("par", getUrlParams()));

			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(params,
						"gb2312");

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
}
