/*
 * Stand-in for the SwipeBackLayout library, which no package registry serves: a layout that the
 * activity's content is moved into, and that finishes the activity when the content is dragged
 * from the tracked edge past a third of its width. Only the members the app calls.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private final int edgeSize;
    private int trackingEdges;
    private boolean enableGesture = true;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        this.edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null || content == this) {
            return;
        }
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = enableGesture && (trackingEdges & EDGE_LEFT) != 0 && downX <= edgeSize;
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        float offset = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
