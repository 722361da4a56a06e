/*
 * Builds the login request through CalendarHttpApiV1.fullUrl and decodes its JSON reply, which
 * must carry a code field. Any code other than S_OK clears success and copies summary into
 * errorMsg, yet the parser still runs so mType is filled.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录入口
 * 
 */
public class LoginEntityV2 extends BaseEntity {
	private static final String TAG = "LoginEntityV2";
	private String mAccount = "";
	private String mToken = "";
	/**
	 * Shadows the base mContext; both are set to the same context.
	 */
	private Context mContext;

	public LoginEntityV2(Context context, Parser<DroidType> parser, IReceiverListener receiverListener, String account, String token) {
		super(context, parser, receiverListener);
		this.mContext = context;
		this.mAccount = account;
		this.mToken = token;
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("loginName", mAccount);
		params.put("token", mToken);
		params.put("isRedirect", String.valueOf(0)); // 不跳转

		url = CalendarHttpApiV1.fullUrl("/Login/CalendarLogin.ashx", params);
	}

	@Override
	protected void initHttpHeader() {
	}

	@Override
	public void decodeReceiveData(String responses) {
		success = true;
		if (responses == null) {
			success = false;
			errorMsg = ERROR_BADDATAFORMAT;
		} else {
			try {
				EvtLog.d(TAG, "responses: \n" + responses);
				JSONObject jsonObject = new JSONObject(responses);
				// getString throws when code is missing, which lands in the outer catch with
				// success false and ERROR_BADRETURNCODE.
				code = jsonObject.getString(RETURN_CODE);
				EvtLog.i(TAG, "returnCode:" + code);
				if (!RETURN_CODE_SUCCESS.equals(code)) {
					success = false;
					// A failing summary read is caught here so it does not discard the code result
					// already known.
					try {
						if (jsonObject.has(RETURN_ERROR_MSG)) {
							errorMsg = jsonObject.getString(RETURN_ERROR_MSG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (mParser == null) {
					throw new DroidParseException("Parser is null.");
				}
				// If parsing throws, the summary copied above is replaced by ERROR_BADRETURNCODE.
				mType = mParser.parse(jsonObject);

			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = ERROR_BADRETURNCODE;
			}
		}
	}
}
