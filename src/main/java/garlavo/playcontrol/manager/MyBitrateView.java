/*
 * Custom View that charts bitrate over time. updateBitrate starts a background thread that, every
 * shortSleepTime ms, takes the player's point list reference and calls postInvalidate; stop clears
 * the loop flag and interrupts that thread. Each onDraw computes the plot box from width and
 * height. drawAxis then loads the bitrate ladder into the bitrate field and draws the axes and one
 * dashed guide per ladder entry. drawLine and drawAveLine read that field, so the axis has to be
 * drawn first. The last ladder entry sets the top of the y scale.
 */
package garlavo.playcontrol.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.util.Log;
import garlavo.playcontrol.util.Util;

public class MyBitrateView extends View {

	/**
	 * Static, so all instances share these corners; onDraw recomputes them from this view's size
	 * before using them.
	 */
	private static float startX = 0;
	private static float startY = 0;
	private static float destinationX = 0;
	private static float destinationY = 0;
	private int[] bitrate;
	private Util util;
	private Paint aveLinePaint;

	private boolean bLoop = true;
	private Thread update;
	private GarlaVoPlayerActivity player;
	private List<String> pointList = new ArrayList<String>();
	private static long shortSleepTime = 10000;

	private int width,height;
	public static void initialize()
	{
	}
	
	public MyBitrateView(Context context, Util util,int width,int height) {
		super(context);

		this.player = (GarlaVoPlayerActivity) context;
		this.util = util;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint drawPaint = new Paint();
		drawPaint.setColor(Color.GREEN);
		drawPaint.setStrokeWidth(2);
		drawPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		if (canvas != null) {
			// Integer arithmetic runs before the float store: width 600 and height 400 give startX
			// 40, startY 360, destinationX 540 and destinationY 40.
			startX = width*1/15;
			startY = height*9/10;
			destinationX = width*9/10;
			destinationY = height*1/10;
			
			Paint axisPaint = new Paint();
			axisPaint.setColor(Color.GRAY);
			axisPaint.setStrokeWidth((float) 0.5);
			axisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			drawAxis(canvas, axisPaint, startX, startY, destinationX,
					destinationY);
			
		}

		// drawLine uses the bitrate field that drawAxis has just filled. It also divides by the
		// list size, so an empty list must not reach it.
		if (canvas != null && pointList != null && pointList.size() > 0) {
			drawLine(canvas, pointList, drawPaint, startX, startY,
					destinationX, destinationY);
		}
	}

	public void updateBitrate() {
		bLoop = true;
		update = new Thread(new Runnable() {
			@Override
			public void run() {
				while (bLoop) {
					try {
						Log.d("updateView");
						
						// Only the reference is swapped, so onDraw draws the list the player
						// returned at this moment.
						pointList = player.getPointList();
						MyBitrateView.this.postInvalidate();
						Thread.sleep(shortSleepTime);
					} catch (Exception e) {
						// A thread that a later updateBitrate has replaced leaves the flag to it.
						if (update == Thread.currentThread()) {
							bLoop = false;
						}
						return;
					}
				}
				Log.d("updateBitrate off");
			}
		});
		update.start();
	}

	public void stop() {
		bLoop = false;
		if (update != null)
			update.interrupt();
	}

