package cn.evledex.calendar.util.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;

/**
 * 获取默认日历详情回调接口
 * @ClassName: LabelDetailListener
 * 
 */
public interface LabelDetailListener {

	/**
	 * 成功响应
	 * @param calendarFetchDetailResponse 返回默认日历详情
	 */
	void onSuccess(CalendarFetchDetailResponse calendarFetchDetailResponse);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);

}
