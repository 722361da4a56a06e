package cn.evledex.calendar.net.model.request;

/**
 * The reminder of an event of another's calendar: type "1" invited, "3" subscribed.
 */
public class SetRemindRequest extends BaseRequest {

	public String seqNo;
	public String recEmail;
	public String recMobile;
	public String beforeTime;
	public Integer beforeType;
	public Integer enable;
	public Integer recMyEmail;
	public Integer recMySms;
	public String type;
}
