package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 保存附件到网盘结果
 */
public interface ISaveAttachToNetDiskListener {

	void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String msg);
}
