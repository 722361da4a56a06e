package com.evledex.thinkmail.ui.upgrade.request.model;

/**
 * The body of the upgrade check, sent as JSON: the product, the version installed and the phone.
 */
public class UpgradeCheckReq {

	private String productId;
	private String channelName;
	private int OSType;
	private String productName;
	private int versionNo;
	private String deviceId;
	private String IMEI;
	private String phoneModel;
	private String manufacturerNo;
	private String phoneNum;
	private String OSVersion;
	private Location location;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setOSType(int OSType) {
		this.OSType = OSType;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setVersionNo(int versionNo) {
		this.versionNo = versionNo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setManufacturerNo(String manufacturerNo) {
		this.manufacturerNo = manufacturerNo;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setOSVersion(String OSVersion) {
		this.OSVersion = OSVersion;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
