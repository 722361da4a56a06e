package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * Fetches the account's calendars (labels).
 */
public class LabelsEntity extends BaseEntity {

	public LabelsEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		setUrl(CalendarHttpApiV1.fullUrl("/calendar/s?func=calendar:getLabels"));
	}
}
