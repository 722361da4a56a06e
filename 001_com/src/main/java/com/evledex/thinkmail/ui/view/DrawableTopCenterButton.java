package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with its icon above its text, both centred in its height. In the single state (a row
 * one line high) only the icon is shown.
 */
public class DrawableTopCenterButton extends Button {

    private boolean mSingleState;

    public DrawableTopCenterButton(Context context) {
        super(context);
    }

    public DrawableTopCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsInSingleState(boolean single) {
        mSingleState = single;
        setTextScaleX(single ? 0f : 1f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            int textHeight = mSingleState ? 0 : getLineHeight() + getCompoundDrawablePadding();
            int content = top.getIntrinsicHeight() + textHeight;
            canvas.translate(0, Math.max(0, (getHeight() - content) / 2 - getPaddingTop()));
        }
        super.onDraw(canvas);
    }
}
