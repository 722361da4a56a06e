package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.library.database.DaoManagerFactory;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();

    private static List<String> localTitles() {
        List<String> titles = new ArrayList<String>();
        for (VEvent event : DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class)
                .queryVisibleEventList(MailTestHost.USER)) {
            if (!event.getSeq_no().isEmpty()) {
                titles.add(event.getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    /** Signs in with one event on the server and opens the calendar, which lists it. */
    private void openTheCalendarWithAnEventFromTheWeb(long now, long hour) throws Exception {
        host.calendar.addEvent(MailTestHost.USER, "From the web", now + hour, now + 2 * hour);
        host.signIn();
        CalendarTestHost.openCalendar();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localTitles().size() == 1;
            }
        });
    }

    /** Saves "From the phone" in the device's calendar, with the given gid ("": not yet on the server). */
    private void savePhoneEvent(String gid, long now, long hour) {
        VEvent event = new VEvent();
        event.setUser_id(MailTestHost.USER);
        event.setGid(gid);
        event.setLabelId("10");
        event.setTitle("From the phone");
        event.setDtstart(now + 3 * hour);
        event.setDtend(now + 4 * hour);
        event.setBeforeType(-1);
        CalendarController.getFromContext(RuntimeEnvironment.getApplication()).saveEventToDb(event);
    }

    @Test
    public void anEventAddedOnEachSideIsOnBothAfterTheSync() throws Exception {
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        openTheCalendarWithAnEventFromTheWeb(now, hour);

        Context context = RuntimeEnvironment.getApplication();
        savePhoneEvent("", now, hour);
        // one more on the server, which the same sync brings
        host.calendar.addEvent(MailTestHost.USER, "Tax filing", now + 5 * hour, now + 6 * hour);
        SyncService.startSync(context, MailTestHost.USER);
        CalendarTestHost.runStartedSync();

        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localTitles().size() == 3;
            }
        });
        assertEquals(java.util.Arrays.asList("From the phone", "From the web", "Tax filing"), localTitles());
        List<String> onServer = host.calendar.eventTitles(MailTestHost.USER);
        Collections.sort(onServer);
        assertEquals(java.util.Arrays.asList("From the phone", "From the web", "Tax filing"), onServer);
        assertFalse(localTitles().contains(""));
    }

    @Test
    public void aPhoneEventTheServerHasAlreadyStaysAfterTheSync() throws Exception {
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        openTheCalendarWithAnEventFromTheWeb(now, hour);

        // the phone's event reached the server before, but its answer did not reach the phone
        String seqNo = host.calendar.addEvent(MailTestHost.USER, "From the phone", now + 3 * hour, now + 4 * hour);
        Context context = RuntimeEnvironment.getApplication();
        savePhoneEvent(MailTestHost.USER + "-" + seqNo, now, hour);
        host.calendar.addEvent(MailTestHost.USER, "Tax filing", now + 5 * hour, now + 6 * hour);
        SyncService.startSync(context, MailTestHost.USER);
        CalendarTestHost.runStartedSync();

        assertEquals(java.util.Arrays.asList("From the phone", "From the web", "Tax filing"), localTitles());
    }
}
