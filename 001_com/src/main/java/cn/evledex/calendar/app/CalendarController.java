package cn.evledex.calendar.app;

import android.content.Context;

import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.library.database.DaoManagerFactory;

import java.util.List;

/**
 * The local event store of the SDK: writes tell the calendar screens (EVENT_CHANGED).
 */
public class CalendarController {

	public interface IAddMailEventCallback {
		void onSuccess(MailEvent event);

		void onFail(String code, String desc);
	}

	public interface IUpdateMailEventCallback {
		void onSuccess(MailEvent event);

		void onFail(String code, String desc);
	}

	public interface IFetchMailEventCallback {
		void onSuccess(MailEvent event);

		void onFail(String code, String desc);
	}

	public interface IDelMailEventCallback {
		void onSuccess();

		void onFail(String code, String desc);
	}

	private final Context mContext;

	CalendarController(Context context) {
		mContext = context;
	}

	public static CalendarController getFromContext(Context context) {
		return CalendarSDK.getInstance(context).getCalendarController();
	}

	private VEventDao getDao() {
		return DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
	}

	public boolean batchDeleteEventsByGid(List<String> gids) {
		return getDao().batchDeleteEventsByGid(mContext, gids);
	}

	public long saveEventToDb(VEvent event) {
		return getDao().insert(mContext, event);
	}

	public int deleteEventById(long eventId) {
		return getDao().deleteEventById(mContext, eventId);
	}

	public int updateEventById(VEvent event, long eventId) {
		return getDao().updateEventById(mContext, event, eventId);
	}

	public int deleteEventByLabel(String userId, String labelSeqNo) {
		return getDao().deleteEventByLabel(userId, labelSeqNo);
	}
}
