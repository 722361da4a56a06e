/*
 * Carries one upgrade-service call: the URL, a request object that Gson turns into the JSON body,
 * a target class or parser for the reply, and the listener that gets the entity back. After the
 * reply text is stored in receiveData, decodeReceiveData sets success, errorCode and errorMsg, and
 * fills either responseObj or the parsed DroidType. The sendRequest overloads hand the entity to
 * an UpgradeProxy.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.EvtLogUtil;
import cn.evledex.library.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity extends AEntity {
	static final String TAG = BaseEntity.class.getSimpleName();

	public static final String RETURN_CODE = "code";
	public static final String RETURN_CODE_SUCCESS = "S_OK";
	public static final String RETURN_ERROR_MSG = "summary";
	public static final String UPLOAD_CODE_EXIST = "DFS_118";
	public static final String ERROR_BADDATAFORMAT = "响应数据非标准JSON格式！";
	public static final String ERROR_BADRETURNCODE = "获取响应码错误！";

	public boolean success = false;

	public String errorCode = "";

	public String errorMsg = "";

	public JSONObject result;

	public String sid;
	
	/**
	 * When set, this parser turns the reply into mType instead of Gson filling responseObj; only
	 * the first constructor sets it.
	 */
	private AbstractJsonParser<DroidType> mParser = null;
	
	private DroidType mType = null;
	
	private IReceiverListener mReceiverListener = null;
	
	public String rmKey = null;//第三方rmKey
	
	/**
	 * 响应对象，默认null
	 */
	private Object responseObj;
	private Object requestObj;
	private Class clazz;

	public BaseEntity(final Context context,
			final AbstractJsonParser<DroidType> parser, final IReceiverListener mReceiverListener) {
		super(mReceiverListener);
		this.mParser = parser;
		this.mReceiverListener = mReceiverListener;
	}

	public BaseEntity(IReceiverListener mReceiverListener, Class clazz,
			Object requestObj) {
		super(mReceiverListener);
		this.mReceiverListener = mReceiverListener;
		this.clazz = clazz;
		this.requestObj = requestObj;

	}

	/**
	 * clazz is the Gson target for the whole reply body.
	 */
	public BaseEntity(String url, boolean isNeedSid,
			IReceiverListener receiverListener, Object requestObj, Class clazz) {
		super(receiverListener);
		this.url = url;
		this.mReceiverListener = receiverListener;
		this.clazz = clazz;
		this.requestObj = requestObj;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void initHttpHeader() {

	}

	/**
	 * Gives no body on the generic AEntity post path; BaseEntity bodies come from
	 * getSendData(Object) instead.
	 */
	@Override
	public String getSendData() {
		return null;
	}
	
	//返回json格式的字符串
	public String getSendData(Object obj) {
		// Gson writes a null object as the text null, so this never returns Java null.
		Gson gson = new Gson();
		return gson.toJson(obj);
	}	

	@Override
	public void decodeReceiveData() {
		success = true;
		if (receiveData == null) {
			success = false;
			errorMsg = ERROR_BADDATAFORMAT;
			return;
		}

		try {
			EvtLogUtil.LogUtil(TAG,"responses: \n" + receiveData);
			result = new JSONObject(receiveData);

			if (result == null) {
				success = false;
				errorMsg = ERROR_BADDATAFORMAT;
			} else {
				try {
					// If "code" is absent, getString throws and "ReturnCode" is tried instead,
					// with "0" mapped to S_OK. If neither key exists, the exception reaches the
					// outer catch and errorMsg becomes ERROR_BADRETURNCODE.
					errorCode = result.getString(RETURN_CODE);
				} catch (Exception e) {
					errorCode = result.getString("ReturnCode");
					if("0".equals(errorCode)){
						errorCode = RETURN_CODE_SUCCESS;
					}
				}

				EvtLogUtil.LogUtil(TAG,"returnCode:" + errorCode);

				// Both S_OK and DFS_118 count as success and lead to parsing the body.
				if (RETURN_CODE_SUCCESS.equals(errorCode)
						|| UPLOAD_CODE_EXIST.equals(errorCode)) {
					// 服务器响应成功，解析响应的数据
					if(mParser == null) {
						Gson gson = new Gson();
						// Without a target class responseObj stays null, which UpgradeManager
						// reports as a failed check.
						if (clazz != null) {
							responseObj = gson.fromJson(
									receiveData, clazz);
						} else {
							responseObj = null;
						}
					}else {
						mType = mParser.parse(result);
					}
				} else {

					success = false;
					try {
						// If "summary" is missing, errorMsg keeps its earlier value, initially "".
						errorMsg = result.getString(RETURN_ERROR_MSG);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Reply text that is not valid JSON also lands here. It is therefore reported with
			// ERROR_BADRETURNCODE rather than ERROR_BADDATAFORMAT.
			EvtLogUtil.printStackTrace(e);
			success = false;
			errorMsg = ERROR_BADRETURNCODE;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	
	@Override
	public IReceiverListener getReceiverListener() {
		return this.mReceiverListener;
	}

	public DroidType getType() {
		return mType;
	}

	public Object getResponseObj() {
		return responseObj;
	}

	public void setResponseObj(Object responseObj) {
		this.responseObj = responseObj;
	}

	public Object getRequestObj() {
		return requestObj;
	}

	public void setRequestObj(Object requestObj) {
		this.requestObj = requestObj;
	}

	public void sendRequest(final Activity activity) {
		UpgradeProxy proxy = new UpgradeProxy(
				UpgradeProxy.createHttpApi(
						PackageUtil.getVersionString(activity), false));
		proxy.sendRequest(this);
	}

	/**
	 * Each call builds a new UpgradeProxy from the app's version string; the UpgradeProxy overload
	 * below reuses an existing one.
	 */
	public void sendRequest(final Context context) {
		UpgradeProxy proxy = new UpgradeProxy(
				UpgradeProxy.createHttpApi(
						PackageUtil.getVersionString(context), false));
		proxy.sendRequest(this);
	}

	public void sendRequest(UpgradeProxy proxy) {
		proxy.sendRequest(this);
	}
	
}
