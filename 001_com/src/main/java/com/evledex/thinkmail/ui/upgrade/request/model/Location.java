package com.evledex.thinkmail.ui.upgrade.request.model;

/**
 * Where the phone was last seen, sent with the upgrade check.
 */
public class Location {

	private double latitude;
	private double longitude;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
