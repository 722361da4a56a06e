/*
 * Requests the incremental contacts list with sid as the only query parameter and no Cookie
 * header. It then parses the XML reply: the response text is encoded to bytes, wrapped in a pull
 * parser from AbstractXmlParser, and handed to the supplied parser.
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
 * 获取增量联系人列表
 * 
 */
public class QueryIncrementContactsEntity extends BaseEntity {
	private static final String TAG = "QueryIncrementContactsEntity";

	public QueryIncrementContactsEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		url = CalendarHttpApiV1.getUrlWithQueryString("http://addrapi.mail.example/QueryIncrementContacts", params);
	}

	@Override
	protected void initHttpHeader() {
	}

	@Override
	public void decodeReceiveData(String responses) {
		// Only a null reply or a parse exception clears success; no code field is read here.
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
				// The string is re-encoded with the platform default charset before the pull
				// parser reads it.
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
