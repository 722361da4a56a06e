package cn.evledex.calendar.util.defaultCalendar.listener;

/**
 * 默认日历事件新增或更新回调接口
 * @ClassName: EventCreateOrUpdateListener
 * 
 */
public interface EventCreateOrUpdateListener {

	/**
	 * 成功响应
	 * @param updatedEventId 返回一组更新后的事件列表
	 * @param requestPath 接口地址
	 */
	void onSuccess(String updatedEventId, String requestPath);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);

}
