/*
 * Abstract source of a NetProxyInfo, supplied by subclasses overriding getNetProxyInfo.
 */
package cn.evledex.calendar.framework.net.proxy;

public abstract class ANetProxyInfoFactory {
	public abstract NetProxyInfo getNetProxyInfo();
}
