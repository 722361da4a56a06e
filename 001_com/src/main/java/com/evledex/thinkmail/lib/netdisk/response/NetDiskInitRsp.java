package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 139 网盘 disk:init 返回
 */
public class NetDiskInitRsp extends BaseNetDiskResponse<NetDiskInitRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private BaseInfo baseInfo;

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }
    }

    public static class BaseInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String rootId;

        public String getRootId() {
            return rootId;
        }
    }
}
