package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * The categories of the public calendars.
 */
public class CalendarSquareCategoryResponse implements DroidType {

	public String code;
	public String summary;
	public List<CalendarCategory> calendarCategories;

	public static class CalendarCategory {
		public String seqNo;
		public String typeName;
		public String description;
		public String order;
		public String path;
	}
}
