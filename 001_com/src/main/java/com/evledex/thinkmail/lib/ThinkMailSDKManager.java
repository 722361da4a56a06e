package com.evledex.thinkmail.lib;

import android.app.Application;

/**
 * The app's Application: it keeps itself as {@link #instance} so that code without a Context
 * can reach the application's resources and services.
 */
public class ThinkMailSDKManager extends Application {

    public static ThinkMailSDKManager instance;

    /** How far below the top of the screen toasts are shown, in pixels. */
    public static final int TOAST_MARGIN_TOP_OFFSET = 100;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Application getApplication() {
        return this;
    }

    /** The string resource with this name, or the name itself when there is none. */
    public String getString(String resName) {
        int id = getResources().getIdentifier(resName, "string", getPackageName());
        return id == 0 ? resName : getString(id);
    }
}
