package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a LabelsSearchResponse from the reply's keys of the same names.
 */
public class CalendarSquareSearchParser extends AbstractJsonParser<LabelsSearchResponse> {

	@Override
	public LabelsSearchResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new LabelsSearchResponse(), json);
	}
}
