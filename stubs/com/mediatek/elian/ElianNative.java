// Stand-in for the smart-config SDK (no registry serves it) and the camera joining the WiFi: on
// StartSmartConnection the first simulated camera of the devices file (com.tutk.IOTC.SimCameras)
// announces "[UID:<uid>]" by UDP to port 8888 on 127.0.0.1, every 500 ms until
// StopSmartConnection, the next start, or for about 10 s.
package com.mediatek.elian;

import com.tutk.IOTC.SimCameras;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class ElianNative {
	private static volatile ElianNative current;
	private volatile boolean running;

	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		final String uid = SimCameras.firstUid();
		if (uid == null) {
			return -1;
		}
		running = true;
		current = this;
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] msg = ("[UID:" + uid + "]").getBytes(StandardCharsets.US_ASCII);
				try (DatagramSocket s = new DatagramSocket()) {
					for (int i = 0; i < 20 && running && current == ElianNative.this; i++) {
						s.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), 8888));
						Thread.sleep(500);
					}
				} catch (Exception e) {
					System.err.println("ElianNative: " + e);
				}
			}
		}, "Elian announce");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	public int StopSmartConnection() {
		running = false;
		return 0;
	}
}
