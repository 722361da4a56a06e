/*
 * Builds a request to the account's import URL with sid, APIType, rnd, comeFrom and an importtype
 * taken from merge. It keeps the base RMKEY cookie header and decodes the JSON reply only through
 * the parser.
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

import org.json.JSONObject;

/**
 * 导入和合并云通讯录
 * 
 */
public class ImportMcloudAddrEntityV2 extends BaseEntity {
	private static final String TAG = "ImportMcloudAddrEntityV2";
	public int merge;

	public ImportMcloudAddrEntityV2(Context context, Parser<DroidType> parser, IReceiverListener receiverListener,
			int merge) {
		super(context, parser, receiverListener);
		this.merge = merge;
		// url is built here rather than in init, because init runs inside the base constructor
		// before merge is assigned.
		initUrl();
	}

	@Override
	protected void init() {
	}

	protected void initUrl() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("APIType", "sendsync");
		params.put("rnd", getCguid());
		params.put("comeFrom", "sdk");
		// For example, merge 1 is sent as importtype=1.
		params.put("importtype", String.valueOf(merge));
		String importMcloudAddrUrl = CalendarSDK.getInstance(mContext)
				.getCalAccount().getImportMcloudUrl();
		url = CalendarHttpApiV1.getUrlWithQueryString(importMcloudAddrUrl, params);
	}

	@Override
	public void decodeReceiveData(String responses) {
		// Unlike the base decoder, code, summary and errorCode are never read and no session
		// callback fires, so success only reports parsing.
		success = true;
		if (responses == null) {
			success = false;
			errorMsg = ERROR_BADDATAFORMAT;
		} else {
			try {
				EvtLog.d(TAG, "responses: \n" + responses);
				JSONObject jsonObject = new JSONObject(responses);
				if (mParser == null) {
					throw new DroidParseException("Parser is null.");
				}
				mType = mParser.parse(jsonObject);

			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = ERROR_BADRETURNCODE;
			}
		}
	}
}
