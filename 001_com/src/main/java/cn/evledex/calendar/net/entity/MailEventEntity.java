package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * Adds, updates, deletes or fetches a mail's reminder event: func is one of the FUNC_ values.
 */
public class MailEventEntity extends BaseEntity {

	public static final String FUNC_ADD = "calendar:addMailCalendar";
	public static final String FUNC_UPDATE = "calendar:updateMailCalendar";
	public static final String FUNC_DELETE = "calendar:delMailCalendar";
	public static final String FUNC_FETCH = "calendar:getMailCalendar";

	public MailEventEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener,
			String func) {
		super(context, parser, receiverListener);
		setUrl(CalendarHttpApiV1.fullUrl("/calendar/s?func=" + func));
	}

	@Override
	protected void init() {
	}
}
