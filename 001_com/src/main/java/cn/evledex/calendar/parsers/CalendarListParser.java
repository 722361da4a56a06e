package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a CalendarListResponse from the reply's keys of the same names.
 */
public class CalendarListParser extends AbstractJsonParser<CalendarListResponse> {

	@Override
	public CalendarListResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new CalendarListResponse(), json);
	}
}
