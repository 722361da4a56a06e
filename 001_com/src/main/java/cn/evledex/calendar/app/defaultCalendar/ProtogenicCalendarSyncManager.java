package cn.evledex.calendar.app.defaultCalendar;

import android.content.Context;
import android.os.Handler;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.EventDetailsBatchEntity;
import cn.evledex.calendar.net.entity.SyncByTokenEntity;
import cn.evledex.calendar.net.model.request.EventDetailsBatchRequest;
import cn.evledex.calendar.net.model.request.SyncByTokenRequest;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.parsers.SyncVEventListParser;
import cn.evledex.calendar.parsers.VEventDetailParser;
import cn.evledex.calendar.util.defaultCalendar.listener.EventDetailListener;
import cn.evledex.calendar.util.defaultCalendar.listener.EventSyncListener;
import cn.evledex.library.parsers.Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The default calendar's sync with the server: its changes since a sync token, and events in
 * full by gid. Each call blocks until the server has answered; the listener is told on the
 * handler's thread, or on this one when the handler is null.
 */
public class ProtogenicCalendarSyncManager {

	private static ProtogenicCalendarSyncManager instance;

	private final Context mContext;

	private ProtogenicCalendarSyncManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ProtogenicCalendarSyncManager getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new ProtogenicCalendarSyncManager(context);
		}
		return instance;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void syncEventByToken(Handler handler, String syncToken, final EventSyncListener listener) {
		Parser parser = new SyncVEventListParser();
		final BaseEntity entity = new SyncByTokenEntity(mContext, parser, null);
		entity.setRequestObj(new SyncByTokenRequest(syncToken));
		CalendarSDK.getInstance(mContext).getCalendarProxy().sendSyncRequest(entity);
		tell(handler, new Runnable() {
			@Override
			public void run() {
				if (CalendarSDK.isDone(entity)) {
					listener.onSuccess((SyncVEventListReponse) entity.mType);
				} else {
					listener.onError(entity.errorMsg, entity.code);
				}
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void fetchEventDetailsBatch(Handler handler, List<String> gids, final EventDetailListener listener) {
		EventDetailsBatchRequest request = new EventDetailsBatchRequest();
		request.gids = new ArrayList<EventDetailsBatchRequest.Gid>();
		for (String gid : gids) {
			request.gids.add(new EventDetailsBatchRequest.Gid(gid));
		}
		Parser parser = new VEventDetailParser();
		final BaseEntity entity = new EventDetailsBatchEntity(mContext, parser, null);
		entity.setRequestObj(request);
		CalendarSDK.getInstance(mContext).getCalendarProxy().sendSyncRequest(entity);
		tell(handler, new Runnable() {
			@Override
			public void run() {
				if (CalendarSDK.isDone(entity)) {
					listener.onSuccess((VEventDetailReponse) entity.mType);
				} else {
					listener.onError(entity.code, entity.errorMsg, entity.receiveData);
				}
			}
		});
	}

	private static void tell(Handler handler, Runnable callback) {
		if (handler == null) {
			callback.run();
		} else {
			handler.post(callback);
		}
	}
}
