package com.evledex.thinkmail.lib.netdisk.response;

/**
 * 139 网盘 disk:attachUpload 返回
 */
public class SaveAttachRsp extends BaseNetDiskResponse<SaveAttachRsp> {
    private static final long serialVersionUID = 1L;
}
