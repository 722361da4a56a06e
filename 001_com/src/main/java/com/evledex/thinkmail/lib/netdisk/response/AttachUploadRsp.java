package com.evledex.thinkmail.lib.netdisk.response;

/**
 * Thinkdrive common:attachUpload 返回
 */
public class AttachUploadRsp extends BaseNetDiskResponse<AttachUploadRsp> {
    private static final long serialVersionUID = 1L;
}
