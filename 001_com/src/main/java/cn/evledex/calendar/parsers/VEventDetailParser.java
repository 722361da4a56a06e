package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a VEventDetailReponse from the reply's keys of the same names.
 */
public class VEventDetailParser extends AbstractJsonParser<VEventDetailReponse> {

	@Override
	public VEventDetailReponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new VEventDetailReponse(), json);
	}
}
