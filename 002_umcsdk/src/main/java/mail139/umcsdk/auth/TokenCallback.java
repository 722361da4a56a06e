/*
 * Receives each AuthDialog result as a JSON object built by AuthResultJson.
 */
package mail139.umcsdk.auth;

import org.json.JSONObject;

public interface TokenCallback {
	void onGetTokenComplete(JSONObject json);
}
