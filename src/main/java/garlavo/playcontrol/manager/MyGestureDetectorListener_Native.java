/*
 * The same scroll-to-volume mapping, driving a DefaultPlayerActivity. onDown stores the x
 * position, and onScroll turns movement since the previous event into changeVolume calls of ±1 or
 * ±2.
 */
package garlavo.playcontrol.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import garlavo.playcontrol.DefaultPlayerActivity;

public class MyGestureDetectorListener_Native implements GestureDetector.OnGestureListener {
	private DefaultPlayerActivity player;
	private float lastPoint;
	private long time, lastTime;

	public MyGestureDetectorListener_Native(DefaultPlayerActivity player) {
		this.player = player;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		lastPoint = e.getX();

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		time = System.currentTimeMillis();

		// lastTime starts at 0, so the delta check rejects the first scroll after creation.
		long delta = time - lastTime;
		// Horizontal movement since the last event, in steps of 20 pixels
		int vol = (int) (e2.getX() - lastPoint) / 20;
		// Accepted only 15 to 100 ms after the last event and within ±5 steps. A 30 px move gives
		// 1 and +1; 110 px gives 5 and +2; 130 px gives 6 and is ignored.
		if (player != null && delta >= 15 && delta <= 100 && vol <= 5
				&& vol >= -5) {
			if (vol > 2 && vol <= 10) {
				player.changeVolume(2);
			} else if (vol > 0 && vol <= 2) {
				player.changeVolume(1);
			} else if (vol >= -2 && vol < 0) {
				player.changeVolume(-1);
			} else if (vol >= -10 && vol < -2) {
				player.changeVolume(-2);
			}
		}

		// The position advances even when the event is rejected, so slow drags under 20 pixels per
		// event never add up to a step.
		lastPoint = e2.getX();
		lastTime = time;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
