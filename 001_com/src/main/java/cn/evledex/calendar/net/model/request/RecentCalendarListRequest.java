package cn.evledex.calendar.net.model.request;

/**
 * Asks for the events between two days ("yyyy-MM-dd", both included).
 */
public class RecentCalendarListRequest extends BaseRequest {

	public String startDate;
	public String endDate;

	public RecentCalendarListRequest(String startDate, String endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
