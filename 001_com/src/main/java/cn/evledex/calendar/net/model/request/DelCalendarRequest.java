package cn.evledex.calendar.net.model.request;

/**
 * Deletes an event, as last changed at lastModifyTime ("yyyy-MM-dd HH:mm:ss").
 */
public class DelCalendarRequest extends BaseRequest {

	public String seqNo;
	public String lastModifyTime;

	public DelCalendarRequest(String seqNo, String lastModifyTime) {
		this.seqNo = seqNo;
		this.lastModifyTime = lastModifyTime;
	}
}
