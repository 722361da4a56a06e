package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads a SyncVEventListReponse from the reply's keys of the same names.
 */
public class SyncVEventListParser extends AbstractJsonParser<SyncVEventListReponse> {

	@Override
	public SyncVEventListReponse parse(JSONObject json) throws Exception {
		return JsonFields.fill(new SyncVEventListReponse(), json);
	}
}
