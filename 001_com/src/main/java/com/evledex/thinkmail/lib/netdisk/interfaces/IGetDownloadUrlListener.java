/*
 * Callback for a download URL request: a URL on success, or an error code and message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 获取下载地址callback
 *
 */
public interface IGetDownloadUrlListener {

	void onCallbackSuc(String downloadUrl);
	void onCallbackFail(NetDiskErrorCode errCode, String errorMsg);
}
