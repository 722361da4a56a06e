/*
 * Builds and reads the body of the application authentication request. The body holds one platform
 * byte, three fixed 12-byte identifiers (app id, app key, device id) converted between hex strings
 * and raw bytes, a length-prefixed package name, a length-prefixed IMEI, and a trailing 4-byte
 * version. asBinaryBody sets the auth command and sizes the buffer from the variable parts.
 * unBinaryBody checks each declared length against len before copying, and reads the version from
 * the last four bytes of len.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.Utils;

/**
 * 应用鉴权请求协议
 */
public class PNSAppAuthProtocol extends BinaryProtocol {
	private byte platform;
	private String pkgName;
	private String deviceId;
	private String appId;
	private String appKey;
	private String IMEI;
	private String connectIp;

	public PNSAppAuthProtocol() {
		super();
	}

	public PNSAppAuthProtocol(short cmd, byte[] data) {
		super();
		super.cmd = cmd;
		super.data = data;
	}

	public byte getPlatform() {
		return platform;
	}

	public void setPlatform(byte platform) {
		this.platform = platform;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * Trims surrounding whitespace and stores the trimmed value back in the field.
	 */
	public String getDeviceId() {
		if (deviceId != null) {
			deviceId = deviceId.trim();
		}
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getConnectIp() {
		return connectIp;
	}

	public void setConnectIp(String connectIp) {
		this.connectIp = connectIp;
	}

	@Override
	public boolean asBinaryBody() {
		// [plat][appid][appkey][devid][pkglen][pkgname][imeilen][imei][ver]
		int tmpLen = MSG_HEAD_LEN;
		byte[] tmpData;
		this.setCmd(Command.CMD_AUTH_MESSSAGE);
		// 53 = 8 header + 1 platform + 3×12 ids + 2 package-length + 2 IMEI-length + 4 version;
		// the package name and IMEI bytes are added below. Example: package "a.b" and no IMEI give
		// len 56.
		int fixLen = 53;
		byte pkgNameBts[];

		this.len = fixLen;
		// IMEI
		int IMEILen = 0;
		if (IMEI != null && !"".equals(IMEI)) {
			// Measured with the platform default charset, the same one used when the bytes are
			// copied later, so the length field matches the content.
			IMEILen = this.IMEI.getBytes().length;
		}
		len += IMEILen;
		// pkgName must be set; it is used here without a null check.
		pkgNameBts = this.pkgName.getBytes();
		final int pkgLen = pkgNameBts.length;
		len += pkgLen;

		data = new byte[len];

		// platform
		tmpData = new byte[1];
		tmpData[0] = this.platform;
		System.arraycopy(tmpData, 0, data, tmpLen, 1);
		tmpLen++;

		// appId
		tmpData = ByteUtil.hexStringToBytes(appId);
		// appId must decode to at least 12 bytes, and only the first 12 are copied; the same holds
		// for appKey and the device id below.
		System.arraycopy(tmpData, 0, data, tmpLen, 12);
		tmpLen += 12;

		// appKey
		tmpData = ByteUtil.hexStringToBytes(appKey);
		System.arraycopy(tmpData, 0, data, tmpLen, 12);
		tmpLen += 12;

		// devId
		if (deviceId != null && !"".equals(deviceId.trim())) {
			tmpData = ByteUtil.hexStringToBytes(deviceId);
		} else {
			// A missing or blank device id is sent as 12 zero bytes.
			tmpData = new byte[12];
		}
		System.arraycopy(tmpData, 0, data, tmpLen, 12);
		tmpLen += 12;

		// pkgLen
		tmpData = ByteUtil.short2bytes((short) pkgLen);
		System.arraycopy(tmpData, 0, data, tmpLen, tmpData.length);
		tmpLen += 2;
		// pkgName
		tmpData = pkgNameBts;
		System.arraycopy(tmpData, 0, data, tmpLen, pkgLen);
		tmpLen += pkgLen;

		tmpData = ByteUtil.short2bytes((short) IMEILen);
		System.arraycopy(tmpData, 0, data, tmpLen, tmpData.length);
		tmpLen += 2;

		if (IMEILen != 0) {
			tmpData = IMEI.getBytes();
			System.arraycopy(tmpData, 0, data, tmpLen, tmpData.length);
			tmpLen += tmpData.length;
		}

		tmpData = ByteUtil.int2bytes(ver);
		System.arraycopy(tmpData, 0, data, tmpLen, tmpData.length);
		tmpLen += 4;

		// Ends equal to the precomputed len, since every field written was counted above.
		this.len = tmpLen;

		return true;
	}

	@Override
	public boolean unBinaryBody() {
		// [plat][appid][appkey][devid][pkglen][pkgname][imeilen][imei][ver]
		int tmpLen = MSG_HEAD_LEN;
		byte[] tmpBuf = new byte[1];
		byte[] tmpData;
		// 51 = 8 header + 39 (platform, three ids, package-length field) + 4 version. A len larger
		// than the buffer is rejected before any copy.
		if (len > data.length || len < MSG_HEAD_LEN + 39 + 4) {
			return false;
		}

		// pt
		System.arraycopy(data, tmpLen, tmpBuf, 0, 1);
		this.platform = tmpBuf[0];
		tmpLen++;

		// appId
		tmpBuf = new byte[12];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
		this.appId = ByteUtil.bytesToHexString(tmpBuf);
		tmpLen += 12;

		// appKey
		tmpBuf = new byte[12];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
		this.appKey = ByteUtil.bytesToHexString(tmpBuf);
		tmpLen += 12;

		// devId
		tmpBuf = new byte[12];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
		this.deviceId = ByteUtil.bytesToHexString(tmpBuf);
		tmpLen += 12;

		// pkgLen
		tmpData = new byte[2];
		System.arraycopy(data, tmpLen, tmpData, 0, tmpData.length);
		int mLen = ByteUtil.bytes2short(tmpData);
		tmpLen += 2;
		// The package name must leave room for the 2-byte IMEI length and the version. Example:
		// len 56, tmpLen 47 after the length field, mLen 3: 47 is not above 56-4-2-3 = 47, so it
		// passes and the name fills bytes 47 to 49.
		if (mLen < 0 || tmpLen > len - 4 - 2 - mLen) {
			return false;
		}

		// pkgName
		tmpData = new byte[mLen];
		System.arraycopy(data, tmpLen, tmpData, 0, mLen);
		this.pkgName = Utils.bytesToString(tmpData);
		tmpLen += mLen;

		// IMEILen
		tmpData = new byte[2];
		System.arraycopy(data, tmpLen, tmpData, 0, 2);
		mLen = ByteUtil.bytes2short(tmpData);
		tmpLen += 2;

		// IMEI
		if (mLen != 0) {
			// A zero length skips the IMEI; any other length must end at or before the version.
			if (mLen < 0 || tmpLen > len - 4 - mLen) {
				return false;
			}
			tmpData = new byte[mLen];
			System.arraycopy(data, tmpLen, tmpData, 0, mLen);
			this.IMEI = Utils.bytesToString(tmpData);
			tmpLen += mLen;
		}

		tmpData = new byte[4];
		// The version is read from the end of the message as len declares it, not from tmpLen.
		System.arraycopy(data, len - 4, tmpData, 0, 4);
		this.setVer(ByteUtil.bytes2int(tmpData));

		return true;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	@Override
	public String toString() {
		return "PNSAppAuthProtocol [platform=" + platform + ", appId=" + appId + ", appKey=" + appKey + ", pkgName=" + pkgName + ", deviceId=" + deviceId + ", IMEI=" + IMEI + "]";
	}
}
