package com.evledex.thinkmail.lib.misc;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fast, mostly horizontal fling into a swipe to the left or to the right.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    public interface OnSwipeGestureListener {
        void onSwipeRightToLeft(MotionEvent e1, MotionEvent e2);

        void onSwipeLeftToRight(MotionEvent e1, MotionEvent e2);
    }

    private final OnSwipeGestureListener listener;

    public SwipeGestureDetector(OnSwipeGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY
                || Math.abs(e2.getY() - e1.getY()) > Math.abs(dx)) {
            return false;
        }
        if (dx < 0) {
            listener.onSwipeRightToLeft(e1, e2);
        } else {
            listener.onSwipeLeftToRight(e1, e2);
        }
        return true;
    }
}
