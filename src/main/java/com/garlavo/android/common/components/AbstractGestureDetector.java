package com.garlavo.android.common.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener for fling detection. Every other gesture keeps the default behaviour of
 * {@link GestureDetector.SimpleOnGestureListener}.
 */
public abstract class AbstractGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
