package com.evledex.thinkmail.ui.lockpattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen is switched on or off.
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenStateChange(boolean isScreenOn);
    }

    private final Context context;
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onScreenStateChange(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
            }
        }
    };

    public ScreenObserver(Context context) {
        this.context = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void stopScreenStateUpdate() {
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(receiver);
        }
    }
}
