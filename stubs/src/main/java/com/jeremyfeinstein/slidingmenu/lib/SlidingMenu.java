/*
 * Stand-in for the SlidingMenu library's view, which no package registry serves: a frame that
 * holds a menu (its first child) behind the content (its second child) and shows one of them.
 * Sliding is left out; showMenu, showContent and toggle switch between the two at once, and
 * setSlidingEnabled(false) keeps the content shown.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private boolean slidingEnabled = true;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(false);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (slidingEnabled) {
            show(true);
        }
    }

    public void showContent() {
        show(false);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void show(boolean menu) {
        menuShowing = menu;
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(menu ? View.VISIBLE : View.GONE);
            getChildAt(1).setVisibility(menu ? View.GONE : View.VISIBLE);
        }
    }
}
