package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.calendar.ui.widget.NumberPicker;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.suning.SNEmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A mail's reminder and to-do from the message view, for a user whose login brings a mobile
 * number: the reminder's time from the date-time dialog goes to the calendar server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailEventTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();
    private String mid;

    /** Turns a wheel of the picker to a value, as the user's scroll does. */
    private static void turn(DateTimePicker picker, String wheel, int value) {
        NumberPicker numbers = (NumberPicker) picker.findViewById(PackageUtil.getIdentifierId(picker.getContext(), wheel));
        int old = numbers.getValue();
        numbers.setValue(value);
        picker.onValueChange(numbers, old, value);
    }

    /** Signs in the user, with a mobile number, through the screens and opens the newest mail (Photos). */
    private Activity openNewestMail() throws Exception {
        host.mail.server.setMobileNumber(MailTestHost.USER, "13800000001");
        Activity main = AppHost.next(host.mail.signIn(MailTestHost.PASSWORD));
        final ListView list = (ListView) main.findViewById(R.id.list);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        final Activity view = AppHost.next(main);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Photos");
            }
        });
        for (Map<String, Object> message : host.mail.server.messages(MailTestHost.USER)) {
            if ("Photos".equals(message.get("subject"))) {
                mid = (String) message.get("mid");
            }
        }
        return view;
    }

    /** The reminder item of the view's more menu, opened. */
    private static TextView reminderItem(Activity view) {
        view.findViewById(R.id.more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (TextView) menu.getContentView().findViewById(R.id.setOrCancelRemind);
    }

    @Test
    public void aReminderForTomorrowNineFromTheMessageViewIsOnTheServerAndOnThatDayUntilCancelled() throws Exception {
        final Activity view = openNewestMail();
        Context context = RuntimeEnvironment.getApplication();
        // the mail login has handed its session over
        assertEquals(LibCommon.getLoginStringValueMap(context, MailTestHost.USER).get("sid"),
                CalendarSDK.getInstance(context).getCalAccount().getSid());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        TextView reminder = reminderItem(view);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        reminder.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePicker picker = (DateTimePicker) dialog.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        turn(picker, "cx_year_picker", tomorrow.get(Calendar.YEAR));
        turn(picker, "cx_month_picker", tomorrow.get(Calendar.MONTH));
        turn(picker, "cx_date_picker", tomorrow.get(Calendar.DAY_OF_MONTH));
        turn(picker, "cx_hour_picker", 9);
        turn(picker, "cx_min_picker", 0);
        dialog.findViewById(PackageUtil.getIdentifierId(context, "cx_btn_ok")).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.calendar.mailEvent(MailTestHost.USER, mid) != null;
            }
        });
        stubs.calendar.CalendarServer.MailEvent onServer = host.calendar.mailEvent(MailTestHost.USER, mid);
        assertEquals(1, onServer.enable);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), onServer.startTime);

        final Activity calendar = CalendarTestHost.openCalendar();
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            CalendarTestHost.view(calendar, "cx_btn_next_month").performClick();
        }
        final int day = tomorrow.get(Calendar.DAY_OF_MONTH);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(CalendarTestHost.markOf(calendar, day));
            }
        });
        CalendarTestHost.chooseDay(calendar, day);
        List<View> rows = CalendarTestHost.rows(calendar);
        assertEquals("Photos", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_title"));
        assertEquals("09:00", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_time_start"));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(PackageUtil.getIdentifierId(calendar, "cx_btn_remind_smart")).getVisibility());

        // the menu now offers the reminder's cancel
        reminder = reminderItem(view);
        assertEquals(view.getString(R.string.cancel_reminder), reminder.getText().toString());
        reminder.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.calendar.mailEvent(MailTestHost.USER, mid).enable == 0;
            }
        });
    }

    @Test
    public void aToDoFromTheMessageViewShowsTheUndoBarAndPutsTheMailOnTheCalendar() throws Exception {
        Activity view = openNewestMail();
        view.findViewById(R.id.todo).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return bar != null && bar.isShowing() && bar.getContentView().findViewById(R.id.todo_btn) != null
                        && host.calendar.mailEvent(MailTestHost.USER, mid) != null;
            }
        });
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(view.getString(R.string.settodo_title_one_text),
                ((TextView) bar.getContentView().findViewById(R.id.checked_msg)).getText().toString());
    }
}
