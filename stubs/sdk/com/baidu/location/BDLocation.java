package com.baidu.location;

/** Stand-in for the Baidu location result (not served by any registry): a longitude and latitude. */
public class BDLocation {
	private final double longitude;
	private final double latitude;

	public BDLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
