package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot in a calendar's colour.
 */
public class CricleView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor;

	public CricleView(Context context) {
		this(context, null);
	}

	public CricleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(color);
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
	}
}
