package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button shown as underlined text, like a link.
 */
public class UnderlineButton extends Button {

	public UnderlineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setBackgroundColor(0);
	}
}
