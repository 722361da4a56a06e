package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * Thinkdrive common:download 返回
 */
public class DownloadRsp extends BaseNetDiskResponse<DownloadRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
