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

import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.ui.setting.skin.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.calendar.CalendarServer;

/**
 * The mail server stand-in with a@localhost, and the calendar server stand-in on its sessions,
 * which the app reaches through the calendar server setting.
 */
public class CalendarTestHost {

    public final MailTestHost mail;
    public final CalendarServer calendar;

    public CalendarTestHost() throws Exception {
        mail = new MailTestHost();
        calendar = new CalendarServer(0);
        calendar.addUser(MailTestHost.USER, MailTestHost.PASSWORD);
        calendar.setSessionChecker(new CalendarServer.SessionChecker() {
            @Override
            public String userForSession(String sid) {
                return mail.server.userForSession(sid);
            }
        });
        calendar.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(CalendarSDK.PREFS, Context.MODE_PRIVATE).edit()
                .putString(CalendarHttpApiV1.SERVER_KEY, "http://127.0.0.1:" + calendar.getPort()).commit();
    }

    public void stop() {
        calendar.stop();
        mail.stop();
    }

    /** Signs in to the mail and hands the session to the calendar SDK, as the side menus do. */
    public void signIn() throws Exception {
        mail.signIn(MailTestHost.PASSWORD);
        Common.setCalendarSDKCredentials(RuntimeEnvironment.getApplication(), MailTestHost.USER);
    }

    /**
     * Opens the calendar as the settings and contacts side menus start it, and runs the sync
     * it starts.
     */
    public static Activity openCalendar(CalThemeManager.CalTheme theme) {
        Context context = RuntimeEnvironment.getApplication();
        CalThemeManager.getInstance(context).setCalTheme(theme);
        Intent i = new Intent(context, CalMainActivity.class);
        i.putExtra("isOA", true);
        Activity calendar = Robolectric.buildActivity(CalMainActivity.class, i).setup().get();
        runStartedSync();
        return calendar;
    }

    /** Runs the sync the app has started (the service). */
    public static void runStartedSync() {
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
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
