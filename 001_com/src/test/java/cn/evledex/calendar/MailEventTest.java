package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.calendar.ui.widget.NumberPicker;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A mail's reminder, set and cleared as the message view does: the time from the date-time
 * dialog, then the SDK call on the calendar executor.
 */
@RunWith(RobolectricTestRunner.class)
public class MailEventTest {

    private static final String MID = "42";
    @Rule
    public final CalendarTestHost host = new CalendarTestHost();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());

    @After
    public void stopServers() {
        executor.shutdownNow();
    }

    /** Turns a wheel of the picker to a value, as the user's scroll does. */
    private static void turn(DateTimePicker picker, String wheel, int value) {
        NumberPicker numbers = (NumberPicker) picker.findViewById(PackageUtil.getIdentifierId(picker.getContext(), wheel));
        int old = numbers.getValue();
        numbers.setValue(value);
        picker.onValueChange(numbers, old, value);
    }

    /** Runs updateMailEvent as the message view does and returns what its callback heard. */
    private String updateMailEvent(final long start, final boolean remind) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        final Context context = RuntimeEnvironment.getApplication();
        executor.submit(new CalendarRunnable() {
            @Override
            public void runImpl() {
                CalendarSDK.getInstance(context).updateMailEvent(MID, "Quarterly report", start, remind, false, remind,
                        new CalendarController.IUpdateMailEventCallback() {
                            @Override
                            public void onSuccess(MailEvent event) {
                                result.set("ok " + event.getMid());
                            }

                            @Override
                            public void onFail(String code, String desc) {
                                result.set("fail " + code);
                            }
                        });
            }
        });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    @Test
    public void aReminderForTomorrowNineIsOnTheServerAndOnThatDayUntilCancelled() throws Exception {
        host.signIn();
        Context context = RuntimeEnvironment.getApplication();
        // the mail login has handed its session over
        assertEquals(LibCommon.getLoginStringValueMap(context, MailTestHost.USER).get("sid"),
                CalendarSDK.getInstance(context).getCalAccount().getSid());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Calendar chosen = Calendar.getInstance();
        CustomDateTimeView dialog = new CustomDateTimeView(context);
        dialog.setCalendar(chosen);
        DateTimePicker picker = (DateTimePicker) dialog.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        picker.setup(chosen);
        picker.showYearAlone(true);
        turn(picker, "cx_year_picker", tomorrow.get(Calendar.YEAR));
        turn(picker, "cx_month_picker", tomorrow.get(Calendar.MONTH));
        turn(picker, "cx_date_picker", tomorrow.get(Calendar.DAY_OF_MONTH));
        turn(picker, "cx_hour_picker", 9);
        turn(picker, "cx_min_picker", 0);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);

        assertEquals("ok " + MID, updateMailEvent(chosen.getTimeInMillis(), true));
        stubs.calendar.CalendarServer.MailEvent onServer = host.calendar.mailEvent(MailTestHost.USER, MID);
        assertNotNull(onServer);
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
        assertEquals("Quarterly report", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_title"));
        assertEquals("09:00", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_time_start"));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(PackageUtil.getIdentifierId(calendar, "cx_btn_remind_smart")).getVisibility());

        assertEquals("ok " + MID, updateMailEvent(System.currentTimeMillis(), false));
        assertEquals(0, host.calendar.mailEvent(MailTestHost.USER, MID).enable);
    }
}
