package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a CalendarSquareShceduleResponse from the reply's keys of the same names.
 */
public class CalendarSquareShceduleParser extends AbstractJsonParser<CalendarSquareShceduleResponse> {

	@Override
	public CalendarSquareShceduleResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new CalendarSquareShceduleResponse(), json);
	}
}
