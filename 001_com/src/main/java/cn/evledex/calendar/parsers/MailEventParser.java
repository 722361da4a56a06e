package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.library.parsers.AbstractJsonParser;
import cn.evledex.library.parsers.JsonFields;

import org.json.JSONObject;

/**
 * Reads the MailEvent of the reply's "var", when there is one.
 */
public class MailEventParser extends AbstractJsonParser<MailEvent> {

	@Override
	public MailEvent parse(JSONObject json) throws Exception {
		JSONObject var = json.optJSONObject("var");
		return var == null ? null : JsonFields.fill(new MailEvent(), var);
	}
}
