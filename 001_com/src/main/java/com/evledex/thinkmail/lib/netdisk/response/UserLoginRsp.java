package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * Thinkdrive 登录返回
 */
public class UserLoginRsp extends BaseNetDiskResponse<UserLoginRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        private String sid;
        private String rmKey;

        public String getSid() {
            return sid;
        }

        public String getRmKey() {
            return rmKey;
        }
    }
}
