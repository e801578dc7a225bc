// Stand-in for the camera SDK (no registry serves it): the simulated cameras behind IOTCAPIs and
// AVAPIs. They are read from the file named by system property "tutk.devices" (default
// stubs/devices.properties), one line a camera "UID=password,name", whenever IOTC is initialised;
// all state is then reset. Session and channel ids keep growing, so ids stored by an earlier run
// are unknown. Each camera answers the IO-control requests from its own state, produces video
// and audio frames after the start requests, counts the talk audio bytes it receives and keeps
// the last talk packet.
package com.tutk.IOTC;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class SimCameras {

	static final int GW = 64, GH = 48, FRAME_MS = 66, AUDIO_MS = 40, AUDIO_BYTES = 320;

	static final class Cam {
		final String uid, name;
		String password;
		int flip = 0, motion = 50, record = 1, quality = 2, zone = 8;
		int totalGB = 32, freeGB = 27;
		String model = "IPC-S3", version = "V1.2.7";
		long clockOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		long talkBytes;
		byte[] lastTalk;

		Cam(String uid, String password, String name) {
			this.uid = uid;
			this.password = password;
			this.name = name;
		}
	}

	static final class Session {
		final Cam cam;
		int nextFree = 1;

		Session(Cam cam) {
			this.cam = cam;
		}
	}

	static final class Chan {
		final int session;
		final Cam cam;
		final Map<Integer, ArrayDeque<byte[]>> replies = new HashMap<>();
		long videoDue = -1, audioStart = -1, audioTaken;
		int frameNo;

		Chan(int session, Cam cam) {
			this.session = session;
			this.cam = cam;
		}
	}

	static final Object LOCK = SimCameras.class;
	static final Map<String, Cam> cams = new LinkedHashMap<>();
	static final Map<Integer, Session> sessions = new HashMap<>();
	static final Map<Integer, Chan> chans = new HashMap<>();
	static int nextSession, nextChannel;
	static long t0 = System.currentTimeMillis();

	private SimCameras() {
	}

	/** Bytes of talk audio the camera with this UID has received since IOTC was initialised. */
	public static long talkBytes(String uid) {
		synchronized (LOCK) {
			Cam c = cams.get(uid);
			return c == null ? 0 : c.talkBytes;
		}
	}

	/** The last talk audio packet the camera with this UID received, or null. */
	public static byte[] lastTalk(String uid) {
		synchronized (LOCK) {
			Cam c = cams.get(uid);
			return c == null ? null : c.lastTalk;
		}
	}

	/** UID of the first camera of the devices file, or null. */
	public static String firstUid() {
		synchronized (LOCK) {
			return cams.isEmpty() ? null : cams.keySet().iterator().next();
		}
	}

	static void load() {
		synchronized (LOCK) {
			cams.clear();
			sessions.clear();
			chans.clear();
			t0 = System.currentTimeMillis();
			String file = System.getProperty("tutk.devices", "stubs/devices.properties");
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					int eq = line.indexOf('=');
					if (line.isEmpty() || line.startsWith("#") || eq < 0) {
						continue;
					}
					String uid = line.substring(0, eq).trim();
					String rest = line.substring(eq + 1);
					int comma = rest.indexOf(',');
					String pass = comma < 0 ? rest.trim() : rest.substring(0, comma).trim();
					String name = comma < 0 ? uid : rest.substring(comma + 1).trim();
					cams.put(uid, new Cam(uid, pass, name));
				}
			} catch (IOException e) {
				System.err.println("SimCameras: cannot read devices file " + file + ": " + e);
			}
		}
	}

	static List<Cam> all() {
		synchronized (LOCK) {
			return new ArrayList<>(cams.values());
		}
	}

	static void closeSession(int sid) {
		synchronized (LOCK) {
			sessions.remove(sid);
			Iterator<Chan> it = chans.values().iterator();
			while (it.hasNext()) {
				if (it.next().session == sid) {
					it.remove();
				}
			}
		}
	}

	/** Handles one IO-control request; queues the reply for avRecvIOCtrl. */
	static void request(Chan ch, int type, byte[] p) {
		Cam c = ch.cam;
		byte[] r = new byte[8];
		int replyType = type + 1;
		int v = p.length > 4 ? p[4] & 0xff : 0;
		switch (type) {
		case 255:
		case 511:
			if (ch.videoDue < 0) {
				ch.videoDue = System.currentTimeMillis();
				ch.frameNo = 0;
			}
			return;
		case 767:
			ch.videoDue = -1;
			return;
		case 768:
			ch.audioStart = System.currentTimeMillis();
			ch.audioTaken = 0;
			return;
		case 769:
			ch.audioStart = -1;
			return;
		case 802:
			r[4] = (byte) c.quality;
			break;
		case 800:
			c.quality = v;
			replyType = 865;
			break;
		case 882:
			r[4] = (byte) c.flip;
			break;
		case 880:
			c.flip = v;
			break;
		case 806:
			r[4] = (byte) c.motion;
			break;
		case 804:
			c.motion = v;
			break;
		case 786:
			r[4] = (byte) c.record;
			break;
		case 784:
			c.record = v;
			break;
		case 896:
			c.freeGB = c.totalGB;
			break;
		case 816:
			r = new byte[72];
			text(r, 0, c.model, 15);
			text(r, 40, String.valueOf(c.totalGB), 3);
			text(r, 44, String.valueOf(c.freeGB), 3);
			text(r, 56, c.version, 15);
			break;
		case 818:
			if (p.length >= 64 && Packet.ByteToString(cut(p, 0)).equals(c.password)) {
				c.password = Packet.ByteToString(cut(p, 32));
			} else {
				r[0] = 1;
			}
			break;
		case 20480: {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(System.currentTimeMillis() + c.clockOffset);
			r = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(0, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND), c.zone);
			replyType = 20482;
			break;
		}
		case 20481: {
			if (p.length < 61) {
				return;
			}
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.set(le(p, 36), le(p, 40) - 1, le(p, 44), le(p, 48), le(p, 52), le(p, 56));
			c.clockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
			c.zone = (p[60] & 0xff) - 13;
			replyType = 20483;
			break;
		}
		default:
			// 848 / 849 talk, WiFi, audio format, update: nothing to answer
			return;
		}
		ArrayDeque<byte[]> q = ch.replies.get(replyType);
		if (q == null) {
			q = new ArrayDeque<>();
			ch.replies.put(replyType, q);
		}
		q.add(r);
		LOCK.notifyAll();
	}

	static byte[] cut(byte[] p, int off) {
		byte[] b = new byte[32];
		System.arraycopy(p, off, b, 0, 32);
		return b;
	}

	static void text(byte[] b, int off, String s, int max) {
		byte[] t = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, off, Math.min(t.length, max));
	}

	static int le(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	static void le16(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	/** One video frame in the stand-in codec: w, h, gw, gh (LE u16), then gw*gh RGB565 LE. */
	static byte[] frame(Cam c, int n) {
		int w = c.quality == 1 ? 1280 : c.quality == 4 ? 320 : 640;
		int h = c.quality == 1 ? 720 : w * 3 / 4;
		byte[] f = new byte[8 + GW * GH * 2];
		le16(f, 0, w);
		le16(f, 2, h);
		le16(f, 4, GW);
		le16(f, 6, GH);
		int hash = c.uid.hashCode();
		int bg = ((hash & 0x0f) + 4) << 11 | (((hash >> 4) & 0x1f) + 8) << 5 | ((hash >> 9) & 0x0f) + 4;
		int bar = (n * 2) % GW;
		for (int y = 0; y < GH; y++) {
			for (int x = 0; x < GW; x++) {
				le16(f, 8 + 2 * (y * GW + x), (x - bar + GW) % GW < 6 ? 0xffff : bg);
			}
		}
		return f;
	}

	static void frameInfo(byte[] dst, int size, int codec, boolean key) {
		byte[] fi = AVIOCTRLDEFs.SFrameInfo.parseContent((short) codec, (byte) (key ? 1 : 0), (byte) 0, (byte) 1,
				(int) (System.currentTimeMillis() - t0));
		if (dst != null) {
			System.arraycopy(fi, 0, dst, 0, Math.min(Math.min(size, dst.length), fi.length));
		}
	}

	/** 40 ms of a 500 Hz tone, G.711 mu-law, 8 kHz mono. */
	static byte[] audio(long frameNo) {
		byte[] a = new byte[AUDIO_BYTES];
		for (int i = 0; i < a.length; i++) {
			long k = frameNo * AUDIO_BYTES + i;
			a[i] = ulaw((int) (8000 * Math.sin(2 * Math.PI * 500 * k / 8000.0)));
		}
		return a;
	}

	static byte ulaw(int s) {
		int sign = s < 0 ? 0x80 : 0;
		if (s < 0) {
			s = -s;
		}
		s = Math.min(s, 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
			exp--;
		}
		int mant = (s >> (exp + 3)) & 0x0f;
		return (byte) ~(sign | exp << 4 | mant);
	}
}
