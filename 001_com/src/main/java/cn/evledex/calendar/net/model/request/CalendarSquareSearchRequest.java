package cn.evledex.calendar.net.model.request;

/**
 * Searches the public calendars for a text.
 */
public class CalendarSquareSearchRequest extends BaseRequest {

	public String text;

	public CalendarSquareSearchRequest(String text) {
		this.text = text;
	}
}
