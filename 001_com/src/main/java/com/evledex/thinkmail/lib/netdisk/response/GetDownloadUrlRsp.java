package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 139 网盘 disk:download 返回
 */
public class GetDownloadUrlRsp extends BaseNetDiskResponse<GetDownloadUrlRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
