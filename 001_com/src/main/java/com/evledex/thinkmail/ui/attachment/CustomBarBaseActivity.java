package com.evledex.thinkmail.ui.attachment;

import android.view.View;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;

/**
 * A screen with the app's custom action bar, which it can hide when it draws its own top bar.
 */
public abstract class CustomBarBaseActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    /** Shows or hides the action bar at the top of the screen. */
    public void setShowTopBar(boolean show) {
        if (getSupportActionBar() != null) {
            if (show) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }
}
