package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey dashed line across the view, dividing rows.
 */
public class DashedLine extends View {

	private final Paint paint = new Paint();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
		paint.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
