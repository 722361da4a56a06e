package cn.evledex.calendar.net.model.request;

/**
 * Asks for the categories of the public calendars.
 */
public class CalendarSquareCategoryRequest extends BaseRequest {
}
