package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a CalendarDetailResponse from the reply's keys of the same names.
 */
public class CalendarDetailParser extends AbstractJsonParser<CalendarDetailResponse> {

	@Override
	public CalendarDetailResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new CalendarDetailResponse(), json);
	}
}
