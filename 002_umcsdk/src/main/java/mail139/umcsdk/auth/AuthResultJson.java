/*
 * Builds the flat JSON objects that AuthDialog hands to its TokenCallback, with keys result,
 * errorcode, token and codetype. fromToken gives result 0, errorcode 102000 and the token.
 * fromErrorCode gives result -1, the given code, and the four-letter text "null" as token, so
 * getString("token") returns "null" rather than failing.
 */
package mail139.umcsdk.auth;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultJson {

	public static JSONObject fromToken(String url, String codetype){
        return buildResult(0, 102000, url, codetype);
	    
	}
	
	
	public static JSONObject fromErrorCode(int errorcode, String codetype){
        return buildResult(-1, errorcode, "null", codetype);
		    
}
	
	    private static JSONObject buildResult(int result, int errorcode, String url, String codetype) {
	        JSONObject json = new JSONObject();
	        try {
	            json.put("result", result);
	            json.put("errorcode",errorcode);
	            json.put("token",url);
	            json.put("codetype",codetype);
	            Log.d("AuthnResult", "json = " + json.toString());
	        } catch (JSONException e) {
	            Log.e("AuthnResult", "JSONException", e);
	        }
	        return json;
	    }
}
