package com.gartezo.wifisecu.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan results and the connected network from WifiManager.
 */
public class WifiUtils {

	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void WifiStartScan() {
		mWifiManager.startScan();
	}

	public void getConnectedInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * SSID of the connected network without the quotes WifiInfo puts around it.
	 */
	public String getConnectedSSID() {
		if (mWifiInfo == null || mWifiInfo.getSSID() == null) {
			return "";
		}
		return mWifiInfo.getSSID().replace("\"", "");
	}

	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	/**
	 * One access point per named network (the first result of each SSID).
	 */
	public List<AccessPoint> getWifi(Context context, List<ScanResult> results) {
		List<AccessPoint> list = new ArrayList<AccessPoint>();
		List<String> names = new ArrayList<String>();
		if (results == null) {
			return list;
		}
		for (ScanResult result : results) {
			if (result.SSID != null && result.SSID.length() > 0 && !names.contains(result.SSID)) {
				names.add(result.SSID);
				list.add(new AccessPoint(result));
			}
		}
		return list;
	}
}
