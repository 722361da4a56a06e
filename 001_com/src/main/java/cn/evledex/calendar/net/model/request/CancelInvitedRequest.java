package cn.evledex.calendar.net.model.request;

/**
 * Leaves an event one was invited to.
 */
public class CancelInvitedRequest extends BaseRequest {

	public String seqNo;

	public CancelInvitedRequest(String seqNo) {
		this.seqNo = seqNo;
	}
}
