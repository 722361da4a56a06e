package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a LabelsResponse from the reply's keys of the same names.
 */
public class LabelsParser extends AbstractJsonParser<LabelsResponse> {

	@Override
	public LabelsResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new LabelsResponse(), json);
	}
}
