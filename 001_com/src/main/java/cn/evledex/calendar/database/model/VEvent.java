package cn.evledex.calendar.database.model;

import cn.evledex.common.database.annotations.Column;
import cn.evledex.common.database.annotations.PrimaryKey;

import java.util.Comparator;

import java.io.Serializable;

/**
 * An event of the calendar: a row of table VEvent.
 */
public class VEvent implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** specialType of a birthday. */
	public static final int SPECIALTYPE_BIRTHDAY = 1;

	@PrimaryKey
	@Column("id")
	private int id;
	@Column("user_id")
	private String user_id = "";
	@Column("seq_no")
	private String seq_no = "";
	@Column("is_invited")
	private int isInvitedCalendar;
	@Column("is_shared")
	private int isSharedCalendar;
	@Column("label_id")
	private String labelId = "";
	@Column("label_name")
	private String labelName = "";
	@Column("color")
	private String color = "";
	@Column("title")
	private String title = "";
	@Column("content")
	private String content = "";
	@Column("site")
	private String site = "";
	@Column("dtstart")
	private long dtstart;
	@Column("dtend")
	private long dtend;
	@Column("datedescript")
	private String dateDescript = "";
	@Column("rec_mysms")
	private int recMySms;
	@Column("rec_myemail")
	private int recMyEmail;
	@Column("rec_mobile")
	private String recMobile = "";
	@Column("rec_email")
	private String recEmail = "";
	@Column("send_interval")
	private int sendInterval;
	@Column("calendar_type")
	private String calendarType = "";
	@Column("date_flag")
	private String dateFlag = "";
	@Column("before_type")
	private int beforeType;
	@Column("before_time")
	private String beforeTime = "";
	@Column("enable")
	private int enable;
	@Column("expend")
	private String expend = "";
	@Column("come_from")
	private String comeFrom = "";
	@Column("dirty")
	private int dirty;
	@Column("deleted")
	private int deleted;
	@Column("modify_time")
	private long modifyTime;
	@Column("iscover")
	private int isCover;
	@Column("gid")
	private String gid = "";
	@Column("specialType")
	private int specialType;
	@Column("is_subcalendar")
	private int isSubCalendar;
	@Column("rrule")
	private String rrule = "";
	@Column("allDay")
	private int allDay;
	@Column("hasLocalRemincer")
	private int hasLocalRemincer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public int getIsInvitedCalendar() {
		return isInvitedCalendar;
	}

	public void setIsInvitedCalendar(int isInvitedCalendar) {
		this.isInvitedCalendar = isInvitedCalendar;
	}

	public int getIsSharedCalendar() {
		return isSharedCalendar;
	}

	public void setIsSharedCalendar(int isSharedCalendar) {
		this.isSharedCalendar = isSharedCalendar;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public long getDtstart() {
		return dtstart;
	}

	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	public long getDtend() {
		return dtend;
	}

	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	public String getDateDescript() {
		return dateDescript;
	}

	public void setDateDescript(String dateDescript) {
		this.dateDescript = dateDescript;
	}

	public int getRecMySms() {
		return recMySms;
	}

	public void setRecMySms(int recMySms) {
		this.recMySms = recMySms;
	}

	public int getRecMyEmail() {
		return recMyEmail;
	}

	public void setRecMyEmail(int recMyEmail) {
		this.recMyEmail = recMyEmail;
	}

	public String getRecMobile() {
		return recMobile;
	}

	public void setRecMobile(String recMobile) {
		this.recMobile = recMobile;
	}

	public String getRecEmail() {
		return recEmail;
	}

	public void setRecEmail(String recEmail) {
		this.recEmail = recEmail;
	}

	public int getSendInterval() {
		return sendInterval;
	}

	public void setSendInterval(int sendInterval) {
		this.sendInterval = sendInterval;
	}

	public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public String getDateFlag() {
		return dateFlag;
	}

	public void setDateFlag(String dateFlag) {
		this.dateFlag = dateFlag;
	}

	public int getBeforeType() {
		return beforeType;
	}

	public void setBeforeType(int beforeType) {
		this.beforeType = beforeType;
	}

	public String getBeforeTime() {
		return beforeTime;
	}

	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public int getDirty() {
		return dirty;
	}

	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getIsCover() {
		return isCover;
	}

	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getSpecialType() {
		return specialType;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public int getIsSubCalendar() {
		return isSubCalendar;
	}

	public void setIsSubCalendar(int isSubCalendar) {
		this.isSubCalendar = isSubCalendar;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	public int getAllDay() {
		return allDay;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	public int getHasLocalRemincer() {
		return hasLocalRemincer;
	}

	public void setHasLocalRemincer(int hasLocalRemincer) {
		this.hasLocalRemincer = hasLocalRemincer;
	}

	/** A copy of this event, field by field. */
	public VEvent copyEntity() {
		try {
			return (VEvent) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Orders events by start, then end, then title. */
	public static class VEventComparator implements Comparator<VEvent> {
		@Override
		public int compare(VEvent a, VEvent b) {
			if (a.dtstart != b.dtstart) {
				return a.dtstart < b.dtstart ? -1 : 1;
			}
			if (a.dtend != b.dtend) {
				return a.dtend < b.dtend ? -1 : 1;
			}
			return String.valueOf(a.title).compareTo(String.valueOf(b.title));
		}
	}

}
