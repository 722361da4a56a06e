package cn.evledex.calendar.net.model.request;

/**
 * Asks for a page of the public calendars of a category.
 */
public class CalendarSquareCalendarRequest extends BaseRequest {

	public Integer categorySeqNo;
	public Integer pageSize;
	public Integer pageIndex;

	public CalendarSquareCalendarRequest(int categorySeqNo, int pageSize, int pageIndex) {
		this.categorySeqNo = categorySeqNo;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}
}
