package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse;
import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.util.calsquare.CalendarSquareUtils;
import cn.evledex.library.database.DaoManagerFactory;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The public calendars, as the SDK's calls give them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSquareTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();
    private String holidays;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        holidays = host.calendar.addPublicCalendar("Festivals", "Public holidays", "Calendar team",
                "The holidays of the year", "#D93025");
        long now = System.currentTimeMillis();
        host.calendar.addPublicSchedule(holidays, "Spring festival", now + 3600 * 1000L, now + 7200 * 1000L);
        host.calendar.addPublicCalendar("Sports", "Football", "League", "The matches", "#2E7D32");
        host.signIn();
    }

    private static <T> T await(final AtomicReference<T> result) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    private static int local(String labelSeqNo) {
        int count = 0;
        for (VEvent event : DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class)
                .queryVisibleEventList(MailTestHost.USER)) {
            count += labelSeqNo.equals(event.getLabelId()) ? 1 : 0;
        }
        for (Label label : DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class)
                .queryLabelList(MailTestHost.USER)) {
            count += labelSeqNo.equals(label.getSeq_no()) ? 100 : 0;
        }
        return count;
    }

    @Test
    public void aCategoryListsItsCalendarsWithTheirSchedulesInFull() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        CalendarSquareUtils.fetchCalendarCategories(context, new CalendarSquareUtils.ICalendarSquareCategory() {
            public void onFetchError(String code, String summary) {
                result.set(code);
            }

            public void onFetchSuccess(CalendarSquareCategoryResponse response) {
                result.set(response);
            }
        });
        CalendarSquareCategoryResponse categories = (CalendarSquareCategoryResponse) await(result);
        assertEquals("Festivals", categories.calendarCategories.get(0).typeName);

        result.set(null);
        CalendarSquareUtils.fetchCalendarListByCategory(context, new CalendarSquareUtils.ICalendarSquareCalendar() {
            public void onFetchError(String code, String summary) {
                result.set(code);
            }

            public void onFetchSuccess(CalendarSquareCalendarResponse response) {
                result.set(response);
            }
        }, Integer.parseInt(categories.calendarCategories.get(0).seqNo), 10, 1);
        CalendarSquareCalendarResponse calendars = (CalendarSquareCalendarResponse) await(result);
        assertEquals(1, calendars.labelSquares.size());
        assertEquals("Public holidays", calendars.labelSquares.get(0).labelName);

        result.set(null);
        CalendarSquareUtils.fetchShceduleByCalendarId(context, new CalendarSquareUtils.ICalendarSquareShcedule() {
            public void onFetchError(String code, String summary) {
                result.set(code);
            }

            public void onFetchSuccess(CalendarSquareShceduleResponse response) {
                result.set(response);
            }
        }, Integer.parseInt(holidays), 10, 1);
        CalendarSquareShceduleResponse schedules = (CalendarSquareShceduleResponse) await(result);
        assertEquals("Spring festival", schedules.calendars.get(0).title);

        result.set(null);
        CalendarSquareUtils.fetchShceduleDetailsByCalendarId(context, schedules.calendars.get(0).gid,
                new CalendarSquareUtils.ICalendarSquareShcedules() {
                    public void onFetchError(String code, String summary) {
                        result.set(code);
                    }

                    public void onFetchSuccess(CalendarDetailResponse response) {
                        result.set(response);
                    }
                });
        assertEquals("Spring festival", ((CalendarDetailResponse) await(result)).calendarDetailVar.title);
    }

    @Test
    public void aCalendarFoundBySearchIsSubscribedWithItsSchedulesUntilUnsubscribed() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        CalendarSquareUtils.searchCaleandar(context, "holidays", new CalendarSquareUtils.ICalendarSquareSearchListener() {
            public void onFetchError(String code, String summary) {
                result.set(code);
            }

            public void onFetchSuccess(LabelsSearchResponse response) {
                result.set(response);
            }
        });
        LabelsSearchResponse found = (LabelsSearchResponse) await(result);
        assertEquals(1, found.labels.size());
        String labelId = found.labels.get(0).seqNo;

        result.set(null);
        CalendarSquareUtils.subscribeLabel(context, labelId, found.labels.get(0).color,
                new CalendarSquareUtils.ICalendarSquareSubscribeListener() {
                    public void onSuccess(String labelId) {
                        result.set("subscribed");
                    }

                    public void onFail(String labelId, String errorCode, String errorMsg) {
                        result.set(errorCode);
                    }
                });
        assertEquals("subscribed", await(result));
        SyncService.startSync(context, MailTestHost.USER);
        CalendarTestHost.runStartedSync();
        final String id = labelId;
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local(id) == 101;
            }
        });

        result.set(null);
        CalendarSquareUtils.disSubscribeLabel(context, labelId, new CalendarSquareUtils.ICalendarSquareDisSbuscribeListener() {
            public void onSuccess(String labelId) {
                result.set("unsubscribed");
            }

            public void onFail(String labelId, String errorCode, String errorMsg) {
                result.set(errorCode);
            }
        });
        assertEquals("unsubscribed", await(result));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local(id) == 0;
            }
        });
    }
}
