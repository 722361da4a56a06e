package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.suning.SNEmail.R;

/** Keeps buttons from being pressed too fast: one click per lock time, app-wide. */
public class ClickEffectUtil {

    private static long sLastClick;

    /** Whether the lock time has passed since the last click that passed; a passing click starts it again. */
    public boolean isSmoothClick(long lockTime) {
        long now = System.currentTimeMillis();
        if (now - sLastClick < lockTime) {
            return false;
        }
        sLastClick = now;
        return true;
    }

    /** Flashes the clicked view. */
    public void playAnimation(View view) {
        AlphaAnimation flash = new AlphaAnimation(0.5f, 1f);
        flash.setDuration(200);
        view.startAnimation(flash);
    }

    /** Asks the user to click more slowly. */
    public void slowDownDialog(Context context) {
        UICommon.showShortToast(TipType.warn, context.getString(R.string.click_too_fast), 0);
    }
}
