/*
 * Shows the battery charge in a TextView on a GarlaVoPlayerActivity. After registerReceiver, each
 * battery-changed broadcast stores level and scale and calls setBatteryInfoLevel. That method
 * posts a runnable to the supplied Handler, which colors and fills the text and sets or clears the
 * activity's low-power flag. getBatteryLevel reads the last stored pair. unregisterReceiver undoes
 * the registration on the same context.
 */
package garlavo.playcontrol.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;

import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.util.Log;

public class MyBatteryManager {
	private GarlaVoPlayerActivity player;
	private Context mContext;
	private Handler mHandler;
	private TextView tv;
	/**
	 * These start values make getBatteryLevel return 100*1/100 = 1 until the first broadcast
	 * arrives.
	 */
	private int level = 1, scale = 100;

	public MyBatteryManager(Context context, Handler handler, TextView textView) {
		mContext = context;
		// The context must be a GarlaVoPlayerActivity, or this cast throws ClassCastException.
		this.player = (GarlaVoPlayerActivity) context;
		mHandler = handler;
		tv = textView;
		Log.v("BatteryManager");
	}

	public void registerReceiver() {
		mContext.registerReceiver(mIntentReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	public int getBatteryLevel() {
		// Multiplies before dividing, so integer division keeps precision: level 50 with scale 200
		// gives 5000/200 = 25.
		return 100*level/scale;

	}
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("MyBatteryManager BroadcastReceiver " + action);
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				level = intent.getIntExtra("level", 0);
				// Missing extras default to level 0 and scale 100, which gives 0%.
				scale = intent.getIntExtra("scale", 100);
				setBatteryInfoLevel(level * 100 / scale);
			}
		}
	};

	public void setBatteryInfoLevel(final int percent) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Red below 35%, yellow below 45%, white again once recovered
				if (percent < 35) {
					player.setLowPower(true);
					tv.setTextColor(Color.argb(150, 255, 0, 0));
				} else if (percent >= 35 && percent < 45) {
					tv.setTextColor(Color.argb(150, 255, 215, 0));
				} else {
					// White again from red or yellow.
					tv.setTextColor(Color.argb(255, 255, 255, 255));
					if (player.getLowPower() == true) {
						player.setLowPower(false);
					}
				}
				tv.setText("Battery: " + String.valueOf(percent) + "%");
			}
		};

		mHandler.post(runnable);
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(mIntentReceiver);
		Log.v("batteryManager unregisterReceiver");
	}

}
