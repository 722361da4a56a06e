package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evledex.thinkmail.lib.misc.SwipeGestureDetector;
import com.evledex.thinkmail.lib.misc.SwipeGestureDetector.OnSwipeGestureListener;

/**
 * What every screen shares: the touch events it dispatches feed its swipe gesture detector.
 */
public class ThinkMailActivityCommon {

    /** A screen that can be given a swipe gesture listener. */
    public interface K9ActivityMagic {
        void setupGestureDetector(OnSwipeGestureListener listener);
    }

    private final Activity activity;
    private GestureDetector gestureDetector;

    private ThinkMailActivityCommon(Activity activity) {
        this.activity = activity;
    }

    public static ThinkMailActivityCommon newInstance(Activity activity) {
        return new ThinkMailActivityCommon(activity);
    }

    public void preDispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
    }

    public void setupGestureDetector(OnSwipeGestureListener listener) {
        gestureDetector = new GestureDetector(activity, new SwipeGestureDetector(listener));
    }
}
