package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 获取外链callback
 */
public interface IGetOutLinkListener {

	void onCallbackSuc(String outLink);
	void onCallbackFail(NetDiskErrorCode errCode, String errorMsg);
}
