package com.garlavo.android.common.components.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A horizontal gallery of three cards: the card on screen and its left and right neighbours. A
 * drag or fling, or {@link #translate(boolean)}, moves it by one position, and the card that
 * falls off one side is reused on the other side for the next position. Each card keeps its key
 * for its whole life, so the key identifies the card view, not the position.
 * <p>
 * With a {@link NormalGalleryAdapter} the positions run from 0 to getCount() - 1 and the gallery
 * stops at both ends. With an {@link EndlessGalleryAdapter} every int is a position, starting at
 * 0.
 * <p>
 * The cards are created and bound in the constructor, and onScreenChanged is called once there for
 * the first position. On every move onScreenChanged is called first, then refreshView for the card
 * bound to its new position.
 */
public class ThreeCardsGallery extends ViewGroup {

    /**
     * Adapter of a gallery with a fixed number of positions, from 0 to getCount() - 1.
     */
    public interface NormalGalleryAdapter<T extends View> extends EndlessGalleryAdapter<T> {
        int getCount();

        int getInitialPosition();
    }

    /**
     * Adapter of a gallery without ends.
     */
    public interface EndlessGalleryAdapter<T extends View> {
        T createView(Context context);

        void destoryView(T view);

        /**
         * Binds a card to a position.
         */
        void refreshView(long key, T item, int position);

        /**
         * The card is now the one on screen.
         */
        void onScreenChanged(long key, T item, int position);
    }

    private boolean hasPosition(int position) {
        return mNormal == null || (position >= 0 && position < mNormal.getCount());
    }

    private static class Card {
        final long key;
        final View view;

        Card(long key, View view) {
            this.key = key;
            this.view = view;
        }
    }

    private static final int DURATION = 400;
    private static final int FRAME_DELAY = 16;
    private static final int LEFT = 0;
    private static final int CENTER = 1;
    private static final int RIGHT = 2;

    private final EndlessGalleryAdapter<View> mAdapter;
    /**
     * The adapter again in normal mode, null in endless mode.
     */
    private final NormalGalleryAdapter<View> mNormal;
    /**
     * Cards in screen order: left, centre, right.
     */
    private final Card[] mCards = new Card[3];
    private final Scroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    private int mPosition;
    /**
     * How far the cards are moved from their places, in pixels; positive shows more of the left
     * card.
     */
    private int mOffset;
    /**
     * Where the running slide ends: -1 on the next card, 1 on the previous card, 0 back in place.
     */
    private int mTarget;
    private boolean mLimitScrolling;
    private boolean mSwallowMouseEvent = true;
    private boolean mDestroyed;

    private boolean mDragging;
    private float mLastX;
    private float mDownX;
    private float mDownY;
    private VelocityTracker mVelocityTracker;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
                mOffset = mScroller.getCurrX();
                placeCards();
                mHandler.postDelayed(this, FRAME_DELAY);
            } else {
                endSlide();
            }
        }
    };

    @SuppressWarnings("unchecked")
    public <T extends View> ThreeCardsGallery(Context context, NormalGalleryAdapter<T> adapter,
            Interpolator interpolator) {
        this(context, (EndlessGalleryAdapter<View>) adapter, (NormalGalleryAdapter<View>) adapter, interpolator);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> ThreeCardsGallery(Context context, EndlessGalleryAdapter<T> adapter,
            Interpolator interpolator) {
        this(context, (EndlessGalleryAdapter<View>) adapter, null, interpolator);
    }

    private ThreeCardsGallery(Context context, EndlessGalleryAdapter<View> adapter,
            NormalGalleryAdapter<View> normal, Interpolator interpolator) {
        super(context);
        mAdapter = adapter;
        mNormal = normal;
        mScroller = new Scroller(context, interpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        for (int i = 0; i < mCards.length; i++) {
            mCards[i] = new Card(i, adapter.createView(context));
            addView(mCards[i].view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mPosition = normal == null ? 0 : Math.max(0, Math.min(normal.getInitialPosition(), normal.getCount() - 1));
        screenChanged();
        refreshImmediately();
    }

    /**
     * True: one gesture moves at most one card; the drag stops at the neighbour. False: a drag
     * past a neighbour goes on to the cards after it.
     */
    public void setLimitScrolling(boolean limitScrolling) {
        mLimitScrolling = limitScrolling;
    }

    /**
     * False: the gallery takes no touches from its cards (so a seek bar on a card can be
     * dragged); a drag already started is ended where it is. True: horizontal drags move the
     * gallery again.
     */
    public void setSwallowMouseEvent(boolean swallow) {
        mSwallowMouseEvent = swallow;
        if (!swallow && mDragging) {
            endDrag(0);
        }
    }

    /**
     * Moves by one position with the slide animation: true to the previous (left) card, false to
     * the next (right) one. Nothing happens at an end of a normal gallery. A slide still running is
     * finished first.
     */
    public void translate(boolean left) {
        if (mDestroyed) {
            return;
        }
        if (!mScroller.isFinished()) {
            stopSlide();
            endSlide();
        }
        if (mDragging) {
            return;
        }
        final int direction = left ? 1 : -1;
        if (hasPosition(mPosition - direction)) {
            slideTo(direction);
        }
    }

    /**
     * Binds every card again to the position it has, without moving.
     */
    public void refreshImmediately() {
        if (mDestroyed) {
            return;
        }
        for (int i : new int[] { CENTER, LEFT, RIGHT }) {
            bind(mCards[i], mPosition + i - CENTER);
        }
    }

    /**
     * Stops the gallery and hands every card to destoryView.
     */
    public void destory() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        stopSlide();
        releaseVelocityTracker();
        for (Card card : mCards) {
            mAdapter.destoryView(card.view);
        }
    }

    private void bind(Card card, int position) {
        final boolean valid = hasPosition(position);
        card.view.setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
        if (valid) {
            mAdapter.refreshView(card.key, card.view, position);
        }
    }

    private void screenChanged() {
        Card center = mCards[CENTER];
        mAdapter.onScreenChanged(center.key, center.view, mPosition);
    }

    /**
     * Makes a neighbour the card on screen. direction -1 moves to the next position, 1 to the
     * previous one; the card that falls off is bound on the other side.
     */
    private void shift(int direction) {
        Card left = mCards[LEFT];
        Card center = mCards[CENTER];
        Card right = mCards[RIGHT];
        Card reused;
        if (direction < 0) {
            mCards[LEFT] = center;
            mCards[CENTER] = right;
            mCards[RIGHT] = left;
            reused = left;
            mPosition++;
        } else {
            mCards[RIGHT] = center;
            mCards[CENTER] = left;
            mCards[LEFT] = right;
            reused = right;
            mPosition--;
        }
        screenChanged();
        bind(reused, mPosition - direction);
    }

    private void slideTo(int target) {
        mTarget = target;
        final int distance = target * getWidth() - mOffset;
        final int width = Math.max(getWidth(), 1);
        mScroller.startScroll(mOffset, 0, distance, 0, Math.abs(distance) * DURATION / width);
        mHandler.removeCallbacks(mStep);
        mHandler.post(mStep);
    }

    private void stopSlide() {
        mScroller.abortAnimation();
        mHandler.removeCallbacks(mStep);
    }

    private void endSlide() {
        mOffset = 0;
        if (mTarget != 0) {
            final int target = mTarget;
            mTarget = 0;
            shift(target);
        }
        placeCards();
    }

    /**
     * Limits a drag offset: not towards a missing neighbour, and not past a neighbour while
     * scrolling is limited. Without the limit, a drag past a neighbour moves on to it.
     */
    private void dragTo(int offset) {
        final int width = getWidth();
        if (!mLimitScrolling && width > 0) {
            while (offset <= -width && hasPosition(mPosition + 1)) {
                shift(-1);
                offset += width;
            }
            while (offset >= width && hasPosition(mPosition - 1)) {
                shift(1);
                offset -= width;
            }
        }
        if (!hasPosition(mPosition + 1)) {
            offset = Math.max(offset, 0);
        }
        if (!hasPosition(mPosition - 1)) {
            offset = Math.min(offset, 0);
        }
        mOffset = Math.max(-width, Math.min(width, offset));
        placeCards();
    }

    private void placeCards() {
        final int width = getWidth();
        for (int i = 0; i < mCards.length; i++) {
            mCards[i].view.setTranslationX((i - CENTER) * width + mOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (Card card : mCards) {
            measureChild(card.view, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, card.view.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, card.view.getMeasuredHeight());
        }
        final int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every card is exactly as large as the gallery.
        final int cardWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int cardHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (Card card : mCards) {
            card.view.measure(cardWidth, cardHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Card card : mCards) {
            card.view.layout(0, 0, r - l, b - t);
        }
        placeCards();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDestroyed || !mSwallowMouseEvent) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            trackVelocity(ev);
            touchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            trackVelocity(ev);
            final float dx = Math.abs(ev.getX() - mDownX);
            final float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                mLastX = ev.getX();
                startDrag();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            releaseVelocityTracker();
            break;
        default:
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDestroyed || !mSwallowMouseEvent) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchDown(ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mLastX = ev.getX();
                startDrag();
            }
            if (mDragging) {
                final float x = ev.getX();
                dragTo(mOffset + (int) (x - mLastX));
                mLastX = x;
            }
            return true;
        case MotionEvent.ACTION_UP:
            float velocity = 0;
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000);
                velocity = mVelocityTracker.getXVelocity();
            }
            endDrag(velocity);
            return true;
        case MotionEvent.ACTION_CANCEL:
            endDrag(0);
            return true;
        default:
            return true;
        }
    }

    private void touchDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        // A touch during a slide catches the cards where they are.
        if (!mScroller.isFinished()) {
            startDrag();
        }
    }

    private void startDrag() {
        mDragging = true;
        stopSlide();
        mTarget = 0;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Slides to the neighbour the fling or the drag points at (a drag counts once it is past half
     * a card), or back.
     */
    private void endDrag(float velocity) {
        releaseVelocityTracker();
        if (!mDragging) {
            return;
        }
        mDragging = false;
        int target;
        if (Math.abs(velocity) > mMinFlingVelocity) {
            target = velocity > 0 ? 1 : -1;
        } else if (Math.abs(mOffset) * 2 > getWidth()) {
            target = mOffset > 0 ? 1 : -1;
        } else {
            target = 0;
        }
        if (target != 0 && !hasPosition(mPosition - target)) {
            target = 0;
        }
        slideTo(target);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A slide cut off here leaves the cards in place, without a move.
        stopSlide();
        mTarget = 0;
        mOffset = 0;
        placeCards();
    }
}
