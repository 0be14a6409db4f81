// Stand-in for the Baidu location SDK (not served): a location fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	private final double longitude;
	private final double latitude;
	private final String addrStr;

	public BDLocation(double longitude, double latitude, String addrStr) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.addrStr = addrStr;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
