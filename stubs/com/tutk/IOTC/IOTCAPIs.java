// Stand-in for the camera SDK (no registry serves it): the IOTC session calls, answered by the
// simulated cameras of SimCameras (read from the devices file on IOTC_Initialize2).
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class IOTCAPIs {
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_DEVICE_OFFLINE = -90;

	public IOTCAPIs() {
	}

	/** (Re)reads the devices file and resets every camera, session and channel. */
	public static int IOTC_Initialize2(int udpPort) {
		SimCameras.load();
		return 0;
	}

	public static int IOTC_DeInitialize() {
		synchronized (SimCameras.LOCK) {
			SimCameras.sessions.clear();
			SimCameras.chans.clear();
		}
		return 0;
	}

	/** A new session id for IOTC_Connect_ByUID_Parallel. */
	public static int IOTC_Get_SessionID() {
		synchronized (SimCameras.LOCK) {
			return SimCameras.nextSession++;
		}
	}

	/** The session id when the UID is a camera of the devices file, else IOTC_ER_DEVICE_OFFLINE. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		synchronized (SimCameras.LOCK) {
			if (sid < 0) {
				return sid;
			}
			SimCameras.Cam cam = SimCameras.cams.get(uid);
			if (cam == null) {
				return IOTC_ER_DEVICE_OFFLINE;
			}
			SimCameras.sessions.put(sid, new SimCameras.Session(cam));
			return sid;
		}
	}

	/** 0 for a session of this run, else IOTC_ER_INVALID_SID. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		synchronized (SimCameras.LOCK) {
			return SimCameras.sessions.containsKey(sid) ? 0 : IOTC_ER_INVALID_SID;
		}
	}

	/** Closes the session and every AV channel on it. */
	public static void IOTC_Session_Close(int sid) {
		SimCameras.closeSession(sid);
	}

	public static int IOTC_Session_Get_Free_Channel(int sid) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Session s = SimCameras.sessions.get(sid);
			return s == null ? IOTC_ER_INVALID_SID : s.nextFree++ % 32;
		}
	}

	/** Every camera of the devices file, at 127.0.0.1; count in num[0]. */
	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] num, int timeoutMs) {
		List<SimCameras.Cam> all = SimCameras.all();
		st_LanSearchInfo2[] res = new st_LanSearchInfo2[all.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = new st_LanSearchInfo2();
			res[i].UID = all.get(i).uid.getBytes(StandardCharsets.UTF_8);
			res[i].IP = "127.0.0.1".getBytes(StandardCharsets.UTF_8);
			res[i].DeviceName = all.get(i).name.getBytes(StandardCharsets.UTF_8);
		}
		num[0] = res.length;
		return res;
	}
}
