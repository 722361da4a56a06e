package cn.evledex.calendar.util.defaultCalendar.listener;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;

import java.util.List;

/**
 * 获取默认日历详情回调接口
 * @ClassName: LabelDetailsAllListener
 * 
 */
public interface LabelDetailsAllListener {

	/**
	 * 成功响应
	 * @param calendarFetchDetailResponseList 返回默认日历详情列表
	 */
	void onSuccess(List<CalendarFetchDetailResponse> calendarFetchDetailResponseList);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);

}
