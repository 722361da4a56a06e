package cn.evledex.calendar.net.model.request;

/**
 * Asks for a page of a public calendar's schedules.
 */
public class CalendarSquareShceduleRequest extends BaseRequest {

	public Integer labelId;
	public Integer pageIndex;
	public Integer pageSize;

	public CalendarSquareShceduleRequest(int labelId, int pageIndex, int pageSize) {
		this.labelId = labelId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
}
