package cn.evledex.calendar.net.model.request;

/**
 * A mail's reminder or to-do event: the mail id, and for add and update its title, the time
 * (milliseconds) and whether to remind, by SMS and by mail.
 */
public class MailEventRequest extends BaseRequest {

	public String mid;
	public String title;
	public Long startTime;
	public Integer enable;
	public Integer recMySms;
	public Integer recMyEmail;

	public MailEventRequest(String mid) {
		this.mid = mid;
	}

	public MailEventRequest(String mid, String title, long startTime, boolean enable, boolean recMySms,
			boolean recMyEmail) {
		this.mid = mid;
		this.title = title;
		this.startTime = startTime;
		this.enable = enable ? 1 : 0;
		this.recMySms = recMySms ? 1 : 0;
		this.recMyEmail = recMyEmail ? 1 : 0;
	}
}
