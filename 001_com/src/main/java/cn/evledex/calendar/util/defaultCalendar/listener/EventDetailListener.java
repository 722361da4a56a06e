package cn.evledex.calendar.util.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;

/**
 * 获取默认日历事件详情回调接口
 * @ClassName: EventDetailListener
 * 
 */
public interface EventDetailListener {

	/**
	 * 成功响应
	 * @param veventDetailReponse 返回默认日历事件详情
	 */
	void onSuccess(VEventDetailReponse veventDetailReponse);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param errorDesc 错误描述
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String errorDesc, String requestPath);

}
