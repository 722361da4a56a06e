package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.evledex.calendar.CalendarTestHost;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;

import com.evledex.thinkmail.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The developer screen of the calendar SDK runs against the same SDK. */
@RunWith(RobolectricTestRunner.class)
public class TestCalendarSDKActivityTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();

    private static void tap(Activity screen, String text) {
        ViewGroup buttons = (ViewGroup) screen.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void fetchingTheMailEventShowsTheOneOnTheServer() throws Exception {
        host.signIn();
        CalendarSDK.getInstance(RuntimeEnvironment.getApplication()).updateMailEvent("368300000de01d3800000015",
                "Contract", System.currentTimeMillis(), true, false, true, new CalendarController.IUpdateMailEventCallback() {
                    public void onSuccess(MailEvent event) {
                    }

                    public void onFail(String code, String desc) {
                    }
                });
        Activity screen = Robolectric.buildActivity(TestCalendarSDKActivity.class).setup().get();

        tap(screen, "查询待办活动提醒");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("fetchMailEvent successed. MailEvent[mid=368300000de01d3800000015"));
    }
}
