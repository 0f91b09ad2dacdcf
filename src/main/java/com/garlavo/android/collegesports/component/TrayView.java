/*
 * Draws a row of adapter-supplied images on the upper arc of a large circle whose center sits
 * below the view, and turns that circle so the current index rests at the top. The adapter is set
 * once; its images are loaded up front, and its dimensions size the arc on the first draw. In
 * MODE_ALL, each index change ensures a background thread is requesting a redraw every 20 ms while
 * onDraw steps mRotate toward the target angle and reports STATE_BEGIN and STATE_END; the thread
 * ends once the angle is reached. MODE_SINGLE draws only the selected image with no animation, and
 * taps either move the index or go to the adapter's onClicked.
 */
package com.garlavo.android.collegesports.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TrayView extends View {
    /**
     * Supplies the count, the starting index, a selected and a plain image per index, a blank
     * image for the slots past each end and the arc geometry, and receives movement and click
     * callbacks.
     */
    public interface TrayAdapter {
        public static final int STATE_BEGIN = 1;
        public static final int STATE_END = 2;

        public int getCount();

        public int getInitIndex();

        public int getBlankImageResource();

        public int getImageResource(int index, boolean selected);

        /**
         * Read once and must hold at least five entries: arc width and height in dp, entries 2 and
         * 3 whose ratio sets the scale of an image one slot from the top, and the margin in dp
         * between the outer and inner radius.
         */
        public int[] getDimensions();

        public void onStateChanged(int index, int state);

        public void onClicked();
    }

    /**
     * Only pumps redraws; onDraw does the actual stepping of mRotate, so this thread just calls
     * postInvalidate every MIN_REFRESH_DELAY ms until the wheel is at rest.
     */
    private class RefreshThread extends Thread {
        private boolean mStoped = false;

        public RefreshThread() {
            super();
            setPriority(MAX_PRIORITY);
        }

        @Override
        public void run() {
            debug(true);
            while (true) {
                synchronized (mRefreshLock) {
                    // Decided under the same lock that invalidateForModes holds, so a thread it
                    // finds not stopped re-checks the new target before quitting, and no second
                    // thread is started alongside it.
                    if (!runnable()) {
                        mStoped = true;
                        break;
                    }
                }
                SystemClock.sleep(MIN_REFRESH_DELAY);
                postInvalidate();
            }
            debug(false);
        }

        public boolean stoped() {
            return mStoped;
        }

        private boolean runnable() {
            // Keeps going while the view is live, in MODE_ALL, and mRotate has not yet reached the
            // current index's angle.
            return mRunning && !mStoped && mMode == MODE_ALL && mRotate != getRotate(mCurrIndex);
        }

        private void debug(boolean start) {
        }
    };

    public static final boolean DEBUG = false;
    public static final int MODE_ALL = 0;
    public static final int MODE_SINGLE = 1;

    /**
     * Degrees between neighbouring slots: 12.
     */
    private static final int ROTATE = 360 / 30;
    /**
     * 20 ms between redraws, about 50 frames a second.
     */
    private static final int MIN_REFRESH_DELAY = 1000 / 50;
    private static final int MIN_SPEED = 1;
    private static final float SPEED_INCREASE = 0.5F;
    // a click whose horizontal offset from the center lies between these
    // two ratios moves the tray; any other click is passed to the adapter
    private static final float CLICK_AREA_RATIO_MIN = 2.0F / 10.0F;
    private static final float CLICK_AREA_RATIO_MAX = 8.0F / 10.0F;
    /**
     * Tap tolerance in dp, scaled by density in computeSize.
     */
    private static final int CLICK_OFFSET = 5;
    private static final int INDEX_UNKNOW = -1;
    private static final int STATE_REST = 0;
    private static final int STATE_MOVE = 1;

    private float mTranslate;
    private float mClickOffset;
    private float mOuterRadius;
    private float mInnerRadius;
    private float mOuterRadiusPower;
    private float mMinClickOffset;
    private float mMaxClickOffset;
    private float mScaleIncrease;
    private Rect mClipRect;
    private boolean mInitialized = false;

    private boolean mRunning = true;
    private boolean mPressed;
    private int mCurrState = STATE_REST;
    private int mCurrIndex = INDEX_UNKNOW;
    /**
     * Current wheel angle in degrees; it equals getRotate(mCurrIndex) whenever the wheel is at
     * rest.
     */
    private int mRotate;
    private int mMinIndex;
    private int mMaxIndex;
    private int mMode;
    private float mDownX;
    private float mDownY;

    /**
     * Empty array used only as a monitor shared by the UI thread and the refresh thread.
     */
    private byte[] mRefreshLock = new byte[0];
    private Bitmap[] mBitmapsSel;
    private Bitmap[] mBitmapsBw;
    private Bitmap mBitmapBlank;
    private TrayAdapter mTrayAdapter;
    private RefreshThread mCurrRefreshThread;

    public TrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(true);
        setLongClickable(false);
    }

    /**
     * Only one adapter per view: a second call throws and a null one is ignored. The starting
     * index is reported as STATE_END at once, since the wheel begins at rest there.
     */
    public void setTrayAdapter(TrayAdapter trayAdapter) {
        if (mTrayAdapter != null) {
            throw new IllegalStateException("BotAdapter has been setted.");
        }
        if (trayAdapter != null) {
            mTrayAdapter = trayAdapter;
            initStates(trayAdapter);
            invalidate();
            trayAdapter.onStateChanged(mCurrIndex, TrayAdapter.STATE_END);

            invalidateForModes();
        }
    }

    /**
     * Clears mRunning, so the refresh thread ends at its next check and MODE_ALL draws nothing
     * afterwards, then drops the bitmap references.
     */
    public void destroy() {
        mRunning = false;
        if (mBitmapBlank != null) {
            mBitmapBlank = null;
        }
        if (mBitmapsBw != null) {
            destroyBitmaps(mBitmapsBw);
            mBitmapsBw = null;
        }
        if (mBitmapsSel != null) {
            destroyBitmaps(mBitmapsSel);
            mBitmapsSel = null;
        }
    }

    public void setMode(int mode) {
        if ((mode == MODE_ALL || mode == MODE_SINGLE) && mMode != mode) {
            mMode = mode;
            invalidateForModes();
        }
    }

    /**
     * left raises the index, up to count - 1; otherwise it drops, down to 0. A redraw is requested
     * even when the index is already at an end.
     */
    public void move(boolean left) {
        if (left) {
            if (mCurrIndex < mMaxIndex - 1) {
                mCurrIndex++;
            }
        } else {
            if (mCurrIndex > mMinIndex) {
                mCurrIndex--;
            }
        }
        invalidateForModes();
    }

    public void move(int index) {
        // Indices outside 0 to count - 1 are ignored and the current one is kept.
        if (index != mCurrIndex && (index >= mMinIndex && index < mMaxIndex)) {
            mCurrIndex = index;
        }
        invalidateForModes();
    }

    public boolean pressed() {
        return mPressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mMode) {
            case MODE_ALL: {
                if (mRunning && mTrayAdapter != null && mCurrIndex != INDEX_UNKNOW) {
                    // Returns the angle from before this frame's step, so BEGIN is judged on the
                    // old angle and END on the stepped mRotate. E.g. from rest at index 0 (12) to
                    // index 1 (0): the first frame sees 12 != 0, enters MOVE, and steps mRotate to
                    // 11; it then moves one degree per frame until it equals 0 and END is sent.
                    int rotate = computeRotate();
                    switch (mCurrState) {
                        case STATE_REST: {
                            if (rotate != getRotate(mCurrIndex)) {
                                mCurrState = STATE_MOVE;
                                mTrayAdapter.onStateChanged(mCurrIndex, TrayAdapter.STATE_BEGIN);
                            }
                            break;
                        }
                        case STATE_MOVE: {
                            if (mRotate == getRotate(mCurrIndex)) {
                                mCurrState = STATE_REST;
                                mTrayAdapter.onStateChanged(mCurrIndex, TrayAdapter.STATE_END);
                            }
                            break;
                        }
                    }
                    computeSize(mTrayAdapter);
                    drawForAllMode(canvas);
                }
                break;
            }
            case MODE_SINGLE: {
                // Nothing to draw until an adapter is set.
                if (mTrayAdapter == null) {
                    break;
                }
                // Snaps straight to the target, so switching back to MODE_ALL finds nothing to
                // animate.
                mRotate = getRotate(mCurrIndex);
                if (mCurrState == STATE_MOVE) {
                    mCurrState = STATE_REST;
                    mTrayAdapter.onStateChanged(mCurrIndex, TrayAdapter.STATE_END);
                }
                computeSize(mTrayAdapter);
                drawForSingleMode(canvas);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float oX = getWidth() / 2 - x;
        float oY = mTranslate - y;

        boolean captured;
        // A touch counts as on the wheel when it falls inside the outer circle. Returning false on
        // ACTION_DOWN means Android does not deliver that gesture's ACTION_UP to this view.
        if (oY <= mOuterRadius && oX * oX + oY * oY <= mOuterRadiusPower) {
            captured = true;
        } else {
            captured = false;
        }
        switch (mMode) {
            case MODE_ALL: {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mDownX = x;
                        mDownY = y;
                        mPressed = captured;

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float offsetX = Math.abs(mDownX - x);
                        float offsetY = Math.abs(mDownY - y);
                        // A tap may drift at most mClickOffset (5 dp) on each axis. Larger
                        // movements are ignored.
                        if (offsetX <= mClickOffset && offsetY <= mClickOffset) {
                            // Taps near the center line (under 20% of the width) or near the edges
                            // (over 80%) go to onClicked; the two bands between move one slot. oX
                            // < 0 means the tap is right of center, which raises the index. E.g.
                            // width 400: bounds 40 and 160, so a tap 100 px right of center moves
                            // to the next index.
                            float tempOX = Math.abs(oX);
                            if (tempOX < mMinClickOffset || tempOX > mMaxClickOffset) {
                                mTrayAdapter.onClicked();
                            } else {
                                move(oX < 0);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case MODE_SINGLE: {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mDownX = 0.0F;
                        mDownY = 0.0F;
                        mPressed = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (captured) {
                            // In MODE_SINGLE any tap ending on the wheel is a click; drift and
                            // position are not checked.
                            mTrayAdapter.onClicked();
                        }
                        break;
                    }
                }
                break;
            }
        }
        return captured;
    }

    private void invalidateForModes() {
        switch (mMode) {
            case MODE_ALL: {
                synchronized (mRefreshLock) {
                    // Reuses a live thread; a new one starts only when none exists or the last one
                    // has ended.
                    if (mCurrRefreshThread == null || mCurrRefreshThread.stoped()) {
                        mCurrRefreshThread = new RefreshThread();
                        mCurrRefreshThread.start();
                    }
                }
                break;
            }
            case MODE_SINGLE: {
                // Snaps straight to the target and reports BEGIN. The next onDraw turns this into
                // END. Without an adapter there is nothing to snap or report.
                if (mTrayAdapter == null) {
                    break;
                }
                mRotate = getRotate(mCurrIndex);
                mCurrState = STATE_MOVE;
                mTrayAdapter.onStateChanged(mCurrIndex, TrayAdapter.STATE_BEGIN);
                postInvalidate();
                break;
            }
        }
    }

    private void computeSize(TrayAdapter trayAdapter) {
        // Values are computed once, from this view's first draw; later sizes or adapters are
        // ignored.
        if (!mInitialized) {
            mInitialized = true;
            int[] dimensions = trayAdapter.getDimensions();
            float density = getContext().getResources().getDisplayMetrics().density;
            int vW = getWidth();
            int vH = getHeight();
            int iW0 = dimensions[2];
            int iW1 = dimensions[3];
            float w = dimensions[0] * density;
            float h = dimensions[1] * density;
            float margin = dimensions[4] * density;

            // Radius of the circle whose arc spans chord w with height h: R = (w² + 4h²) / 8h.
            // E.g. w = 300 and h = 50 at density 1 give (90000 + 10000) / 400 = 250.
            mOuterRadius = (w * w + (h * h) * 4) / h / 8;
            mInnerRadius = mOuterRadius - margin;
            // Center y placed so the arc's top sits h above the bottom edge: with vH = 100 it is
            // 100 + 250 - 50 = 300.
            mTranslate = vH + mOuterRadius - h;
            mClickOffset = CLICK_OFFSET * density;
            // Shrink per degree, so an image ROTATE degrees from the top is drawn at iW0 / iW1 of
            // its size; e.g. 60 and 80 give 0.25 / 12 per degree.
            mScaleIncrease = (1 - (float) iW0 / iW1) / ROTATE;
            // Half-width bounds, because they are compared with the distance from the center line.
            mMinClickOffset = vW * CLICK_AREA_RATIO_MIN / 2;
            mMaxClickOffset = vW * CLICK_AREA_RATIO_MAX / 2;
            mOuterRadiusPower = mOuterRadius * mOuterRadius;
            // Band from 2 px above the arc's top down to 2 px below the view's bottom, w wide from
            // the left edge.
            mClipRect = new Rect(0, vH - (int) h - 2, (int) w, vH + 2);
        }
    }

    private Bitmap generateBitmap(int resource) {
        // Each resource must yield a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) getResources().getDrawable(resource)).getBitmap();
    }

    private void destroyBitmaps(Bitmap[] bitmaps) {
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = null;
        }
    }

    private void initStates(TrayAdapter botAdapter) {
        int count = botAdapter.getCount();
        mBitmapsSel = new Bitmap[count];
        mBitmapsBw = new Bitmap[count];
        mBitmapBlank = generateBitmap(botAdapter.getBlankImageResource());
        for (int i = 0; i < count; i++) {
            mBitmapsSel[i] = generateBitmap(botAdapter.getImageResource(i, true));
            mBitmapsBw[i] = generateBitmap(botAdapter.getImageResource(i, false));
        }

        // The starting angle is set directly to the initial index's angle, so nothing animates on
        // first show.
        int index = botAdapter.getInitIndex();
        mRotate = getRotate(index);
        mCurrState = STATE_REST;
        mCurrIndex = index;
        mMinIndex = 0;
        mMaxIndex = botAdapter.getCount();
        mMode = MODE_ALL;
    }

    private void drawForAllMode(Canvas canvas) {
        int rotate = mRotate;
        float width = getWidth();
        int drawRotate;
        float scale;
        int realRotate;
        Bitmap bitmap;
        float left;
        float top;
        int bW;
        int bH;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(mClipRect);
        // Origin moves to the circle center and the whole wheel turns by mRotate; each slot i is
        // then turned by -getRotate(i), so slot i sits at the top exactly when mRotate equals
        // getRotate(i).
        canvas.translate(width / 2F, mTranslate);
        canvas.rotate(rotate);
        // Runs one slot past each end, so blank images fill the arc beside the first and last
        // items.
        for (int i = mMinIndex - 1; i <= mMaxIndex; i++) {
            drawRotate = -getRotate(i);
            realRotate = Math.abs(rotate + drawRotate);
            scale = 1F - (realRotate * mScaleIncrease);

            // Only slots within 2 * ROTATE = 24 degrees of the top are drawn, so at most five are
            // visible.
            if (realRotate <= ROTATE << 1) {
                canvas.save();
                canvas.rotate(drawRotate);
                // Moves out to the inner circle, so each image is centered on it before scaling.
                canvas.translate(0, -mInnerRadius);
                canvas.scale(scale, scale);

                bitmap = mBitmapBlank;
                if (i >= mMinIndex && i < mMaxIndex) {
                    bitmap = (mCurrIndex == i ? mBitmapsSel : mBitmapsBw)[i];
                }
                if (bitmap != null) {
                    bW = bitmap.getWidth();
                    bH = bitmap.getHeight();
                    left = -bW / 2.0F;
                    top = -bH / 2.0F;
                    canvas.drawBitmap(bitmap, left, top, null);
                }

                canvas.restore();
            }
        }
    }

    private void drawForSingleMode(Canvas canvas) {
        float width = getWidth();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(mClipRect);
        // Puts the origin at the top of the inner circle, where the current image is centered at
        // full size.
        canvas.translate(width / 2F, mTranslate - mInnerRadius);

        Bitmap bitmap = mBitmapBlank;
        if (mCurrIndex >= mMinIndex && mCurrIndex < mMaxIndex) {
            bitmap = mBitmapsSel[mCurrIndex];
        }

        if (bitmap != null) {
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();
            float left = -bW / 2.0F;
            float top = -bH / 2.0F;
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }

    private int getRotate(int index) {
        // Index 0 maps to 12 degrees, 1 to 0 and 2 to -12: the angle falls by ROTATE per index.
        return ROTATE - index * ROTATE;
    }

    // steps mRotate toward the current index's rotation and returns the previous value
    private int computeRotate() {
        int retRotate = mRotate;
        int rotate = getRotate(mCurrIndex);
        int resultRotate = rotate;

        // Speed grows with the slots left: every two full slots of distance add a degree per
        // frame. E.g. 36 degrees away gives offset 3 and speed int(1.5) + 1 = 2. A step that would
        // reach or pass the target lands exactly on it.
        int offset = (int) (Math.abs(mRotate - rotate) / (float) ROTATE);
        int speed = (int) (offset * SPEED_INCREASE) + MIN_SPEED;
        if (mRotate > rotate) {
            if (mRotate - speed > rotate) {
                resultRotate = mRotate - speed;
            }
        } else if (mRotate < rotate) {
            if (mRotate + speed < rotate) {
                resultRotate = mRotate + speed;
            }
        }
        mRotate = resultRotate;

        return retRotate;
    }
}
