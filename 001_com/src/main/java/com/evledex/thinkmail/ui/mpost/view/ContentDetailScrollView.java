package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that tells its listener where it scrolled. */
public class ContentDetailScrollView extends ScrollView {

    public interface OnScrollListener {
        void onAutoScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener mListener;

    public ContentDetailScrollView(Context context) {
        super(context);
    }

    public ContentDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onAutoScroll(l, t, oldl, oldt);
        }
    }
}
