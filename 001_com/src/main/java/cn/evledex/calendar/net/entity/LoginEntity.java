/*
 * Login request entity. init points the URL at the login handler path through
 * CalendarHttpApiV1.fullUrl, and the HTTP header hook is overridden to add nothing.
 * decodeReceiveData parses the XML body into mType with the supplied parser. The caller attaches
 * the request parameters separately through setRequestObj.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import java.io.ByteArrayInputStream;

public class LoginEntity extends BaseEntity {

	private static final String TAG = "LoginEntity";

	public LoginEntity(Context context, Parser<DroidType> parser,
			IReceiverListener receiver) {
		super(context, parser, receiver);
	}

	@Override
	protected void init() {
		url = CalendarHttpApiV1.fullUrl("/Login/VirtualDiskLogin.ashx");
	}

	@Override
	protected void initHttpHeader() {

	}

	@Override
	public void decodeReceiveData(String receiveData) {
		// Any failure, whether a null body, a null parser or a parse exception, sets success false
		// and sets errorMsg; otherwise mType holds the parsed result.
		success = true;
		if (null != receiveData) {
			try {
				EvtLog.d(TAG, "responses: \n" + receiveData);
				if (mParser != null) {
					ByteArrayInputStream is = new ByteArrayInputStream(
							receiveData.getBytes());
					mType = mParser.parse(AbstractXmlParser
							.createXmlPullParser(is));
				} else {
					throw new DroidParseException("Parser is null.");
				}
			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = "获取响应码错误！";
			}
		} else {
			success = false;
			errorMsg = "响应数据非标准JSON格式！";
		}
	}

}
