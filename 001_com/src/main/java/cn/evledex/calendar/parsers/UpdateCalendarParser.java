package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.UpdateCalendarResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a UpdateCalendarResponse from the reply's keys of the same names.
 */
public class UpdateCalendarParser extends AbstractJsonParser<UpdateCalendarResponse> {

	@Override
	public UpdateCalendarResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new UpdateCalendarResponse(), json);
	}
}
