package com.garlavo.android.common.components.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical slider with two children: a handle that is always shown and, below it, a content
 * view that slides out from behind the handle and back. It starts closed.
 * <p>
 * The content is revealed along its height, so the slider grows and shrinks with it while the
 * animation runs. The handle is drawn on top, so the content seems to come out from under it.
 */
public class SliderView extends LinearLayout {

    /**
     * Receives the new state once a slide has finished.
     */
    public interface OnStateChangedListener {
        void onStateChanged(boolean currShow);
    }

    private static final int DURATION = 300;
    private static final int FRAME_DELAY = 16;
    /**
     * The Scroller runs from 0 (closed) to FULL (open); the shown part of the content is that
     * fraction of its height.
     */
    private static final int FULL = 1000;

    private View mContent;
    private Scroller mScroller;
    private OnStateChangedListener mListener;
    private boolean mShow;
    private int mOpen;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
                mOpen = mScroller.getCurrX();
                requestLayout();
                invalidate();
                mHandler.postDelayed(this, FRAME_DELAY);
            } else {
                finishSlide();
            }
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Finds the content and closes it at once.
     *
     * @param handleViewId id of the handle, the first child, which stays visible
     * @param contentViewId id of the content, which slides open and closed
     * @param interpolator interpolator of the slide
     */
    public void initialize(int handleViewId, int contentViewId, Interpolator interpolator) {
        mContent = findViewById(contentViewId);
        mScroller = new Scroller(getContext(), interpolator);
        mContent.setVisibility(View.GONE);
        requestLayout();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * The state the slider is in or moving to. toggle() changes it at once.
     */
    public boolean isShow() {
        return mShow;
    }

    /**
     * Flips the state and slides the content towards it. A toggle during a slide turns the slide
     * around from where it is. The listener is told when the slide ends.
     */
    public void toggle() {
        mShow = !mShow;
        mHandler.removeCallbacks(mStep);
        if (!mScroller.isFinished()) {
            mOpen = mScroller.getCurrX();
            mScroller.forceFinished(true);
        }
        mContent.setVisibility(View.VISIBLE);
        final int target = mShow ? FULL : 0;
        final int distance = target - mOpen;
        mScroller.startScroll(mOpen, 0, distance, 0, Math.abs(distance) * DURATION / FULL);
        requestLayout();
        mHandler.post(mStep);
    }

    private void finishSlide() {
        mOpen = mShow ? FULL : 0;
        if (!mShow) {
            mContent.setVisibility(View.GONE);
        }
        requestLayout();
        if (mListener != null) {
            mListener.onStateChanged(mShow);
        }
    }

    private boolean isSliding() {
        return mContent != null && mContent.getVisibility() != View.GONE && mOpen < FULL;
    }

    /**
     * The part of the content height that is still hidden.
     */
    private int hiddenHeight() {
        return mContent.getMeasuredHeight() - mContent.getMeasuredHeight() * mOpen / FULL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A slider of fixed height keeps it; otherwise it is as tall as its shown part.
        if (isSliding() && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - hiddenHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isSliding()) {
            // The hidden part of the content goes behind the handle: the content moves up under it.
            mContent.offsetTopAndBottom(-hiddenHeight());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The handle, the first child, is drawn last so the sliding content passes under it.
        return childCount - 1 - i;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mStep);
    }
}
