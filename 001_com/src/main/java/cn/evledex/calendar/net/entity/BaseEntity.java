/*
 * Shared base for the request entities. The constructor reads sid and rmkey from the account held
 * by CalendarSDK, then calls initHttpHeader and init so subclasses can set headers and url. By
 * default a request carries an RMKEY cookie and its body is requestObj formatted as XML. A JSON
 * reply is parsed through the supplied parser, with code, summary and errorCode copied into public
 * fields. Callers read success, code, errorMsg, errorCode and getType once decoding is done.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import org.json.JSONObject;

/**
 * 请求实体基类
 * 
 */
public abstract class BaseEntity extends AEntity {
	static final String TAG = BaseEntity.class.getSimpleName();
	public boolean success = false;
	public String code = "";
	public String errorMsg = "";
	public int errorCode;
	protected Context mContext;
	public Parser<DroidType> mParser = null;
	public DroidType mType = null;
	private IReceiverListener mReceiverListener = null;
	public Object mRequestTag;
	public JSONObject result;

	public final static String RETURN_CODE = "code";
	public final static String RETURN_CODE_SUCCESS = "S_OK";
	public final static String RETURN_CODE_ERROR_USER = "S002";
	public final static String RETURN_CODE_ERROR_SESSION = "FS_SESSION_ERROR";
	public final static String RETURN_CODE_ERROR_TOKEN = "S000";
	public final static String ERROR_CODE = "errorCode";
	public final static String RETURN_ERROR_MSG = "summary";
	public final static String ERROR_BADDATAFORMAT = "响应数据非标准JSON格式！";
	public final static String ERROR_BADRETURNCODE = "获取响应码错误！";
	public final static int ERROR_CODE_CALENDAR_NOT_EXIST = 200;
	public final static int ERROR_CODE_CALENDAR_BEEN_ADDED = 128;
	public final static int ERROR_CODE_LABEL_INVITE_SELF = 7;
	public final static int ERROR_CODE_CALENDAR_ERROR_NOT_EXIST = 115;
	public final static int ERROR_CODE_CALENDAR_ERROR_OTHER = 999;

	protected IContentRequest requestObj;
	protected String sid = "";
	protected String rmkey = "";

	public BaseEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(receiverListener);
		this.mParser = parser;
		this.mReceiverListener = receiverListener;
		this.mContext = context;
		CalAccount acct = CalendarSDK.getInstance(context).getCalAccount();
		this.sid = acct.getSid();
		this.rmkey = acct.getRmkey();

		initHttpHeader();
		// init runs inside this constructor, before any subclass field initializer or constructor
		// body, so subclass fields are still at their defaults when it runs.
		init();
	}

	protected abstract void init();

	@Override
	protected void initHttpHeader() {
		httpHeaders.put("Cookie", "RMKEY=" + rmkey);
	}

	@Override
	public String getSendData() {
		String request = null;
		if (requestObj != null) {
			try {
				request = requestObj.fmtRequestToXmlString();
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			}
		}
		return request;
	}

	@Override
	public void decodeReceiveData() {
	}

	@Override
	public void decodeReceiveData(String responses) {
		// success reflects only that the reply parsed. A code other than S_OK leaves it true, so
		// callers must check code.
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
				// The parser runs before the code fields are read, so a parse failure leaves code
				// and errorCode at their earlier values.
				mType = mParser.parse(jsonObject);

				if (jsonObject.has(RETURN_CODE)) {
					code = jsonObject.getString(RETURN_CODE);
				}
				if (jsonObject.has(RETURN_ERROR_MSG)) {
					errorMsg = jsonObject.getString(RETURN_ERROR_MSG);
				}
				if (jsonObject.has(ERROR_CODE)) {
					errorCode = jsonObject.getInt(ERROR_CODE);
				}

				//全局捕捉接口session失效状态码
				if (RETURN_CODE_ERROR_SESSION.equals(code)) {
					CalendarSDK.getInstance(mContext).onSessionErrorCallback();
				}
				
			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				errorMsg = ERROR_BADRETURNCODE;
			}
		}
	}

	public void setUrl(String url) {
		// Expects url to already hold a query string: setUrl("a?x=1") stores "a?x=1&sid=" followed
		// by the sid.
		this.url = url + "&sid=" + sid;
	}

	public String getUrl() {
		return url;
	}

	public IReceiverListener getReceiverListener() {
		return mReceiverListener;
	}

	public DroidType getType() {
		return mType;
	}

	public IContentRequest getRequestObj() {
		return requestObj;
	}

	public void setRequestObj(IContentRequest requestObj) {
		this.requestObj = requestObj;
	}

	protected String getCguid() {
		// Returns the current time in milliseconds as text, e.g. "1700000000000". Two calls in the
		// same millisecond return the same value.
		return String.valueOf(System.currentTimeMillis());
	}
}
