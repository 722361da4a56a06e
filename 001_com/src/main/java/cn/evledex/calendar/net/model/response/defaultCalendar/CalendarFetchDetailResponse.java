package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

/**
 * A calendar's details as the default-calendar requests give them.
 */
public class CalendarFetchDetailResponse implements DroidType {

	public String code;
	public String summary;
}
