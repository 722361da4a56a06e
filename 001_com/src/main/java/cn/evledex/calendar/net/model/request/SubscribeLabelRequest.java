package cn.evledex.calendar.net.model.request;

/**
 * Subscribes to a public calendar, shown in the colour given.
 */
public class SubscribeLabelRequest extends BaseRequest {

	public String labelId;
	public String color;

	public SubscribeLabelRequest(String labelId, String color) {
		this.labelId = labelId;
		this.color = color;
	}
}
