package cn.evledex.calendar.net.model.request;

/**
 * A changed event: the new event's fields, its seqNo and the time it was last changed
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class UpdateCalendarRequest extends AddCalendarRequest {

	public String seqNo;
	public String lastModifyTime;
	public Integer isCover;
}
