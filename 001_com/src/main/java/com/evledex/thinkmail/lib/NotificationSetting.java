package com.evledex.thinkmail.lib;

/**
 * How an account tells of new mail: with a sound, with vibration, and whether the quiet hours
 * (no disturbance) hold.
 */
public class NotificationSetting implements java.io.Serializable {

    private boolean ring = true;
    private boolean vibrate;
    private boolean queit;

    public boolean shouldRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public boolean shouldVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isQueit() {
        return queit;
    }

    public void setQueit(boolean queit) {
        this.queit = queit;
    }
}
