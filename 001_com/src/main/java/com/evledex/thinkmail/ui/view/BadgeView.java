package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small mark put into a view (a layout) to draw the eye to it, such as a new version.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(View.GONE);
		if (target instanceof ViewGroup) {
			int size = (int) (10 * context.getResources().getDisplayMetrics().density);
			((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(size, size));
		}
	}

	/** Where the mark sits in its view, as a Gravity value (6: the right, vertically centred). */
	public void setBadgePosition(int position) {
		setGravity(position == 6 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.NO_GRAVITY);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
