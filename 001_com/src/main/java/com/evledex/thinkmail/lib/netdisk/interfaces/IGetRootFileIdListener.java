package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

/**
 * 获取根目录callback
 */
public interface IGetRootFileIdListener {

	void onCallbackSuc(NetDiskFileItem rootItem);
	void onCallbackFail(NetDiskErrorCode errCode, String errorMsg);
}
