package com.evledex.thinkmail.lib.netdisk.interfaces;


/**
 * sid 检查结果, sid 为 null 表示失败
 */
public interface ISidCheckListener {

	void checkCallback(String sid, String rmKey);
}
