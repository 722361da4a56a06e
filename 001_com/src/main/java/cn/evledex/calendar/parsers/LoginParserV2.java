package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.LoginResponse;
import cn.evledex.library.parsers.AbstractJsonParser;

import org.json.JSONObject;

/**
 * Reads the token login's JSON reply into the shared LoginResponse fields.
 */
public class LoginParserV2 extends AbstractJsonParser<LoginResponse> {

	@Override
	public LoginResponse parse(JSONObject json) throws Exception {
		LoginResponse.code = json.optString("code");
		LoginResponse.description = json.optString("summary");
		LoginResponse.ssoid = json.optString("sid", LoginResponse.ssoid);
		LoginResponse.userNumber = json.optString("userNumber", LoginResponse.userNumber);
		return new LoginResponse();
	}
}
