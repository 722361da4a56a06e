package cn.evledex.calendar.net.model.request;

/**
 * Asks for a calendar (label) in full.
 */
public class GetLabelByIdRequest extends BaseRequest {

	public String seqNo;

	public GetLabelByIdRequest(String seqNo) {
		this.seqNo = seqNo;
	}
}
