/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates.
 * Of the settings, the stand-in acts on the scan span (see LocationClient); GPS use and the
 * coordinate type change nothing, as the position comes from settings.
 */
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
