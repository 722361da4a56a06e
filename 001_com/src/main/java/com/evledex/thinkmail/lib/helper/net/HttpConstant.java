/*
 * Holds shared string constants for HTTP requests: two base URLs, the login function name, two key
 * names and two status code strings.
 */
package com.evledex.thinkmail.lib.helper.net;

/**
 * 〈提供HTTP Http相关静态常量。〉
 */
public class HttpConstant {

    public static final String HTTP_RM_HOST_DOMAIN = "http://mail.webmail-one.example/RmWeb/mail";
    public static final String HTTP_S_HOST_DOMAIN = "http://mail.webmail-two.example/s";
    public static final String KEY_FUNC_USER_LOGIN = "user:login";

    public static final String KEY_VAR = "var";
    public static final String KEY_CODE = "code";
    public static final String KEY_CODE_SUCCESS = "S_OK";
    public static final String KEY_CODE_INVALID_SESSION = "FA_INVALID_SESSION";


}
