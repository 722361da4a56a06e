/*
 * Stand-in for the Umeng analytics SDK, an outside analytics service that is not rebuilt here:
 * it takes the app's page and event reports and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }
}
