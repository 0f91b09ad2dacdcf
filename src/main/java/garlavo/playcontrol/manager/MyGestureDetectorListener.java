/*
 * Maps horizontal scroll movement to volume changes on a GarlaVoPlayerActivity. onDown records the
 * touch x, and each onScroll compares the new x and time with the previous event before calling
 * changeVolume.
 */
package garlavo.playcontrol.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import garlavo.playcontrol.GarlaVoPlayerActivity;

public class MyGestureDetectorListener implements GestureDetector.OnGestureListener {
	private GarlaVoPlayerActivity player;
	private float lastPoint;
	private long time, lastTime;

	public MyGestureDetectorListener(GarlaVoPlayerActivity player) {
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

		// The first scroll sees lastTime 0, so delta is huge and that event changes nothing.
		long delta = time - lastTime;
		// Horizontal movement since the last event, in steps of 20 pixels
		int vol = (int) (e2.getX() - lastPoint) / 20;
		// Only events 15 to 100 ms apart, with at most five 20-pixel steps, count. A 45 px move
		// gives 2 and volume +1; -70 px gives -3 and volume -2; under 20 px gives 0 and nothing
		// happens.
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
