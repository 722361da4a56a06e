package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * Thinkdrive share:addChain 返回
 */
public class AddChainRsp extends BaseNetDiskResponse<AddChainRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private ChainInfo[] chailInfos;

        public ChainInfo[] getChailInfos() {
            return chailInfos;
        }
    }

    public static class ChainInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String chainUrl;

        public String getChainUrl() {
            return chainUrl;
        }
    }
}
