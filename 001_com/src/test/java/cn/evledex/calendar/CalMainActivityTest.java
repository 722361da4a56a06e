package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.View;

import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.DeviceContacts;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CalMainActivityTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();

    @After
    public void stopServers() {
        Common.THEME_COLOR = R.style.theme_blue;
    }

    private static long thisMonth(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void theMonthShowsTheUsersEventsOnTheirDaysAndListsThemUnderTheirDay() throws Exception {
        host.calendar.addEvent(MailTestHost.USER, "Team meeting", thisMonth(5, 10), thisMonth(5, 11));
        host.calendar.addEvent(MailTestHost.USER, "Dentist", thisMonth(20, 14), thisMonth(20, 15));
        host.signIn();

        final Activity calendar = CalendarTestHost.openCalendar();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(CalendarTestHost.markOf(calendar, 5)) && "1".equals(CalendarTestHost.markOf(calendar, 20));
            }
        });
        assertEquals("", CalendarTestHost.markOf(calendar, 12));

        CalendarTestHost.chooseDay(calendar, 20);
        List<View> rows = CalendarTestHost.rows(calendar);
        assertEquals(1, rows.size());
        assertEquals("Dentist", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_title"));
        assertEquals("14:00", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_time_start"));
        assertEquals("15:00", CalendarTestHost.text(calendar, rows.get(0), "cx_sche_time_end"));
    }

    @Test
    public void thePurpleSkinColoursTheCalendarOpenedFromTheContacts() throws Exception {
        host.signIn();
        Common.THEME_COLOR = R.style.theme_purple;
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Intent hub = new Intent(context, ContactUserActivity.class);
        hub.putExtra("host_address", MailTestHost.USER);
        Activity contacts = Robolectric.buildActivity(ContactUserActivity.class, hub).setup().get();

        Activity calendar = CalendarTestHost.openCalendarFrom(contacts);

        assertEquals(CalThemeManager.CalTheme.PURPLE, CalThemeManager.getInstance(context).getCalTheme());

        View titleBar = CalendarTestHost.view(calendar, "cx_title_bar");
        assertEquals(calendar.getResources().getColor(PackageUtil.getIdentifierColor(calendar, "cx_color_title_purple")),
                ((ColorDrawable) titleBar.getBackground()).getColor());
    }
}
