package cn.evledex.calendar.util.defaultCalendar.listener;

/**
 * 删除日历回调接口
 * @ClassName: LabelDeleteListener
 * 
 */
public interface LabelDeleteListener {

	/**
	 * 成功响应
	 */
	void onSuccess();

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);


}
