package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.lib.Preferences;
import com.suning.SNEmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailInfoTest {

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingTheOnlyAccountClosesTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = Preferences.getPreferences(context);
        AppHost.saveAccount("a@localhost");
        ActivityController<AccountSettingInfo> hub = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        ((ListView) hub.get().findViewById(R.id.accountlistview)).performItemClick(null, 0, 0);
        Intent started = shadowOf(hub.get()).peekNextStartedActivityForResult().intent;
        Activity detail = AppHost.next(hub.get());

        detail.findViewById(R.id.deleteaccounttxt).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.confirm)).performClick();

        assertTrue(detail.isFinishing());
        assertEquals(101, shadowOf(detail).getResultCode());
        assertEquals(0, preferences.getAccounts().length);
        shadowOf(hub.get()).receiveResult(started, shadowOf(detail).getResultCode(), null);
        assertTrue(hub.get().isFinishing());
        hub.pause().stop().destroy();
    }

    @Test
    public void renamingAnAccountWithoutSignatureSavesTheName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.saveAccount("a@localhost");
        ActivityController<AccountSettingInfo> hub = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        ((ListView) hub.get().findViewById(R.id.accountlistview)).performItemClick(null, 0, 0);
        Activity detail = AppHost.next(hub.get());

        detail.findViewById(R.id.username_layout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        name.setText("Lee");
        button(dialog, context.getString(com.evledex.thinkmail.R.string.okay_action)).performClick();

        assertEquals("Lee", Preferences.getPreferences(context).getAccounts()[0].getName());
        hub.pause().stop().destroy();
    }
}
