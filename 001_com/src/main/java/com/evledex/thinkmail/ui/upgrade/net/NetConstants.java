/*
 * Status strings for how a request's sending went: still waiting, timed out, failed on the
 * network, failed on the server, or succeeded.
 */
package com.evledex.thinkmail.ui.upgrade.net;

/**
 * 网络请求发送状态
 */
public interface NetConstants {
    public final static String SENT_STATUS_WAIT = "WAIT";

    public final static String SENT_STATUS_TIMEOUT = "TIMEOUT";

    public final static String SENT_STATUS_ERROR_NET = "ERROR_NET";

    public final static String SENT_STATUS_ERROR_SERVER = "ERROR_SERVER";

    public final static String SENT_STATUS_SUCCESS = "SUCCESS";
}
