package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 网盘初始化结果
 */
public interface IInitListener {

	void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String msg);
}
