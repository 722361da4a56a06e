package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A page-wide "loading" tip: a spinner with a line of text under it.
 */
public class PageLoadingView extends LinearLayout {

    private final TextView titleView;

    public PageLoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
