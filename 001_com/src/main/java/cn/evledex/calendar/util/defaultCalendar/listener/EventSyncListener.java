package cn.evledex.calendar.util.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;

/**
 * 默认日历同步回调接口
 * @ClassName: EventSyncListener
 * 
 */
public interface EventSyncListener{

	/**
	 * 成功响应
	 * @param syncVEventListReponse 返回同步列表
	 */
	void onSuccess(SyncVEventListReponse syncVEventListReponse);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);

}
