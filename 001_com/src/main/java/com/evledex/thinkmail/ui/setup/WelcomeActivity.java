package com.evledex.thinkmail.ui.setup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.suning.SNEmail.R;

/**
 * The guide: shows the first page, whose button leads to the second page, whose last button
 * opens the login screen.
 */
public class WelcomeActivity extends FragmentActivity {

	/** Whether a page's button may move the guide on; the first page clears it, the second sets it. */
	public static boolean startWriteEmailClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_guide);
		startWriteEmailClick = true;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.firstPageFragemetn, new FirstPageFragment()).commit();
		}
	}
}
