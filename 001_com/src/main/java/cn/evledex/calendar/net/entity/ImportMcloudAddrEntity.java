/*
 * Request entity for importing a user's address data. init builds the request URL by appending
 * sid, usernumber, merge and sourcetype as query parameters to the import URL held in
 * LoginResponse. decodeReceiveData turns the XML reply into mType through the supplied parser.
 * success and errorMsg record the outcome for whoever reads the entity once the response arrives.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.calendar.net.model.response.LoginResponse;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import java.io.ByteArrayInputStream;

public class ImportMcloudAddrEntity extends BaseEntity {

	private static final String TAG = "ImportMcloudAddrEntity";
	
	/************** 请求参数 **************/
	public int merge;
	
	public String usernumber;
	
	/**
	 * Sent as the sourcetype parameter; it defaults to "0" and the constructor does not set it.
	 */
	public String sourcetype = "0";
	/************** 请求参数 **************/
	
	public ImportMcloudAddrEntity(Context context, Parser<DroidType> parser,
			IReceiverListener receiver, String usernumber, int merge) {
		super(context, parser, receiver);
		this.merge = merge;
		this.usernumber = usernumber;
	}

	@Override
	protected void init() {
		/* 创建请求参数对象 */
		RequestParams params = new RequestParams();
		/* 添加请求参数 */
		params.put("sid", LoginResponse.ssoid);
		params.put("usernumber", usernumber);
		params.put("merge", String.valueOf(merge));
		params.put("sourcetype", sourcetype);
		
		url = CalendarHttpApiV1.getUrlWithQueryString(LoginResponse.importMcloudUrl, params);
	}
	
	@Override
	public void decodeReceiveData(String receiveData) {
		// success starts true and is cleared on null input or on any exception, including the one
		// thrown for a missing parser.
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
