package cn.evledex.calendar.util.defaultCalendar.listener;

/**
 * 添加或修改日历回调接口
 * @ClassName: LabelCreateOrUpdateListener
 * 
 */
public interface LabelCreateOrUpdateListener {

	/**
	 * 成功响应
	 * @param labelid 返回日历id
	 * @param requestPath 接口地址
	 */
	void onSuccess(String labelid, String requestPath);

	/**
	 * 服务端返回的错误描述
	 * @param errorCode 错误码
	 * @param requestPath 接口地址
	 */
	void onError(String errorCode, String requestPath);

}
