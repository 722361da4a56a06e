/*
 * Parses the common header of a JSON server reply into fields that subclass receivers read after
 * calling super.onReceive: the result code, a success flag, an optional description and optional
 * extra parameters. When no result code could be read, the code 801 is set and the entity's send
 * status becomes the description.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.text.TextUtils;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.net.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseReceiver implements IReceiverListener {
	protected static final String TAG_PASSID = "passid";
	protected static final String TAG_MOBILENO = "mobilenumber";
	protected static final String TAG_EMAIL = "emailaddress";
	protected static final String TAG_UID = "uid";
	protected static final String TAG_USERID = "userid";
	protected static final String TAG_ARTIFACT = "artifact";
	protected static final String TAG_REGISTER_FLAG = "flag";
	protected static final String TAG_DESC = "desc";
	protected static final String TAG_EXPRARAM = "expandparams";
	protected static final String RETRUNCODETAG = "resultcode";
	protected boolean requestStatus;
	protected String returnCode;
	protected String desc = "";
	protected String exParam;
	JSONObject result;

	public void onReceive(AEntity entity) {
		JsonEntity jsonEntity = (JsonEntity) entity;
		result = jsonEntity.getResultJson();
		if (result != null) {
			try {
				returnCode = result.getString(RETRUNCODETAG);
				// Success means exactly the code "000"; any other code, such as "801", leaves
				// requestStatus false.
				requestStatus = "000".equals(returnCode);
				if (result.has(TAG_DESC)) {
					desc = result.getString(TAG_DESC);
				}
				if (result.has(TAG_EXPRARAM)) {
					exParam = result.getString(TAG_EXPRARAM);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached both when the reply had no JSON and when resultcode was absent, because
		// getString then throws before returnCode is set.
		if (TextUtils.isEmpty(returnCode)) {
			returnCode = "801";
			desc = entity.sentStatus;
		}

	}

}
