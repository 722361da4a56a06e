package cn.evledex.calendar.lunar;

import android.content.Context;
import android.view.View;

/**
 * The wheel that the wheel listeners and adapter of this package are written for.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
