package com.evledex.thinkmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The device's list of running tasks, which the gesture lock reads to tell whether the app is
 * in front: a device always lists the task on top, the host lists none until told.
 */
public class DeviceTasks {

    /** Puts a screen of the app with this package on top of the device. */
    public static void showOnTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Top");
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Puts this app on top. */
    public static void showAppOnTop() {
        showOnTop(RuntimeEnvironment.getApplication().getPackageName());
    }
}
