package cn.evledex.calendar.net.model.response;

import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * The public calendars of a category; labelSquares and categorySeqNo are filled in once they
 * are stored.
 */
public class CalendarSquareCalendarResponse implements DroidType {

	public String code;
	public String summary;
	public List<CalendarSquare> calendarSquares;
	public List<LabelSquare> labelSquares;
	public int categorySeqNo;

	public static class CalendarSquare {
		public int seqNo;
		public String labelName;
		public String author;
		public String description;
		public String color;
		public String calendarCount;
		public String publishDate;
		public String path;
		public String isSubscribed;
	}
}
