/*
 * Builds a login check request with Mobile_No and SSOID from the account and token arguments,
 * keeping the base RMKEY cookie header. It parses the XML reply through a pull parser made from
 * the response bytes.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import java.io.ByteArrayInputStream;

/**
 * 手机号登录判断
 * 
 */
public class UserLoginAuthEntity extends BaseEntity {
	private static final String TAG = "UserLoginAuthEntity";

	public UserLoginAuthEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener,  
			String account, String token) {
		super(context, parser, receiverListener);
		
		// The url is set here because init, run from the base constructor, cannot see the account
		// and token arguments.
		RequestParams params = new RequestParams();
		params.put("Mobile_No", account);
		params.put("SSOID", token);
		url = CalendarHttpApiV1.getUrlWithQueryString("http://ssointerface.mail.example:8080/ssointerface/UserLoginAuth", params);
	}

	@Override
	protected void init() {
	}

	@Override
	public void decodeReceiveData(String responses) {
		// success only means the XML parsed; the reply's content is left to the parser's result.
		success = true;
		if (responses == null) {
			success = false;
			errorMsg = ERROR_BADDATAFORMAT;
		} else {
			try {
				EvtLog.d(TAG, "responses: \n" + responses);

				if (mParser == null) {
					throw new DroidParseException("Parser is null.");
				}
				// Bytes come from the platform default charset.
				ByteArrayInputStream is = new ByteArrayInputStream(responses.getBytes());
				mType = mParser.parse(AbstractXmlParser.createXmlPullParser(is));

			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = ERROR_BADRETURNCODE;
			}
		}
	}
}
