package com.evledex.thinkmail.ui.view;

import android.graphics.drawable.ColorDrawable;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

/**
 * The screens' window background, in the colour of the chosen skin.
 */
public class WindowBackgroundColorDrawable extends ColorDrawable {

    public WindowBackgroundColorDrawable() {
        super(ThinkMailSDKManager.instance.getResources().getColor(
                Common.getDrawable(R.color.window_background, R.color.window_background_purple)));
    }
}
