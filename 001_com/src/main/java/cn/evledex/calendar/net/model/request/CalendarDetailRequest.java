package cn.evledex.calendar.net.model.request;

/**
 * Asks for one schedule in full, by its id (and the user it is asked for, empty for oneself).
 */
public class CalendarDetailRequest extends BaseRequest {

	public String uuid;
	public String uin;

	public CalendarDetailRequest(String uuid, String uin) {
		this.uuid = uuid;
		this.uin = uin;
	}
}
