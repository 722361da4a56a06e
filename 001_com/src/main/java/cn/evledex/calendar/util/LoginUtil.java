/*
 * Logs in again with the saved account after a session error and reports the outcome as a notify
 * message. doLogin throttles calls under a shared lock, builds either the token-login entity or
 * the older login entity, and hands it to the calendar proxy. LoginReceiverListener then clears
 * the in-progress flag and checks the result code. The flag and the last-request time are static,
 * so the guards apply across all callers.
 */
package cn.evledex.calendar.util;

import android.content.Context;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.LoginEntity;
import cn.evledex.calendar.net.entity.LoginEntityV2;
import cn.evledex.calendar.net.model.request.LoginRequest;
import cn.evledex.calendar.net.model.response.LoginResponse;
import cn.evledex.calendar.parsers.LoginParser;
import cn.evledex.calendar.parsers.LoginParserV2;
import cn.evledex.library.base.MessageManager;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

/**
 * 登录
 *
 */
public class LoginUtil {

	private static final String TAG = "LoginUtil";

	/**
	 * True from just before the request is sent until the listener receives a response; mLock
	 * guards it.
	 */
	private static boolean mIsLogining = false;
	private static final Object mLock = new Object();
	private static final long RETRY_INTERVAL = 1 * 60 * 1000;//1分钟
    /**
     * Starts at zero, so the first doLogin is not held back by the interval.
     */
    private static long mLastRequestTime = 0;

	public static void doLogin(Context context) {
		EvtLog.d(TAG, "session error.auto to login.");

		synchronized (mLock) {
        if(mIsLogining){
			EvtLog.d(TAG, "has a task to login.");
			return;
		}

		long now = System.currentTimeMillis();
		// Example: with mLastRequestTime at 1,000,000 and now at 1,030,000, the gap is 30,000 ms,
		// which is under 60,000, so the call returns.
		if(now - mLastRequestTime < RETRY_INTERVAL) {
            EvtLog.d(TAG, "login interval less than 1 minute.");
            return;
        }

		// The time is stamped before the credential check. A call that then finds no saved account
		// still blocks further attempts for a minute, and a second thread inside the interval
		// returns here even before mIsLogining is set.
		mLastRequestTime = now;
		}

		String account = AccountPreferences.getPreferences(context).getString("account", "");
		String password = AccountPreferences.getPreferences(context).getString("password", "");

		if (StringUtil.isNullOrEmpty(account) || StringUtil.isNullOrEmpty(password)) {
			EvtLog.d(TAG, String.format(
					"check account & passwod. account: %s",
					account));
			return;
		}
		
		synchronized (mLock) {
			mIsLogining = true;
		}
		
		BaseEntity entity = null;
		// Token login passes the credentials to the entity constructor; the older login attaches
		// them as a LoginRequest object.
		if(Constants.USE_TOKEN_LOGIN){
			Parser parser = new LoginParserV2();
			entity = new LoginEntityV2(context, parser, new LoginUtil.LoginReceiverListener(context), account, password);
		}else{
			Parser parser = new LoginParser();
			entity = new LoginEntity(context, parser, new LoginUtil.LoginReceiverListener(context));
			
			// 设置请求参数
			LoginRequest request = new LoginRequest(account, password);
			entity.setRequestObj(request);
		}
		
		LoginResponse.account = account;
		LoginResponse.password = password;

		CalendarProxy calendar = CalendarSDK.getInstance(context).getCalendarProxy();
		calendar.sendRequest(entity);
	}

	/**
	 * 登录监听器
	 * 
	 */
	private static class LoginReceiverListener implements IReceiverListener {

		private AccountPreferences mPreferences;

		public LoginReceiverListener(Context context) {
			mPreferences = AccountPreferences.getPreferences(context);
		}

		@Override
        public void onReceive(AEntity entity) {
			EvtLog.d(TAG, "LoginReceiverListener onReceive.");

			// The flag is cleared first, so both success and failure let the next doLogin through
			// once the interval has passed.
			synchronized (mLock) {
				mIsLogining = false;
			}
			
			BaseEntity baseEntity = (BaseEntity)entity;
			if (baseEntity.mType != null) {
				LoginResponse resp = (LoginResponse)(baseEntity.mType);
				EvtLog.d(TAG, resp.toString());
				// code is the static field the parser filled. Token login requires "S_OK", and the
				// older login requires an integer value of 0, such as "0".
				if((Constants.USE_TOKEN_LOGIN && "S_OK".equals(LoginResponse.code)) ||
					(!Constants.USE_TOKEN_LOGIN &&StringUtil.getIntValue(LoginResponse.code) == 0)){
					EvtLog.d(TAG, "login success.");
					// Saved credentials are refreshed only on success; the two message codes tell
					// success apart from failure.
					mPreferences.saveAccount(resp);
					MessageManager.getInstance().sendNotifyMessage(
							HandlerUtil.obtainMessage(65536, null));
				} else {
					EvtLog.d(TAG, "login failed caused by result: " + LoginResponse.code);
					MessageManager.getInstance().sendNotifyMessage(
							HandlerUtil.obtainMessage(65537, null));
				}
			} else {
				EvtLog.d(TAG, "login failed caused by response is empty.");
				MessageManager
						.getInstance().sendNotifyMessage(
								HandlerUtil.obtainMessage(65537,
										null));
			}
		}
	}
}
