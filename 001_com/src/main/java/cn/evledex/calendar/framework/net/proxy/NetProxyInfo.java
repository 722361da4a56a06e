/*
 * Holds a proxy host and port as public mutable fields.
 */
package cn.evledex.calendar.framework.net.proxy;

/**
 * 网络信息，直连或代理
 *
 */
public class NetProxyInfo {
	public String host;
	public int port;
}
