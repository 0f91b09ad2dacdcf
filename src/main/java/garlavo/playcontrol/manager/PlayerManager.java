package garlavo.playcontrol.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import garlavo.playcontrol.GarlaVoPlayerActivity;

/**
 * Device, network and player-state values for the status posts of PostMessageTask. Its getters
 * run on the post task's Timer thread.
 */
public class PlayerManager {
	private Context context;
	private GarlaVoPlayerActivity player;

	public PlayerManager(GarlaVoPlayerActivity player) {
		this((Context) player);
		this.player = player;
	}

	/**
	 * For a player whose state is read by a subclass's getEventType.
	 */
	protected PlayerManager(Context context) {
		this.context = context;
	}

	/**
	 * The device's Android ID, or null when the device has none.
	 */
	public String getClientID() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * The player's state at the time of the post: "end", "buffering" (also before the first
	 * PLAYING notify), "playing" or "paused".
	 */
	public String getEventType() {
		if (player.getEnded()) {
			return "end";
		} else if (player.getBuffering()) {
			return "buffering";
		} else if (player.isPlaying()) {
			return "playing";
		}
		return "paused";
	}

	/**
	 * The device model, for example "Nexus One".
	 */
	public String getDeviceType() {
		return Build.MODEL;
	}

	/**
	 * "android_" and the release, for example "android_2.2".
	 */
	public String getOS() {
		return "android_" + Build.VERSION.RELEASE;
	}

	/**
	 * The type name of the connected network, such as "WIFI" or "MOBILE", or "none" without a
	 * connection.
	 */
	public String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return "none";
		}
		return networkInfo.getTypeName();
	}

}
