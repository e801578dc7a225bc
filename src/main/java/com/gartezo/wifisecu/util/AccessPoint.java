package com.gartezo.wifisecu.util;

import android.net.wifi.ScanResult;

/**
 * One WiFi network of a scan, as listed by IpcWifiAdd.
 */
public class AccessPoint {

	private ScanResult mScanResult;

	public AccessPoint(ScanResult scanResult) {
		mScanResult = scanResult;
	}

	public ScanResult getScanResult() {
		return mScanResult;
	}

	public String getSsid() {
		return mScanResult.SSID;
	}

	public String getCapabilite() {
		return mScanResult.capabilities;
	}
}
