/*
 * Sends a Wi-Fi SSID and password to a camera through the ElianNative smart-connection library,
 * waits for a UDP reply holding the camera's UID, and adds that UID to the last user's saved
 * camera list. refresh, run when the window attaches, scans access points, fills the list and
 * preselects the first entry's SSID and auth mode; tapping an entry replaces both. Pressing add
 * loads the native library and runs onConfig, which shows a loading dialog, arms a 60-second
 * timeout, starts the Elian broadcast and starts a UdpHelper thread listening on port 8888.
 * Whichever comes first, the UDP reply or the timeout, reaches mHandler, which tears everything
 * down through closeDialog and shows a success or failure dialog.
 */
package com.gartezo.wifisecu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.adapter.AccessPointAdapter;
import com.gartezo.wifisecu.util.AccessPoint;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.WifiUtils;
import com.mediatek.elian.ElianNative;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

public class IpcWifiAdd extends Activity implements View.OnClickListener {
	/**
	 * Message codes for mHandler: SHUTDOWN carries the raw UDP text, while ADDSUCCESS and
	 * ADDFAILED only pick the result dialog's text.
	 */
	private static final int ADDSUCCESS = 1;
	private static final int ADDFAILED = 2;
	private static final int SHUTDOWN = 0;
	private ImageButton back;
	private ImageButton back1;
	private TextView add;
	private EditText ssidText;
	private EditText passwdText;
	private ListView wifiList;
	private AccessPointAdapter mAccessPointAdapter;
	private WifiUtils utils;

	private Dialog mDialog;
	private TextView cancelAdd;
	private ImageView loadView;
	private TextView resultOk;
	private TextView resultText;
	private int width;
	private int height;
	/**
	 * Auth byte passed to StartSmartConnection; getAuthMode updates it whenever an SSID is picked
	 * from the scan list, and typing an SSID by hand leaves it as it was.
	 */
	private byte AuthMode = 0;

	/**
	 * Values for AuthMode, chosen by getAuthMode from a scan result's capability string.
	 */
	private byte AuthModeOpen = 0;
	private byte AuthModeShared = 1;
	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;

