// Stand-in for the camera SDK (no registry serves it): IO-control request builders and the
// frame-info header, in the layout the simulated cameras (SimCameras) read.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	static byte[] channel(int ch, int size) {
		byte[] b = new byte[size];
		putInt(b, 0, ch);
		return b;
	}

	static byte[] channelByte(int ch, byte value) {
		byte[] b = channel(ch, 8);
		b[4] = value;
		return b;
	}

	public static class SMsgAVIoctrlAVStream {
		public static byte[] parseContent(int channel) {
			return channel(channel, 8);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channel(channel, 8);
		}
	}

	/** quality at 4: 1 HD, 2 SD, 4 low. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelByte(channel, quality);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channel(channel, 8);
		}
	}

	/** mode at 4 (flip, motion level, record mode or SD card number, by request type). */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelByte(channel, mode);
		}
	}

	public static class SMsgAVIoctrlGetEnvironmentReq {
		public static byte[] parseContent(int channel) {
			return channel(channel, 8);
		}
	}

	/** old password at 0-31, new at 32-63, NUL padded. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPasswd, String newPasswd) {
			byte[] b = new byte[64];
			byte[] o = oldPasswd.getBytes();
			byte[] n = newPasswd.getBytes();
			System.arraycopy(o, 0, b, 0, Math.min(o.length, 31));
			System.arraycopy(n, 0, b, 32, Math.min(n.length, 31));
			return b;
		}
	}

	/** ssid at 0-31, password at 32-63, mode at 64, encryption type at 65. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[76];
			System.arraycopy(ssid, 0, b, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, b, 32, Math.min(password.length, 32));
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	public static class SMsgAVIoctrlGetWifiReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/**
	 * 64 bytes, the layout of the 20482 reply: mod at 0, little-endian ints year @36, month @40
	 * (1-12), day @44, hour @48, minute @52, second @56; zone in hours stored as zone+13 @60.
	 */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent(int mod, int year, int month, int day, int hour, int minute, int sec, int zone) {
			byte[] b = new byte[64];
			putInt(b, 0, mod);
			int[] v = {year, month, day, hour, minute, sec};
			for (int i = 0; i < v.length; i++) {
				putInt(b, 36 + 4 * i, v[i]);
			}
			b[60] = (byte) (zone + 13);
			return b;
		}
	}

	/** 16 bytes: codec @0-1, flags @2 (bit 0 key frame), camera index @3, online count @4, timestamp @12-15. */
	public static class SFrameInfo {
		public static byte[] parseContent(short codec_id, byte flags, byte cam_index, byte onlineNum, int timestamp) {
			byte[] b = new byte[16];
			b[0] = (byte) codec_id;
			b[1] = (byte) (codec_id >> 8);
			b[2] = flags;
			b[3] = cam_index;
			b[4] = onlineNum;
			putInt(b, 12, timestamp);
			return b;
		}
	}
}
