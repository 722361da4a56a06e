package cn.evledex.calendar.net.model.request;

/**
 * Ends the subscription to a public calendar.
 */
public class CancelSubscribeLabelRequest extends BaseRequest {

	public String labelId;

	public CancelSubscribeLabelRequest(String labelId) {
		this.labelId = labelId;
	}
}
