/*
 * Serializes a device registration record to a JSON string holding the account id, a hashed device
 * identifier, the model, the OS release, fixed type codes and a push on/off state. The identifier
 * falls back in steps from the Wi-Fi MAC to ANDROID_ID to a LibCommon-generated id. Whichever
 * value is chosen is MD5-hashed before it is put in the JSON.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.util.Md5Coder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 〈Json构造器〉
 */
public class HttpJSONBuilder {

    public static String buildRegistJSON(String account, Context context, boolean isOpenPush) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", account);
            //设备的唯一标识符，手机的唯一标识
            //注意：使用md5加密获取
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager or connection info does not fail here; null is carried forward
            // to the fallbacks below.
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String macAddress = info != null ? info.getMacAddress() : null;
            // A MAC equal to this fixed placeholder string is treated the same as having no MAC,
            // so the Secure ANDROID_ID is used instead.
            if (macAddress == null || "02:00:00:00:00:00".equals(macAddress)) {
                macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (macAddress == null) {
                macAddress = LibCommon.getUUid(context);
            }
            String MD5DeviceInfo = Md5Coder.md5(macAddress);
            json.put("deviceId", MD5DeviceInfo);
            //设备名称，用户的手机型号
            String deviceName = Build.MODEL;
            json.put("deviceName", deviceName);
            //设备系统版本，用户手机的系统版本
            String deviceSystem = "Android " + Build.VERSION.RELEASE;
            json.put("deviceSystem", deviceSystem);
            //设备种类：0:android
            String deviceType = "0";
            json.put("deviceType", deviceType);
            String loginType = "0";
            json.put("loginType", loginType);
            //是否开启推送，2:开启推送0:关闭推送
            if (isOpenPush) {
                json.put("state", 2);
            } else {
                json.put("state", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
