/*
 * Singleton that reports the system default proxy as a NetProxyInfo. getNetProxyInfo reads the
 * android.net.Proxy defaults on each call and returns null when no host is set or the port is -1.
 */
package cn.evledex.calendar.framework.net.proxy;

import android.net.Proxy;

public class NetProxyInfoProxy {
	private static final NetProxyInfoProxy instance = new NetProxyInfoProxy();
	private ANetProxyInfoFactory factory = null;
	
	private NetProxyInfoProxy(){
	}
	
	public final static NetProxyInfoProxy getInstance(){
		return instance;
	}
	
	public final void setNetProxyInfoFactory(ANetProxyInfoFactory factory) {
		this.factory = factory;
	}
	
	public final NetProxyInfo getNetProxyInfo() {
		// 使用系统默认的
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		
		NetProxyInfo info = null;
		if (null != host && -1 != port) {
			info = new NetProxyInfo();
			info.port = port;
			info.host = host;
		}
		return info;
	}
}
