package com.evledex.thinkmail.ui.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.DeviceTasks;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.suning.SNEmail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private Context context;

    @Before
    public void saveAccount() {
        context = RuntimeEnvironment.getApplication();
        AppHost.saveAccount("a@localhost");
    }

    /** Draws through the dots given as row * 3 + column, in order. */
    private static void draw(Activity screen, int... dots) {
        View view = screen.findViewById(R.id.lpv_lock);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2;
        float top = (view.getHeight() - 3 * cell) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + cell * (dots[i] % 3 + 0.5f);
            float y = top + cell * (dots[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        AppHost.settle();
    }

    @Test
    public void aSetLockIsAskedForWhenTheAppReturns() throws Exception {
        ActivityController<AccountSettingInfo> hub = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        hub.get().findViewById(R.id.lockpatternlayout).performClick();
        Activity set = AppHost.next(hub.get());
        assertEquals(LockPatternActivity.class, set.getClass());
        draw(set, 0, 1, 2);
        assertEquals(context.getString(R.string.pw_short_lock_pattern), AppHost.toastText());
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(context.getString(R.string.input_again_lock_pattern), AppHost.toastText());
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(context.getString(R.string.set_success_lock_pattern), AppHost.toastText());
        assertTrue(set.isFinishing());

        // the user leaves the app for another and comes back to it
        DeviceTasks.showOnTop("com.example.other");
        hub.pause().stop();
        DeviceTasks.showAppOnTop();
        hub.restart();
        Intent verify = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
        ActivityController<GestureVerifyActivity> screen = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup();
        Activity lock = screen.get();

        draw(lock, 0, 1, 2, 5);
        assertEquals(context.getString(R.string.pw_wrong_lock_pattern), AppHost.toastText());
        assertFalse(lock.isFinishing());
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        screen.pause().stop().destroy();
        hub.pause().stop().destroy();
    }

    @Test
    public void theMailPasswordClearsAForgottenLock() throws Exception {
        Preferences preferences = Preferences.getPreferences(context);
        Account account = preferences.getCurrentAccount();
        account.setStoreUri("http://127.0.0.1/RmWeb/mail::::a@localhost::::secret");
        account.save(preferences);
        LockPatternUtils lock = LockPatternUtils.getInstance(context);
        lock.saveLockPattern(java.util.Arrays.asList(new LockPatternView.Cell(0, 0), new LockPatternView.Cell(0, 1),
                new LockPatternView.Cell(0, 2), new LockPatternView.Cell(1, 2)), "user_key");
        lock.saveLockPatternCurrentAccount(account.getUuid());

        Intent intent = new Intent(context, GestureVerifyActivity.class).putExtra("mode", 3);
        ActivityController<GestureVerifyActivity> screen = Robolectric.buildActivity(GestureVerifyActivity.class, intent).setup();
        Activity verify = screen.get();
        verify.findViewById(R.id.tv_tip_gesture).performClick();
        Activity reset = AppHost.next(verify);
        EditText password = (EditText) reset.findViewById(R.id.edt_login_password);

        password.setText("wrong");
        shadowOf(reset).clickMenuItem(R.id.comfirm);
        assertEquals(context.getString(R.string.pw_wrong_lock_pattern), AppHost.toastText());
        assertEquals("0125", lock.getLockPaternString("user_key"));

        password.setText("secret");
        shadowOf(reset).clickMenuItem(R.id.comfirm);
        assertEquals(context.getString(R.string.pw_reset_lock_pattern), AppHost.toastText());
        assertEquals("", lock.getLockPaternString("user_key"));
        assertTrue(reset.isFinishing());
        screen.pause().stop().destroy();
    }
}