	private ElianNative elian;
	/**
	 * volatile because UdpHelper's thread assigns it while closeDialog on the UI thread closes and
	 * clears it; closing it makes a blocked receive throw.
	 */
	private volatile DatagramSocket udpSocket;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_add_wifi);
		initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		refresh();
		super.onAttachedToWindow();
	}

	private void initView() {
		ssidText = (EditText) findViewById(R.id.add_wifi_ssid);
		passwdText = (EditText) findViewById(R.id.add_wifi_passwd);
		wifiList = (ListView) findViewById(R.id.wifi_list);
		back = (ImageButton) findViewById(R.id.wifi_add_back);
		back1 = (ImageButton) findViewById(R.id.wifi_add_back1);
		add = (TextView) findViewById(R.id.wifi_add);
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		add.setOnClickListener(this);
		width = Constants.screenWidth;
		height = Constants.screenHeight;
	}

	/**
	 * get the AuthMode encryption method
	 */
	private byte getAuthMode(String capabilities) {
		byte mAuthMode = 0;
		if (capabilities == null || capabilities.length() == 0) {
			mAuthMode = 0;
			return mAuthMode;
		}
		// The check order decides the result: any "WEP" tag wins over WPA tags and maps to
		// AuthModeOpen, and PSK tags are checked before EAP ones. Example:
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" has both PSK tags and gives AuthModeWPA1PSKWPA2PSK
		// (9); "[ESS]" has none of the tags and gives AuthModeOpen (0).
		boolean WpaPsk = capabilities.contains("WPA-PSK");
		boolean Wpa2Psk = capabilities.contains("WPA2-PSK");
		boolean Wpa = capabilities.contains("WPA-EAP");
		boolean Wpa2 = capabilities.contains("WPA2-EAP");
		boolean Open = capabilities.contains("WEP");
		if (Open) {
			mAuthMode = AuthModeOpen;
		} else if (WpaPsk) {
			if (Wpa2Psk) {
				mAuthMode = AuthModeWPA1PSKWPA2PSK;
			} else {
				mAuthMode = AuthModeWPAPSK;
			}
		} else if (Wpa2Psk) {
			mAuthMode = AuthModeWPA2PSK;
		} else {
			if (Wpa) {
				if (Wpa2) {
					mAuthMode = AuthModeWPA1WPA2;
				} else {
					mAuthMode = AuthModeWPA;
				}
			} else if (Wpa2) {
				mAuthMode = AuthModeWPA2;
			} else {
				mAuthMode = AuthModeOpen;
			}
		}
		return mAuthMode;
	}

	/**
	 * refresh the wifi List
	 */
	private void refresh() {
		if (utils == null) {
			utils = new WifiUtils(getApplicationContext());
		}
		utils.WifiStartScan();
		utils.getConnectedInfo();
		// The adapter is built once, with the SSID connected at that time; later calls only hand
		// it new access points.
		if (mAccessPointAdapter == null) {
			mAccessPointAdapter = new AccessPointAdapter(this,
					utils.getConnectedSSID());
		}
		// Posted to the add view's queue, so the results are read on a later pass of the UI loop,
		// not right after the scan is started.
		add.post(new Runnable() {
			public void run() {
				List<AccessPoint> list = utils
						.getWifi(getApplicationContext(),
								utils.getScanResults());
				mAccessPointAdapter.updateAccessPoints(list);
				wifiList.setAdapter(mAccessPointAdapter);
				// Preselects the first access point so the SSID field and auth mode are filled
				// without a tap; an empty list leaves both unchanged.
				if (list.size() > 0) {
					ssidText.setText(list.get(0).getSsid());
					AuthMode = getAuthMode(list.get(0).getCapabilite());
				}
			}
		});
		wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AccessPoint accessPoint = (AccessPoint) mAccessPointAdapter
						.getItem(position);
				ScanResult mConnect2ScanResult = accessPoint.getScanResult();
				ssidText.setText(mConnect2ScanResult.SSID);
				AuthMode = getAuthMode(mConnect2ScanResult.capabilities);
			}
		});
	}

	private void dialogShow() {
		View view = LayoutInflater.from(this).inflate(R.layout.ipc_add_dialog,
				null);
		cancelAdd = (TextView) view.findViewById(R.id.ipc_add_cancel);
		cancelAdd.setOnClickListener(this);
		loadView = (ImageView) view.findViewById(R.id.ipc_add_load);
		mDialog = new Dialog(this);
		mDialog.show();
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setContentView(view);
		mDialog.getWindow().setLayout((int) (width * 0.9),
				(int) (height * 0.42));
		// Touching outside does not close the loading dialog; closeDialog, reached from the cancel
		// button, the reply or the timeout, dismisses it and stops loadingAnim started here.
		mDialog.setCanceledOnTouchOutside(false);
		loadingAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.add_loading);
		loadView.setBackgroundDrawable(loadingAnim);
		loadView.setScaleType(ImageView.ScaleType.FIT_XY);
		loadingAnim.start();
	}

	/**
	 * send the wifi settings by elian smart connection and wait for the device reply
	 */
	private void onConfig() {
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				dialogShow();
				// Arms the 60-second failure timeout; the SHUTDOWN handler and onDestroy remove
				// it.
				add.postDelayed(mRunnable, 60000);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Starts the Elian broadcast and then the UDP listener on its own thread, so
				// doInBackground returns at once while both keep running until closeDialog.
				elian = new ElianNative();
				elian.InitSmartConnection(null, 1, 1);
				elian.StartSmartConnection(ssidText.getText().toString(),
						passwdText.getText().toString(), "", AuthMode);
				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				UdpHelper udphelper = new UdpHelper(manager);
				Thread tReceived = new Thread(udphelper);
				tReceived.start();
				return null;
			}
		};
		mAsyncTask.execute();
	}

	private class UdpHelper implements Runnable {
		private WifiManager.MulticastLock lock;
		public boolean IsThreadDisable = false;

		public UdpHelper(WifiManager manager) {
			// The multicast lock is held only while waiting for the single reply and released
			// after it arrives or after an I/O error.
			lock = manager.createMulticastLock("UDPwifi");
		}

		public void StartListen() {
			int port = 8888;
			// Receives one datagram of at most 26 bytes on port 8888; longer packets are cut off,
			// and trim removes surrounding whitespace and NUL padding before the text is posted as
			// SHUTDOWN.
			byte buff[] = new byte[26];
			try {
				// Keeping the socket in udpSocket lets closeDialog close it from the UI thread,
				// which ends a blocked receive through the IOException branch. If binding fails,
				// only the outer catch runs, nothing is posted and the timeout reports failure.
				DatagramSocket datagramSocket = udpSocket = new DatagramSocket(
						port);
				datagramSocket.setBroadcast(true);
				DatagramPacket datagramPacket = new DatagramPacket(buff,
						buff.length);
				try {
					Log.d("UDP", "ready to receiver");
					lock.acquire();
					datagramSocket.receive(datagramPacket);
					String strMsg = (new String(datagramPacket.getData()))
							.trim();
					Log.d("UDP", datagramPacket.getAddress().getHostAddress()
							.toString() + ":" + strMsg);
					Message message = new Message();
					message.what = SHUTDOWN;
					message.obj = strMsg;
					mHandler.sendMessage(message);
					lock.release();
					datagramSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					lock.release();
					datagramSocket.close();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			this.StartListen();
		}
	}

	/**
	 * Timeout path: it runs 60 seconds after onConfig unless removed, tears down the Elian session
	 * and socket, then posts ADDFAILED.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			Log.d("UDP", "close by timeout");
			closeDialog();
			Message message = new Message();
			message.what = ADDFAILED;
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A reply cancels the timeout and sends a result one second later that defaults to
			// ADDFAILED; it turns into ADDSUCCESS only when a 20-character UID is parsed, a saved
			// user exists and the UID is not already in that user's list.
			case SHUTDOWN:
				Log.d("UDP", "close by handler msg===" + msg.obj);
				closeDialog();
				add.removeCallbacks(mRunnable);
				Message message = new Message();
				message.what = ADDFAILED;
				if (msg.obj != null) {
					String uid = splitUid((String) msg.obj);
					Log.i("iii", "wifi add uid =" + uid);
					if (uid != null && uid.length() == 20) {
						UserInfo info = UserInfoUtil.getUserInfo(
								IpcWifiAdd.this, LoginActivity.LASTUSER);
						// Both early returns skip the delayed result message, so no result dialog
						// appears; a duplicate UID shows only a toast.
						if (info == null) {
							Log.i("info", "info null!!!!!!!");
							return;
						}
						List<Camera> list = info.getCameraList();
						if (list == null) {
							list = new LinkedList<Camera>();
						} else if (UserInfoUtil.isUidExist(list, uid)) {
							ToastUtil.showToast(IpcWifiAdd.this,
									R.string.add_uid_exist);
							return;
						}
						// The new entry gets a fixed name, password and -51 session and channel
						// values before the list is saved under LoginActivity.LASTUSER.
						Camera camera = new Camera();
						camera.setUid(uid);
						camera.setName("camera");
						camera.setPassword("000000");
						camera.setSessionId(-51);
						camera.setAvChannel(-51);
						list.add(camera);
						info.setCameraList(list);
						Log.i("info", "wifi add ipc!!!!!!!");
						UserInfoUtil.saveUserInfo(IpcWifiAdd.this,
								LoginActivity.LASTUSER, info);
						message.what = ADDSUCCESS;
					}
				}
				mHandler.sendMessageDelayed(message, 1000);
				break;
			case ADDSUCCESS:
				addResultDialog(R.string.add_result_success);
				break;
			case ADDFAILED:
				addResultDialog(R.string.add_result_failed);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * get the useable uid
	 */
	private String splitUid(String myString) {
		if (myString == null || myString.length() == 0) {
			return "";
		}

		// Splits on ':' or ']' and needs exactly two pieces, returning the second. Example:
		// "ID:ABCDEFGHIJKLMNOPQRST]" splits into "ID", the 20-character UID and a trailing empty
		// piece that split drops, giving two; "a:b:c" gives three pieces and returns "".
		String[] time = myString.split("\\:|]");
		if (time == null || time.length != 2) {
			myString = "";
			return myString;
		}
		myString = time[1];
		return myString;
	}

	private AnimationDrawable loadingAnim;

	/**
	 * Each resource is released only if still set and then cleared, so the cancel button, timeout,
	 * reply handler and onDestroy can all call this in any order.
	 */
	private void closeDialog() {
		Log.d("lbq", "closeDialog.......");
		if (loadingAnim != null) {
			loadingAnim.stop();
			loadingAnim = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			Log.d("lbq", "mDialog.dismiss().......");
		}
		if (elian != null) {
			elian.StopSmartConnection();
			elian = null;
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

	@Override
	protected void onDestroy() {
		add.removeCallbacks(mRunnable);
		closeDialog();
		super.onDestroy();
	}

	private void addResultDialog(int resid) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.add_result_dialog, null);
		resultOk = (TextView) view.findViewById(R.id.ipc_add_ok);
		resultOk.setOnClickListener(this);
		resultText = (TextView) view.findViewById(R.id.ipc_add_result);
		resultText.setText(resid);
		// Only the reference is dropped here; both paths that lead to this dialog have already
		// dismissed the loading dialog through closeDialog.
		if (mDialog != null) {
			mDialog = null;
		}
		mDialog = new Dialog(this);
		mDialog.show();
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setContentView(view);
		mDialog.getWindow().setLayout((int) (width * 0.9),
				(int) (height * 0.4));
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_add_back:
			finish();
			break;
		case R.id.wifi_add_back1:
			finish();
			break;
		case R.id.wifi_add:
			// Both the SSID and the password must be non-empty before the native library is
			// loaded.
			if (ssidText.getText().toString().length() == 0
					|| passwdText.getText().toString().length() == 0) {
				ToastUtil.showToast(IpcWifiAdd.this,
						R.string.wifi_ssid_passwd_error);
			} else {
				// If the library fails to load, the screen stays as it is and only a log line is
				// written.
				boolean LoadLibStaus = ElianNative.LoadLib();
				if (!LoadLibStaus) {
					Log.i("iii", "load lib error!");
					return;
				} else {
					onConfig();
				}
			}
			break;
		case R.id.ipc_add_cancel:
			// Cancel stops the Elian broadcast and the UDP listener through closeDialog.
			closeDialog();
			break;
		case R.id.ipc_add_ok:
			// OK in the result dialog closes it and leaves the activity.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			finish();
			break;
		}
	}

}
