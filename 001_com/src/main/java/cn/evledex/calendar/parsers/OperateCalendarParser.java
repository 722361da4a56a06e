package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;
import cn.evledex.library.types.DroidType;

import org.json.JSONObject;

/**
 * Reads how an operation went (an OperateCalendarResponse); any request's entity takes it.
 */
public class OperateCalendarParser extends AbstractJsonParser<DroidType> {

	@Override
	public DroidType parse(JSONObject json) throws Exception {
		return JsonFields.fill(new OperateCalendarResponse(), json);
	}
}
