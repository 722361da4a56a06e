package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.List;

/**
 * 获取文件列表callback
 */
public interface IGetFileListListener {

	void onCallbackSuc(List<NetDiskFileItem> list);
	void onCallbackFail(NetDiskErrorCode errCode, String errorMsg);
}
