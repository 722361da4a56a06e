package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * One event in full; dtStart and dtEnd are "yyyy-MM-dd HH:mm:ss".
 */
public class CalendarDetailResponse implements DroidType {

	public String code;
	public String summary;
	public CalendarDetailVar calendarDetailVar;

	public static class CalendarDetailVar {
		public String seqNo;
		public int isInvitedCalendar;
		public int isSharedCalendar;
		public String labelId;
		public String labelName;
		public String color;
		public String title;
		public String content;
		public String site;
		public String dtStart;
		public String dtEnd;
		public int allDay;
		public String dateDescript;
		public int recMySms;
		public int recMyEmail;
		public String recMobile;
		public String recEmail;
		public int sendInterval;
		public String dateFlag;
		public String calendarType;
		public int beforeType;
		public String beforeTime;
		public int enable;
		public String gid;
		public int isSubCalendar;
		public int specialType;
	}
}