	private void drawAxis(Canvas canvas, Paint paint, float startX,
			float startY, float destinationX, float destinationY) {
		float x = startX;
		float y = startY;

		int textOffsetY = 5;
		int textOffsetX = 50;

		int lengthOfShortLine = 15;
		// Dash count: a 500-pixel axis gives 500 / 30 = 16 dashes per guide line.
		int numOfLineGap = ((int) (destinationX - startX))
				/ (lengthOfShortLine * 2);
		float offsetX = lengthOfShortLine;

		int radius = 5;
		bitrate = util.getBandwidth();

		// Fall back to a default bitrate ladder when none is known
		if (bitrate == null || bitrate.length == 1 && bitrate[0] == 0) {
			bitrate = new int[] { 250000, 450000, 600000, 800000, 1000000 };
		}

		int length = bitrate.length;

		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth((float) 1.5);

		canvas.drawLine(startX, startY, startX, destinationY, whitePaint);
		canvas.drawLine(startX, startY, destinationX, startY, whitePaint);

		canvas.drawCircle(startX, destinationY, radius, whitePaint);
		canvas.drawCircle(destinationX, startY, radius, whitePaint);
		
		Paint yellowPaint = new Paint();
		yellowPaint.setColor(Color.YELLOW);
		yellowPaint.setStrokeWidth((float) 1.5);
		yellowPaint.setTextSize(11);
		yellowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		for (int k = 0; k < length; k++) {
			// Heights are relative to the last ladder entry: on a 320-pixel axis, 250000 / 1000000
			// puts the guide 80 pixels above the base.
			float offsetY = (startY - destinationY) * bitrate[k]
					/ bitrate[length - 1];

			x = startX + offsetX;
			y = startY - offsetY;

			canvas.drawText(String.valueOf(bitrate[k] / 1000) + " k", x
					- textOffsetX, textOffsetY + y, yellowPaint);

			// Dashed horizontal guide line for this bitrate level
			for (int i = 0; i < numOfLineGap; i++) {
				canvas.drawLine(x, y, x + lengthOfShortLine, y, paint);
				// Moves past the dash plus an even share of the leftover width: (500 - 17*15) / 16
				// is about 15.3 pixels of gap.
				x = x
						+ lengthOfShortLine
						+ (destinationX - startX - (numOfLineGap + 1)
								* lengthOfShortLine) / numOfLineGap;
			}
		}

		// Placed from the x and y left by the last loop pass, near the right end of the top guide.
		drawString(canvas, "Bitrate Chart", x - textOffsetX, y, x + textOffsetX,
				y);
	}

	private void drawString(Canvas canvas, String str, float startX,
			float startY, float destinationX, float destinationY) {
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setTextSize(12);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawText(str, startX, startY, paint);
	}

	private void drawLine(Canvas canvas, List<String> list, Paint paint,
			float startX, float startY, float destinationX, float destinationY) {
		float oldX = startX, oldY = startY;
		float curX, curY;
		int value;
		int aveBitrate = 0;
		int size = list.size();
		int step = 10;
		int length = bitrate.length;

		for (int i = 0; i < size; i++) {
			// Each entry must parse as an integer, or Integer.valueOf throws
			// NumberFormatException.
			value = Integer.valueOf(list.get(i));

			aveBitrate += value;
			// The size is rounded down to a multiple of ten, plus ten. For example, 25 points give
			// 30 slots, so with width 600 and startX 40 each step is (600-120)/30 = 16 pixels.
			curX = oldX + (width - 3 * startX) / (size / 10 * 10 + 10);
			// Values are scaled against the top ladder entry divided by 1000: 500 against 1000000
			// gives 500/1000, which puts the point halfway up a 320-pixel axis.
			curY = startY - (startY - destinationY) * value
					/ (bitrate[length - 1] / 1000);

			canvas.drawLine(oldX, oldY, curX, curY, paint);
			oldX = curX;
			oldY = curY;

			// From 60 points on, numbered ticks appear every 30 points instead of every 10, along
			// the base of the chart.
			if (size >= 60)
				step = 30;

			if ((i + 1) % step == 0) {
				float radius = (float) 1.5;
				drawPoint(canvas, paint, radius, i + 1, curX, startY);
			}
		}

		if (aveLinePaint == null) {
			aveLinePaint = new Paint();
			aveLinePaint.setColor(Color.CYAN);
			aveLinePaint.setStrokeWidth((float) 1.5);
			aveLinePaint.setTextSize(11);
			aveLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		// Integer average, truncated; size is above zero because onDraw checks it first.
		drawAveLine(canvas, aveBitrate / size, aveLinePaint);
	}

	private void drawPoint(Canvas canvas, Paint paint, float radius,
			long pointNum, float x, float y) {
		float offsetY = 15;
		canvas.drawCircle(x, y, radius, paint);
		canvas.drawText(String.valueOf(pointNum), x - 5, y + offsetY, paint);
	}

	private void drawAveLine(Canvas canvas, int aveBitrate, Paint cyanPaint) {
		float offsetX = 15;
		int textOffsetY = 5;
		int textOffsetX = 50;

		int length = bitrate.length;
		// Uses the same scale as the plotted line, so the average lines up with the points.
		float aveY = startY - (startY - destinationY) * aveBitrate
				/ (bitrate[length - 1] / 1000);

		canvas.drawLine(startX, aveY, destinationX, aveY, cyanPaint);
		canvas.drawText(String.valueOf(aveBitrate) + " k", startX - textOffsetX
				+ offsetX, textOffsetY + aveY, cyanPaint);
		canvas.drawText("Ave", destinationX - offsetX, aveY - textOffsetY,
				cyanPaint);
	}
}
