// Stand-in for the camera SDK (no registry serves it): one LAN search result of IOTC_Lan_Search2,
// one per simulated camera of the devices file (see SimCameras). Arrays are sized to the text.
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
	public byte[] UID;
	public byte[] IP;
	public byte[] DeviceName;
}
