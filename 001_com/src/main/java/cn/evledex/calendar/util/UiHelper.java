package cn.evledex.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours and the font of the calendar screens.
 */
public class UiHelper {

	/** A calendar colour as "#RRGGBB" or "RRGGBB"; throws when it is none. */
	public static int parseColor(Context context, String color) {
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}

	/** The screens' light font: the system's, as the app ships no font of its own. */
	public static Typeface getSTHeiti_Light(Activity activity) {
		return Typeface.DEFAULT;
	}

	/** Sets the light font on every text under the group. */
	public static void changeSTHeitiLightFonts(Activity activity, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(getSTHeiti_Light(activity));
			} else if (child instanceof ViewGroup) {
				changeSTHeitiLightFonts(activity, (ViewGroup) child);
			}
		}
	}
}
