package cn.evledex.calendar.net.model.request;

import java.util.List;

/**
 * A new event: times as "HHmm" and as "yyyy-MM-dd HH:mm:ss", its repeat and reminder, and the
 * people invited.
 */
public class AddCalendarRequest extends BaseRequest {

	public String beforeTime;
	public String content;
	public String endTime;
	public String labelId;
	public String recEmail;
	public String recMobile;
	public String site;
	public String startTime;
	public String title;
	public String gid;
	public String calendarType;
	public String dtStart;
	public String dtEnd;
	public String week;
	public String dateFlag;
	public String endDateFlag;
	public Integer beforeType;
	public Integer recMyEmail;
	public Integer recMySms;
	public Integer sendInterval;
	public Integer enable;
	public Integer specialType;
	public Integer allDay;
	public List<InviteInfo> inviteInfos;

	/** A person invited to the event. */
	public static class InviteInfo {
		public Integer actionType;
		public Integer inviteAuth;
		public String inviterUin;
		public String recEmail;
		public String recMobile;
		public Integer recMyEmail;
		public Integer recMySms;
	}
}
