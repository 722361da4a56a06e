package com.evledex.thinkmail.lib.netdisk.response;

import cn.evledex.common.http.asynchttp.model.BaseResponse;

/**
 * 网盘接口返回的公共部分: code 为 S_OK 表示成功, summary 为说明
 */
public class BaseNetDiskResponse<T> extends BaseResponse<T> {
    private static final long serialVersionUID = 1L;

    private String code;
    private String summary;

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }
}
