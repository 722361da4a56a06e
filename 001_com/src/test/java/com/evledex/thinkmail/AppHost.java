package com.evledex.thinkmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric: starts the manifest's launcher
 * screen, lets the main thread's messages run, follows each screen that starts another, and
 * describes the screen it ends on.
 */
public class AppHost {

    /** Launches the app and returns the screen it ends on. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the screen of the intent and follows the screens it starts. */
    public static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            activity = start(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Starts the screen that the parent started for a result, waits for it to finish and hands its result back. */
    public static Activity runForResult(Activity parent) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        final Activity child = start(started.intent);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child.isFinishing();
            }
        });
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
        return child;
    }

    /** Starts the next screen that the activity started. */
    public static Activity next(Activity activity) throws Exception {
        return start(shadowOf(activity).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main thread's messages until the condition holds, while the app's threads work. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The text of the toast shown last: the app's toasts reuse one Toast with a view of their own. */
    public static String toastText() {
        settle();
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView message = view == null ? null : (TextView) view.findViewById(com.suning.SNEmail.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Saves an account of this address (its alias too) on the device without a sign-in, as the
     * current one, with the app on top of the device: the settings screens' starting point.
     */
    public static Account saveAccount(String email) {
        Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.setAlias(email);
        account.save(preferences);
        preferences.setCurrentAccount(account);
        DeviceTasks.showAppOnTop();
        return account;
    }

    /** Runs the main thread's messages, the delayed ones too. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The screen's name and the texts and hints of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getName());
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                text.append("\n  ").append(textView.getText());
            } else if (textView.getHint() != null) {
                text.append("\n  [").append(textView.getHint()).append("]");
            }
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                text.append("\n  - ").append(list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
