package cn.evledex.calendar.net.model.request;

/**
 * Deletes one's own calendar (label) with its events.
 */
public class DelLabelRequest extends BaseRequest {

	public String seqNo;

	public DelLabelRequest(String seqNo) {
		this.seqNo = seqNo;
	}
}
