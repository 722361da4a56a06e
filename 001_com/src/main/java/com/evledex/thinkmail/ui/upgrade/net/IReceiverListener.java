package com.evledex.thinkmail.ui.upgrade.net;

/**
 * 回调监听
 */
public interface IReceiverListener {

	/**
	 * 请求返回回调
	 * 
	 * @param entity
	 *            封装好的请求对象实体
	 */
	void onReceive(AEntity entity);
}
