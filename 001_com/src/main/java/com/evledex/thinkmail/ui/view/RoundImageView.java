package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: the image is clipped to a circle and a letter, when one is set, is drawn on it.
 */
public class RoundImageView extends ImageView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private String text = "";

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The letter drawn over the image; "" for none. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** Shows the resource for the row of the given key, such as a message uid. */
    public void setImageResource(String key, int resId) {
        setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (text.length() > 0) {
            textPaint.setTextSize(radius);
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + radius / 3, textPaint);
        }
    }
}
