package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.LabelDetailActivity;
import cn.evledex.calendar.util.calsquare.CalendarSquareUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LabelDetailActivityTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();

    private static String row(Activity detail, LinearLayout rows, int index, String id) {
        return ((TextView) rows.getChildAt(index).findViewById(PackageUtil.getIdentifierId(detail, id))).getText().toString();
    }

    @Test
    public void theLabelShowsItsPeopleWithTheirAnswersAndIsDeletedOnBothSides() throws Exception {
        final String seqNo = host.calendar.addLabel(MailTestHost.USER, "Project", "#2E7D32", "Launch plan",
                "b@localhost:Bob:0", "c@localhost:Carol:1");
        long now = System.currentTimeMillis();
        host.calendar.addEvent(MailTestHost.USER, seqNo, "Kick-off", now, now + 3600 * 1000L);
        host.signIn();
        final Activity calendar = CalendarTestHost.openCalendar();
        final LinearLayout labels = CalendarTestHost.view(calendar, "cx_label_bar");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return labels.getChildCount() == 2 && eventsOf(seqNo) == 1;
            }
        });

        final Activity detail = openDetail(calendar, labels.getChildAt(1));
        assertEquals("Project", ((TextView) CalendarTestHost.view(detail, "cx_tv_title")).getText().toString());
        assertEquals("Launch plan", ((TextView) CalendarTestHost.view(detail, "cx_label_instruction")).getText().toString());
        LinearLayout people = CalendarTestHost.view(detail, "cx_rl_attendees_container");
        assertEquals(2, people.getChildCount());
        assertEquals("Bob", row(detail, people, 0, "cx_name"));
        assertEquals("未回复", row(detail, people, 0, "cx_status"));
        assertEquals("Carol", row(detail, people, 1, "cx_name"));
        assertEquals("已接受", row(detail, people, 1, "cx_status"));

        CalendarTestHost.view(detail, "cx_title_btn_right").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse(host.calendar.labelSeqNos(MailTestHost.USER).contains(seqNo));
        assertTrue(host.calendar.eventTitles(MailTestHost.USER).isEmpty());
        assertEquals(0, eventsOf(seqNo));
        assertEquals(1, DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class)
                .queryLabelList(MailTestHost.USER).size());
    }

    @Test
    public void aSubscribedPublicCalendarShowsItsTitleAndPublisher() throws Exception {
        String holidays = host.calendar.addPublicCalendar("Festivals", "Public holidays", "Calendar team",
                "The holidays of the year", "#D93025");
        // the sync brings its schedule, on which the calendar screen shows its labels again
        host.calendar.addPublicSchedule(holidays, "Spring festival", System.currentTimeMillis(), System.currentTimeMillis());
        host.signIn();
        final AtomicReference<String> subscribed = new AtomicReference<String>();
        CalendarSquareUtils.subscribeLabel(RuntimeEnvironment.getApplication(), holidays, "#D93025",
                new CalendarSquareUtils.ICalendarSquareSubscribeListener() {
                    public void onSuccess(String labelId) {
                        subscribed.set("subscribed");
                    }

                    public void onFail(String labelId, String errorCode, String errorMsg) {
                        subscribed.set(errorCode);
                    }
                });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subscribed.get() != null;
            }
        });
        assertEquals("subscribed", subscribed.get());
        final Activity calendar = CalendarTestHost.openCalendar();
        final LinearLayout labels = CalendarTestHost.view(calendar, "cx_label_bar");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return labels.getChildCount() == 2;
            }
        });

        Activity detail = openDetail(calendar, labels.getChildAt(1));
        assertEquals("Public holidays", ((TextView) CalendarTestHost.view(detail, "cx_tv_title")).getText().toString());
        assertEquals("发布者：Calendar team", ((TextView) CalendarTestHost.view(detail, "cx_label_creator")).getText().toString());
    }

    /** Taps a label of the calendar screen and opens its detail page, once the page shows the label. */
    private static Activity openDetail(Activity calendar, View label) throws Exception {
        label.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(calendar).getNextStartedActivityForResult();
        final Activity detail = Robolectric.buildActivity(LabelDetailActivity.class, opened.intent).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CalendarTestHost.view(detail, "cx_container").getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    private static int eventsOf(String labelSeqNo) {
        int count = 0;
        for (VEvent event : DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class)
                .queryEventList(MailTestHost.USER)) {
            if (labelSeqNo.equals(event.getLabelId())) {
                count++;
            }
        }
        return count;
    }
}
