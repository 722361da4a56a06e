package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a CalendarSquareCategoryResponse from the reply's keys of the same names.
 */
public class CalendarSquareCategoryParser extends AbstractJsonParser<CalendarSquareCategoryResponse> {

	@Override
	public CalendarSquareCategoryResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new CalendarSquareCategoryResponse(), json);
	}
}
