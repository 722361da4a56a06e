package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 139 网盘 disk:getOutLink 返回
 */
public class Get139OutLinkRsp extends BaseNetDiskResponse<Get139OutLinkRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private LinkBean[] linkBeans;

        public LinkBean[] getLinkBeans() {
            return linkBeans;
        }
    }

    public static class LinkBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String linkUrl;

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
