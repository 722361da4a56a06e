package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A tab: its title, with a line under it while it is the selected one. */
public class TabIndicateView extends TextView {

    private final Paint mIndicator = new Paint();

    public TabIndicateView(Context context) {
        this(context, null);
    }

    public TabIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mIndicator.setColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            int height = Math.max(2, getHeight() / 16);
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), mIndicator);
        }
    }
}
