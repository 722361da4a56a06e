package cn.evledex.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.suning.SNEmail.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.calendar.CalendarServer;
import stubs.mail.MailServer;

/**
 * The mail server stand-in with a@localhost, and the calendar server stand-in on its sessions,
 * which the app reaches through the calendar server setting; a test's rule (set up before each
 * test, stopped after it).
 */
public class CalendarTestHost extends ExternalResource {

    public MailTestHost mail;
    public CalendarServer calendar;
    /** The calendar screens a test opened, closed after it: else their receivers stay in the static LocalBroadcastManager. */
    private static final List<ActivityController<CalMainActivity>> opened = new ArrayList<ActivityController<CalMainActivity>>();

    @Override
    protected void before() throws Exception {
        mail = new MailTestHost();
        calendar = startCalendar(mail.server);
        calendar.addUser(MailTestHost.USER, MailTestHost.PASSWORD);
    }

    /**
     * Starts a calendar server stand-in that takes this mail server's sessions, and points the
     * app's calendar server setting at it.
     */
    public static CalendarServer startCalendar(final MailServer mail) throws Exception {
        CalendarServer calendar = new CalendarServer(0);
        calendar.setSessionChecker(new CalendarServer.SessionChecker() {
            @Override
            public String userForSession(String sid) {
                return mail.userForSession(sid);
            }
        });
        calendar.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(CalendarSDK.PREFS, Context.MODE_PRIVATE).edit()
                .putString(CalendarHttpApiV1.SERVER_KEY, "http://127.0.0.1:" + calendar.getPort()).commit();
        return calendar;
    }

    @Override
    protected void after() {
        for (ActivityController<CalMainActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        calendar.stop();
        mail.stop();
    }

    /** Signs in to the mail through the screens; the mail login hands its session to the calendar SDK. */
    public void signIn() throws Exception {
        mail.signIn(MailTestHost.PASSWORD);
    }

    /**
     * Opens the calendar from the settings screen's side menu, and runs the sync it starts. The
     * calendar's theme follows the app's (Common.THEME_COLOR).
     */
    public static Activity openCalendar() throws Exception {
        Activity settings = Robolectric.buildActivity(AccountSettingInfo.class).setup().get();
        return openCalendarFrom(settings);
    }

    /** Taps the calendar in a side menu, and starts the calendar as it asks. */
    public static Activity openCalendarFrom(Activity menu) throws Exception {
        menu.findViewById(R.id.hall_left_calendar).performClick();
        Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
        ActivityController<CalMainActivity> screen = Robolectric.buildActivity(CalMainActivity.class, i).setup();
        opened.add(screen);
        Activity calendar = screen.get();
        runStartedSync();
        return calendar;
    }

    /** Runs the sync the app has started (the service), until the service stops itself. */
    public static void runStartedSync() throws Exception {
        Intent sync;
        do { // other services the app starts meanwhile (mail, push) are passed over
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (sync.getComponent() == null || !SyncService.class.getName().equals(sync.getComponent().getClassName()));
        final SyncService service = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1).get();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    public static <T extends View> T view(Activity activity, String id) {
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(PackageUtil.getIdentifierId(activity, id));
        return view;
    }

    /** The month's day cell of a day: its position in the grid. */
    public static int cellOf(Activity activity, int day) {
        GridView grid = view(activity, "cx_month_grid");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** The mark a day's cell shows: its number of events, or "". */
    public static String markOf(Activity activity, int day) {
        GridView grid = view(activity, "cx_month_grid");
        View cell = grid.getAdapter().getView(cellOf(activity, day), null, grid);
        return ((TextView) cell.findViewById(PackageUtil.getIdentifierId(activity, "cx_day_mark"))).getText().toString();
    }

    /** Taps a day of the month. */
    public static void chooseDay(Activity activity, int day) {
        GridView grid = view(activity, "cx_month_grid");
        int position = cellOf(activity, day);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The rows of the chosen day's list. */
    public static List<View> rows(Activity activity) {
        ListView list = view(activity, "cx_event_list");
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    public static String text(Activity activity, View row, String id) {
        return ((TextView) row.findViewById(PackageUtil.getIdentifierId(activity, id))).getText().toString();
    }
}
