package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * A page of a public calendar's schedules.
 */
public class CalendarSquareShceduleResponse implements DroidType {

	public String code;
	public String summary;
	public List<CalendarListResponse.CalendarVar> calendars;
}
