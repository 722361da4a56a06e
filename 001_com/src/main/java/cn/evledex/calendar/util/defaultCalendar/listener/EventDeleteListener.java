package cn.evledex.calendar.util.defaultCalendar.listener;

/**
 * 根据条件删除默认日历事件回调接口
 * @ClassName: EventDeleteListener
 * 
 */
public interface EventDeleteListener {

	/**
	 * 成功响应
	 */
	void onSuccess();

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param errorDesc 错误描述
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String errorDesc, String requestPath);

}
