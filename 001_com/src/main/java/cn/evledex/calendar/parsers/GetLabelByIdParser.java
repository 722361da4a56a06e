package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a GetLabelByIdResponse from the reply's keys of the same names.
 */
public class GetLabelByIdParser extends AbstractJsonParser<GetLabelByIdResponse> {

	@Override
	public GetLabelByIdResponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new GetLabelByIdResponse(), json);
	}
}
