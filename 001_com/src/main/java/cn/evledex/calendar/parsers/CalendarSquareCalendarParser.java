package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a CalendarSquareCalendarResponse from the reply's keys of the same names.
 */
public class CalendarSquareCalendarParser extends AbstractJsonParser<CalendarSquareCalendarResponse> {

	@Override
	public CalendarSquareCalendarResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new CalendarSquareCalendarResponse(), json);
	}
}
