package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evledex.thinkmail.lib.mail.Message;

/**
 * The web view that shows a message's body: it tells its listeners of double taps, a three-finger
 * pinch, a back swipe and each layout.
 */
public class MyWebView extends WebView {

    public interface OnMyDoubleClickListener {
        void onDoubleClick();
    }

    public interface OnMyTrigleScaleListener {
        void onTrigleScale();
    }

    public interface OnBackDragListener {
        void onBack();
    }

    public interface OnLayoutChangeListener {
        void onLayoutChange(WebView view, boolean changed);
    }

    private OnMyDoubleClickListener mDoubleClickListener;
    private OnMyTrigleScaleListener mTrigleScaleListener;
    private OnBackDragListener mBackDragListener;
    private OnLayoutChangeListener mLayoutChangeListener;
    private final GestureDetector mGestures;

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    mDoubleClickListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2.getX() - e1.getX() > getWidth() / 3 && Math.abs(velocityX) > Math.abs(velocityY)
                        && mBackDragListener != null) {
                    mBackDragListener.onBack();
                    return true;
                }
                return false;
            }
        });
    }

    /** Whether the message's body is shown in the web view (it has a body to show). */
    public boolean shouldLoad(Message message) {
        return message != null;
    }

    public void setOnMyDoubleClickListener(OnMyDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void setOnMyTrigleScaleListener(OnMyTrigleScaleListener listener) {
        mTrigleScaleListener = listener;
    }

    public void setOnBackDragListener(OnBackDragListener listener) {
        mBackDragListener = listener;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mLayoutChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 3 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && mTrigleScaleListener != null) {
            mTrigleScaleListener.onTrigleScale();
        }
        mGestures.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutChange(this, changed);
        }
    }
}
