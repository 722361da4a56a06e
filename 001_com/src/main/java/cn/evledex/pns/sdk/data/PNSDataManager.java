/*
 * Builds the authentication and uid bind/unbind request objects from this package's manifest
 * meta-data, broadcasts received push messages to the app's own receivers, and checks stored uids.
 * Each builder looks up this package's ApplicationInfo with GET_META_DATA and reads the "pnsid"
 * key. Authentication also reads "pnskey" and "pnsname", the device id kept by DDS under
 * DEVICEID_PATH, and the subscriber id from TelephonyManager. The builders differ when meta-data
 * is missing or the lookup fails: getAuthData still returns an object with its fields unset, while
 * the bind and unbind builders return null.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evledex.pns.sdk.protocol.PNSAppAuthProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdProtocol;
import cn.evledex.pns.sdk.util.PNSLoger;

/**
 * 数据组装管理类
 * 
 */
public class PNSDataManager {
	private Context context;

	public PNSDataManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取PNSAppAuthProtocol协议对象数据
	 * 
	 * @return 认证协议对象
	 */
	public PNSAppAuthProtocol getAuthData() {
		String pnsid;
		String pnskey;
		String pnsname = null;
		// Created before the try so callers always get a non-null object, even when nothing could
		// be filled in.
		PNSAppAuthProtocol ptl = new PNSAppAuthProtocol();
		try {
			String packName = context.getApplicationContext()
					.getPackageName();
			// tm is used only for its subscriber id, which is passed to setIMEI.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				pnsid = applicationInfo.metaData.getString("pnsid");
				// The key is read with get().toString() rather than getString, because
				// Bundle.getString returns null for a value that is not a String, such as a number
				// in the manifest.
				if (applicationInfo.metaData.get("pnskey") != null) {
					pnskey = applicationInfo.metaData.get("pnskey").toString();
				} else {
					pnskey = null;
				}

				if (applicationInfo.metaData.getString("pnsname") != null) {
					pnsname = applicationInfo.metaData.getString("pnsname");
				}

				ptl.setAppId(pnsid);
				ptl.setAppKey(pnskey);
				// A non-empty "pnsname" replaces the real package name as the package name sent.
				// Otherwise packName is used.
				if (!TextUtils.isEmpty(pnsname)) {
					ptl.setPkgName(pnsname);
				} else {
					ptl.setPkgName(packName);
				}

				// 获取设备号
				DDS dev = new DDS(context, DDS.DEVICEID_PATH);
				// Null when no device id has been saved yet, in which case the field is left
				// unset.
				String deviceId = dev.readDeviceId();
				if (deviceId != null) {
					ptl.setDeviceId(deviceId);
				}

				// 获取SubscriberId
				ptl.setIMEI(tm.getSubscriberId());

				PNSLoger.i("PNS_SDK", "Prepare the Authentication Data");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ptl;
	}

	/**
	 * 获取uid绑定协议对象 参数在androidManifests.xml中配置
	 * 
	 * @param uid
	 * @return 绑定协议对象，无meta-data时为null
	 */
	public PNSUidBindDevceIdProtocol getBindUIDData(String uid) {
		// Stays null when meta-data is absent or the package lookup fails, so callers must check
		// for null.
		PNSUidBindDevceIdProtocol ptl = null;
		try {
			String packName = context.getApplicationContext()
					.getPackageName();

			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				String pnsid = applicationInfo.metaData.getString("pnsid");

				ptl = new PNSUidBindDevceIdProtocol();
				ptl.setAppId(pnsid);
				ptl.setUid(uid);

				PNSLoger.i("PNS_SDK", "To Bind Uid");
			}
		} catch (PackageManager.NameNotFoundException e) {
			PNSLoger.e("PNS_SDK", "getBindUIDData failed! uid:"+uid, e);
		}

		return ptl;
	}

	/**
	 * 获取uid解绑协议对象 参数在androidManifests.xml中配置
	 * 
	 * @param uid
	 * @return 解绑协议对象，无meta-data时为null
	 */
	public PNSUidUnBindDevceIdProtocol getUnBindUIDData(String uid) {
		// Like getBindUIDData, this yields null without meta-data.
		PNSUidUnBindDevceIdProtocol ptl = null;
		try {
			String packName = context.getApplicationContext()
					.getPackageName();

			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				String pnsid = applicationInfo.metaData.getString("pnsid");

				ptl = new PNSUidUnBindDevceIdProtocol();
				ptl.setAppId(pnsid);
				ptl.setUid(uid);

				PNSLoger.i("PNS_SDK", "To unBind Uid");
			}
		} catch (PackageManager.NameNotFoundException e) {
			PNSLoger.e("PNS_SDK", "getUnBindUIDData failed! uid:"+uid, e);
		}

		return ptl;
	}

	/**
	 * 发送广播通知各接收器
	 * 
	 * @param context
	 * @param message
	 * @param topic
	 * @param uid
	 * @param reserved
	 */
	public void sendPNSData(Context context, String message, String topic,
			String uid, String reserved) {
		// The broadcast is pinned to this package by setPackage and carries the package name as a
		// category. Only receivers in this app whose filter lists both the action and that
		// category receive it.
		Intent intent = new Intent();
		intent.setAction("cn.evledex.pns.intent.MESSAGE_RECEIVED");
		intent.putExtra("cn.evledex.extra_message", message);
		intent.putExtra("cn.evledex.extra_topic", topic);
		intent.putExtra("cn.evledex.extra_uid", uid);
		intent.putExtra("cn.evledex.extra_reserved", reserved);
		// The package name comes from the context parameter, not the field, and the broadcast is
		// sent through that context's application context.
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * 判断uid是否已在手机中注册过
	 * 
	 * @param uid
	 * @return 是否已注册
	 */
	public boolean isHasUid(String uid) {
		DDS puid = new DDS(context, DDS.PUSH_UID);
		String uids = puid.readUid();

		// This is a plain substring test on the concatenated file. Stored "abc123" with uid "c12"
		// returns true. A missing or empty file returns false.
		if (!TextUtils.isEmpty(uids) && uids.indexOf(uid) >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
