/*
 * Wraps the IOTCAPIs calls in one lazily created shared instance. initIOTC and unInitIOTC form a
 * pair that is tracked by the static ms_nIOTCInit, where -13 means not initialized. connectDevice
 * opens a session by UID, writes the session id into the Camera and saves it through
 * UserInfoUtil.saveCamera. CheckSessionAlive calls connectDevice again when a session has died.
 * mLanSearch turns LAN search results into Camera objects.
 */
package com.gartezo.wifisecu.util;

import android.util.Log;

import com.gartezo.wifisecu.activity.Gartezo;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Tutk sdk 方法封装
 */
public class IOTC_Method extends IOTCAPIs{
	public final static int COMMAPIS_STOPPED = -1001;
	public static final int STATUS_INIT_SEARCH_DEV = 10;
	/**
	 * Holds the last IOTC_Initialize2 result; 0 means initialized, and -13 is the value meaning
	 * not initialized.
	 */
	public static int ms_nIOTCInit = -13;

	protected String m_strUID;

	private static IOTC_Method iotcApi;

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static IOTC_Method getInstance() {
		if (iotcApi == null) {
			iotcApi = new IOTC_Method();
		}
		
		return iotcApi;
	}

	/**
	 * 初始化IOTC模块，当设备初始化完毕后必须调用unInitIOTC函数将其释放才能再次初始化
	 *
	 * @return 初始化结果，0为成功
	 */
	public int initIOTC() {
		// currentTimeMillis % 10000 lies in 0..9999, so the port falls in 10000..19999; for
		// example, a time ending in ...4321 gives port 14321.
		int port = (int) (System.currentTimeMillis() % 10000 + 10000);
		ms_nIOTCInit = IOTC_Initialize2(port);
		if (ms_nIOTCInit == 0) {
			Log.i("iii", "IOTC_Module initialize success");
		}
		return ms_nIOTCInit;
	}

	/**
	 * 反初始化IOTC模块，当设备初始化完毕后必须调用该函数将其释放才能再次初始化
	 */
	public void unInitIOTC() {
		// Deinitializes only after a successful init, then resets to -13 so a later initIOTC
		// starts fresh.
		if (ms_nIOTCInit == 0) {
			IOTC_DeInitialize();
			ms_nIOTCInit = -13;
		}
	}

	public boolean connectDevice(Camera camera) {
		int nSession;

		// A non-negative result is a session id; a negative result is an error code.
		nSession = IOTC_Connect_ByUID_Parallel(camera.getUid(), IOTC_Get_SessionID());
		Log.i("iii", "Connecting...deviceId...>"+camera.getUid()+"  SSresult session:     " + nSession);
		// The result is stored and persisted even when it is negative, so later session checks see
		// that value.
		camera.setSessionId(nSession);
		UserInfoUtil.saveCamera(Gartezo.getInstance(), camera);

		Log.i("iii", "holder connect device--22---connected--");

		return (nSession >= 0);
	}

	public boolean CheckSessionAlive(Camera camera) {
		boolean bIsAlive = false;
		Log.i("iii", "videoplay---333------>  "+camera.getSessionId());
		St_SInfo stSInfo = new St_SInfo();

		// IOTC_Session_Check returns 0 for a live session.
		int ret = IOTCAPIs.IOTC_Session_Check(camera.getSessionId(), stSInfo);
		if (ret == 0) {
			Log.i("iii", "IOTC--Session-is--Alive");
			bIsAlive = true;
		} else {
			bIsAlive = false;
			Log.i("iii", "IOTC--Session-is--not--Alive  "+camera.getSessionId());
			// 会话已失效，关闭后重新连接
			AVAPIs.avClientStop(camera.getAvChannel());
			IOTC_Session_Close(camera.getSessionId());
			camera.setAvChannel(-1);
			// Reports alive if the reconnect yields a non-negative session id.
			if(connectDevice(camera)){
				bIsAlive = true;
			}
		}
		return bIsAlive;
	}

	public List<Camera> mLanSearch() {
		int[] nArray = new int[1];
		List<Camera> localList = new ArrayList<>();
		// Waits up to 2000 ms; nArray[0] receives the number of devices found.
		st_LanSearchInfo2[] ab_LanSearchInfo = IOTC_Lan_Search2(nArray, 2000);
		if (ab_LanSearchInfo != null)
			Log.i("iii", " nArray >" + nArray[0] + "  ab_LanSearchInfo.length-->>" + ab_LanSearchInfo.length);
		else
			Log.i("iii", " ab_LanSearchInfo null>");
		// The loop runs to the reported count, not to the array length.
		for (int i = 0; i < nArray[0]; i++) {
			try {
				Camera camera = new Camera();
				// The fields are fixed-size byte buffers; trim strips characters up to U+0020,
				// including trailing NUL padding.
				String dev_uid = new String(ab_LanSearchInfo[i].UID, 0, ab_LanSearchInfo[i].UID.length, "utf-8").trim();
				String devName = new String(ab_LanSearchInfo[i].DeviceName, 0, ab_LanSearchInfo[i].DeviceName.length, "utf-8").trim();
				String ip = new String(ab_LanSearchInfo[i].IP, 0, ab_LanSearchInfo[i].IP.length, "utf-8").trim();
				Log.i("iii", "UID " + i + " = " + dev_uid);
				Log.i("iii", "DeviceName " + i + " = " + devName);
				Log.i("iii", "ip " + i + " = " + ip);

				camera.setUid(dev_uid);
				camera.setIp(ip);
				camera.setName(devName);

				localList.add(camera);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return localList;
	}
}
