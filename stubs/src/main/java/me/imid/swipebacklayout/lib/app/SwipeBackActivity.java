/*
 * Stand-in for the SwipeBackLayout library's activity, which no package registry serves. It sits
 * on ActionBarSherlock's SherlockFragmentActivity, because the app's screens use its action bar
 * and menu inflater, and hands out the SwipeBackLayout that wraps the screen's content.
 */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends SherlockFragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout().attachToActivity();
    }
}
