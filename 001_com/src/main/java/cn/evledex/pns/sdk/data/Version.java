/*
 * Holds the SDK version string as one compile-time constant.
 */
package cn.evledex.pns.sdk.data;

/**
 * 本类记录了SDK的版本号
 * 
 */
public class Version {
	public static final String PNS_VERSION = "1.0.8";
}
