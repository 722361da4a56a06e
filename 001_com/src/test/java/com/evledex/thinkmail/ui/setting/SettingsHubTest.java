package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.suning.SNEmail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private Context context;

    @Before
    public void saveAccount() {
        context = RuntimeEnvironment.getApplication();
        AppHost.saveAccount("a@localhost");
    }

    /** Picks the row with this text in the choice dialog shown last. */
    static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("content"))) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    @Test
    public void thePreviewLinesChosenAreShownAfterARestart() throws Exception {
        ActivityController<AccountSettingInfo> controller = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        Activity hub = controller.get();
        String lines = context.getString(R.string.lines);

        hub.findViewById(R.id.previewlayout).performClick();
        choose("3" + lines);
        assertEquals("3" + lines, ((TextView) hub.findViewById(R.id.previewtxt)).getText().toString());

        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        assertEquals("3" + lines, ((TextView) controller.get().findViewById(R.id.previewtxt)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theContactsEntryOpensTheContacts() {
        Preferences preferences = Preferences.getPreferences(context);
        preferences.getCurrentAccount().setStoreUri("http://127.0.0.1/RmWeb/mail::::a@localhost::::secret");
        preferences.getCurrentAccount().save(preferences);
        Activity hub = Robolectric.buildActivity(AccountSettingInfo.class).setup().get();

        hub.findViewById(R.id.hall_left_contact).performClick();
        assertEquals(ContactUserActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
