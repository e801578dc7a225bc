// Stand-in for the camera SDK (no registry serves it): byte helpers for the IO-control replies of
// the simulated cameras (see SimCameras).
package com.tutk.IOTC;

public class Packet {

	/** Little-endian unsigned value of up to 4 bytes; a 1-byte array gives 0..255. */
	public static int byteArrayToInt_Little(byte[] b) {
		int v = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			v |= (b[i] & 0xff) << (8 * i);
		}
		return v;
	}

	/** The text up to the first NUL. */
	public static String ByteToString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n);
	}
}
