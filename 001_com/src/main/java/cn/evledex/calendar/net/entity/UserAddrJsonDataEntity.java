/*
 * Builds a JSON-format contacts-and-groups query against the account's user address URL, with sid,
 * a time-based cguid, formattype and comefrom, and sends no Cookie header. The reply is cut after
 * its first '=', parsed as JSON and judged by ResultCode. Zero lets the supplied parser fill
 * mType; anything else clears success and copies summary into errorMsg.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取联系人和分组列表
 * 
 */
public class UserAddrJsonDataEntity extends BaseEntity {
	private static final String TAG = "UserAddrJsonDataEntity";

	public UserAddrJsonDataEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("cguid", getCguid());
		params.put("formattype", "json");
		params.put("comefrom", "54");
		String userAddrUrl = CalendarSDK.getInstance(mContext).getCalAccount().getUserAddrUrl();
		url = CalendarHttpApiV1.getUrlWithQueryString(userAddrUrl, params);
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
				//去掉第一个"="及其之前的前缀
				responses = responses.substring(responses.indexOf("=") + 1);
				JSONObject jsonObject = new JSONObject(responses);
				// getInt throws when ResultCode is absent or not numeric, which ends in the catch
				// with ERROR_BADRETURNCODE.
				errorCode = jsonObject.getInt("ResultCode");
				EvtLog.i(TAG, "returnCode:" + errorCode);
				if (errorCode != 0) {
					success = false;
					try {
						if (jsonObject.has(RETURN_ERROR_MSG)) {
							errorMsg = jsonObject.getString(RETURN_ERROR_MSG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The parser runs only for ResultCode 0, so on failure mType keeps its earlier
					// value.
					if (mParser == null) {
						throw new DroidParseException("Parser is null.");
					}
					mType = mParser.parse(jsonObject);
				}
			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = ERROR_BADRETURNCODE;
			}
		}
	}
}
