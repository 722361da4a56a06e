package cn.evledex.calendar.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.evledex.calendar.CalThemeManager;

/**
 * The calendar screens' base: each opens in the chosen calendar theme (CalThemeManager).
 */
public class BaseActivtiy extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int styleId = CalThemeManager.getInstance(this).getCalThemeResource().getStyleId();
		if (styleId > 0) {
			setTheme(styleId);
		}
		super.onCreate(savedInstanceState);
	}
}
