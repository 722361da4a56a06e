package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * Events in full, as the default calendar gives them: dtStart and dtEnd as "yyyyMMddTHHmmss",
 * the repeat as freq (DAILY, WEEKLY, MONTHLY, YEARLY) and the reminder as valarm.
 */
public class VEventDetailReponse implements DroidType {

	public List<ScheduleDetailResponse> scheduleDetailLists;

	public List<ScheduleDetailResponse> getScheduleDetailLists() {
		return scheduleDetailLists;
	}

	public static class ScheduleDetailResponse {
		public String seqNo;
		public String labelSeqNo;
		public String title;
		public String color;
		public String content;
		public String location;
		public String dateDescript;
		public String recMobile;
		public String recEmail;
		public String rrule;
		public String freq;
		public String dtStart;
		public String dtEnd;
		public String byday;
		public String dateFlag;
		public String gid;
		public int isInvitedCalendar;
		public int isSharedCalendar;
		public int allDay;
		public int isSubCalendar;
		public int specialType;
		public String calendarType;
		public Valarm valarm = new Valarm();

		public String getSeqNo() {
			return seqNo;
		}

		public String getLabelSeqNo() {
			return labelSeqNo;
		}

		public String getTitle() {
			return title;
		}

		public String getColor() {
			return color;
		}

		public String getContent() {
			return content;
		}

		public String getLocation() {
			return location;
		}

		public String getDateDescript() {
			return dateDescript;
		}

		public String getRecMobile() {
			return recMobile;
		}

		public String getRecEmail() {
			return recEmail;
		}

		public String getRrule() {
			return rrule;
		}

		public String getFreq() {
			return freq;
		}

		public String getDtStart() {
			return dtStart;
		}

		public String getDtEnd() {
			return dtEnd;
		}

		public String getByday() {
			return byday;
		}

		public String getDateFlag() {
			return dateFlag;
		}

		public String getGid() {
			return gid;
		}

		public int getIsInvitedCalendar() {
			return isInvitedCalendar;
		}

		public int getIsSharedCalendar() {
			return isSharedCalendar;
		}

		public int getAllDay() {
			return allDay;
		}

		public int getIsSubCalendar() {
			return isSubCalendar;
		}

		public int getSpecialType() {
			return specialType;
		}

		public String getCalendarType() {
			return calendarType;
		}

		public Valarm getValarm() {
			return valarm;
		}
	}

	/** The reminder: action 1 by SMS, 2 by mail. */
	public static class Valarm {
		public int action;
		public int beforeType;
		public String beforeTime;
		public int enable;

		public int getAction() {
			return action;
		}

		public int getBeforeType() {
			return beforeType;
		}

		public String getBeforeTime() {
			return beforeTime;
		}

		public int getEnable() {
			return enable;
		}
	}
}
