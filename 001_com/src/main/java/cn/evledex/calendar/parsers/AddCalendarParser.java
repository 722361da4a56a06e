package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.AddCalendarResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a AddCalendarResponse from the reply's keys of the same names.
 */
public class AddCalendarParser extends AbstractJsonParser<AddCalendarResponse> {

	@Override
	public AddCalendarResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new AddCalendarResponse(), json);
	}
}
