package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * A list of events. Days are "yyyy-MM-dd", times "HHmm", modifyTime "yyyy-MM-dd HH:mm:ss".
 */
public class CalendarListResponse implements DroidType {

	public List<CalendarVar> calendars;

	public static class CalendarVar {
		public String labelId;
		public String seqNo;
		public int isInvitedCalendar;
		public int isSharedCalendar;
		public String labelName;
		public String color;
		public String title;
		public String content;
		public String site;
		public String startDate;
		public String startTime;
		public String trueEndDate;
		public String endTime;
		public String dateDescript;
		public int recMySms;
		public int recMyEmail;
		public String recMobile;
		public String recEmail;
		public int sendInterval;
		public String calendarType;
		public String dateFlag;
		public int beforeType;
		public String beforeTime;
		public int enable;
		public String expend;
		public String comeFrom;
		public String modifyTime;
		public String gid;
		public int isSubCalendar;
		public int specialType;
	}
}
