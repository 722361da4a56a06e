package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap turns it over and tells its listener the new state.
 */
public class SlipButton extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean status;
	private OnChangedListener listener;
	private int index;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener, int index) {
		this.listener = listener;
		this.index = index;
	}

	public void setStatus(boolean status) {
		this.status = status;
		invalidate();
	}

	public boolean getStatus() {
		return status;
	}

	/** Shows the state given. */
	public void redraw(boolean status) {
		setStatus(status);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		setStatus(!status);
		if (listener != null) {
			listener.OnChanged(status, index);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		paint.setColor(status ? Color.rgb(0x1e, 0x88, 0xe5) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), height), height / 2, height / 2, paint);
		paint.setColor(Color.WHITE);
		float x = status ? getWidth() - height / 2 : height / 2;
		canvas.drawCircle(x, height / 2, height / 2 - 2, paint);
	}
}
