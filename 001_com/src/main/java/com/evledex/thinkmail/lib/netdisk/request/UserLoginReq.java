package com.evledex.thinkmail.lib.netdisk.request;

/**
 * Thinkdrive 登录请求
 */
public class UserLoginReq extends BaseRequest<UserLoginReq> {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String domain;
    private String password;
    private String comeFrom;
    private String returnType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }
}
