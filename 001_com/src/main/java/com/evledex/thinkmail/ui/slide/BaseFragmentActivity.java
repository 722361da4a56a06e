package com.evledex.thinkmail.ui.slide;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.suning.SNEmail.R;

/**
 * A screen with a sliding menu: its layout holds a SlidingMenu (id sliding_menu) with the menu
 * behind the content.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

    public SlidingMenu getSlidingMenu() {
        return (SlidingMenu) findViewById(R.id.sliding_menu);
    }
}
