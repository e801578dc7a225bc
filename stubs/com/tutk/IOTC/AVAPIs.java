// Stand-in for the camera SDK (no registry serves it): the AV channel calls (login, IO control,
// video, audio, talk), answered by the simulated cameras of SimCameras.
package com.tutk.IOTC;

/**
 * Keeps no state of its own: each call looks up the Session or Chan by id in SimCameras' maps
 * while holding SimCameras.LOCK, which avRecvIOCtrl also waits on for replies, and video and audio
 * frames are counted from the clock since their start request.
 */
public class AVAPIs {
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	static final int MAX_WAIT_MS = 1000;

	public AVAPIs() {
	}

	public static int avInitialize(int maxChannels) {
		return maxChannels;
	}

	private static int open(int sid) {
		SimCameras.Session s = SimCameras.sessions.get(sid);
		if (s == null) {
			return AV_ER_INVALID_SID;
		}
		SimCameras.chans.put(SimCameras.nextChannel, new SimCameras.Chan(sid, s.cam));
		return SimCameras.nextChannel++;
	}

	/** A new channel when the password is the camera's (the account is not checked), else -20009. */
	public static int avClientStart2(int sid, String account, String password, long timeout, long[] servType, int channel, int[] resend) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Session s = SimCameras.sessions.get(sid);
			if (s == null) {
				return AV_ER_INVALID_SID;
			}
			if (!s.cam.password.equals(password)) {
				return AV_ER_WRONG_VIEWACCorPWD;
			}
			return open(sid);
		}
	}

	public static void avClientStop(int avIndex) {
		synchronized (SimCameras.LOCK) {
			SimCameras.chans.remove(avIndex);
		}
	}

	/** The talk channel: the camera receives what avSendAudioData sends on it. */
	public static int avServStart(int sid, byte[] account, byte[] password, int timeout, int servType, int channel) {
		synchronized (SimCameras.LOCK) {
			return open(sid);
		}
	}

	public static void avServStop(int avIndex) {
		avClientStop(avIndex);
	}

	public static int avSendIOCtrl(int avIndex, int type, byte[] buf, int size) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			if (ch == null) {
				return AV_ER_INVALID_SID;
			}
			byte[] p = new byte[Math.max(0, Math.min(size, buf.length))];
			System.arraycopy(buf, 0, p, 0, p.length);
			SimCameras.request(ch, type, p);
			return 0;
		}
	}

	/** The queued reply of type[0], cut to the buffer: its byte count, -20011 on time-out. */
	public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int size, int timeoutMs) {
		// Waits at most one second (MAX_WAIT_MS), however long timeoutMs is, where the SDK waits
		// the full time-out given.
		long end = System.currentTimeMillis() + Math.min(timeoutMs, MAX_WAIT_MS);
		synchronized (SimCameras.LOCK) {
			while (true) {
				SimCameras.Chan ch = SimCameras.chans.get(avIndex);
				if (ch == null) {
					return AV_ER_INVALID_SID;
				}
				// Here type[0] is an input choosing which reply queue to read, so only a reply of
				// that type is returned and the others stay queued; in the SDK type[0] is an
				// output, set to the type of whatever reply arrives next.
				java.util.ArrayDeque<byte[]> q = ch.replies.get(type[0]);
				if (q != null && !q.isEmpty()) {
					byte[] r = q.poll();
					int n = Math.min(r.length, Math.min(size, buf.length));
					System.arraycopy(r, 0, buf, 0, n);
					return n;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return AV_ER_TIMEOUT;
				}
				try {
					SimCameras.LOCK.wait(left);
				} catch (InterruptedException e) {
					return AV_ER_TIMEOUT;
				}
			}
		}
	}

	/** A video frame every ~66 ms after start video (255/511), else -20012. */
	public static int avRecvFrameData2(int avIndex, byte[] buf, int size, int[] actualSize, int[] expectedSize,
			byte[] frameInfo, int frameInfoSize, int[] actualInfoSize, int[] frameIdx) {
		SimCameras.Chan ch;
		int n;
		synchronized (SimCameras.LOCK) {
			ch = SimCameras.chans.get(avIndex);
			if (ch == null) {
				return AV_ER_INVALID_SID;
			}
			long now = System.currentTimeMillis();
			if (ch.videoDue < 0 || now < ch.videoDue) {
				return AV_ER_DATA_NOREADY;
			}
			ch.videoDue = Math.max(ch.videoDue + SimCameras.FRAME_MS, now - 200);
			n = ch.frameNo++;
		}
		byte[] f = SimCameras.frame(ch.cam, n);
		System.arraycopy(f, 0, buf, 0, f.length);
		SimCameras.frameInfo(frameInfo, frameInfoSize, 78, n % 10 == 0);
		actualSize[0] = f.length;
		expectedSize[0] = f.length;
		actualInfoSize[0] = 16;
		frameIdx[0] = n;
		return f.length;
	}

	private static int audioReady(SimCameras.Chan ch) {
		if (ch.audioStart < 0) {
			return 0;
		}
		long made = (System.currentTimeMillis() - ch.audioStart) / SimCameras.AUDIO_MS;
		ch.audioTaken = Math.max(ch.audioTaken, made - 50);
		return (int) (made - ch.audioTaken);
	}

	/** Number of audio frames waiting after start audio (768). */
	public static int avCheckAudioBuf(int avIndex) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			return ch == null ? AV_ER_INVALID_SID : audioReady(ch);
		}
	}

	/** One 40 ms G.711 mu-law frame (320 bytes), else -20012. */
	public static int avRecvAudioData(int avIndex, byte[] buf, int size, byte[] frameInfo, int frameInfoSize, int[] frameIdx) {
		long n;
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			if (ch == null) {
				return AV_ER_INVALID_SID;
			}
			if (audioReady(ch) <= 0) {
				return AV_ER_DATA_NOREADY;
			}
			n = ch.audioTaken++;
		}
		byte[] a = SimCameras.audio(n);
		int len = Math.min(a.length, Math.min(size, buf.length));
		System.arraycopy(a, 0, buf, 0, len);
		SimCameras.frameInfo(frameInfo, frameInfoSize, 138, true);
		frameIdx[0] = (int) n;
		return len;
	}

	public static void avClientCleanAudioBuf(int avIndex) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			if (ch != null && ch.audioStart >= 0) {
				ch.audioTaken += audioReady(ch);
			}
		}
	}

	public static int avClientCleanBuf(int avIndex) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			if (ch == null) {
				return AV_ER_INVALID_SID;
			}
			avClientCleanAudioBuf(avIndex);
			return 0;
		}
	}

	/** Talk audio to the camera: adds the bytes to its count (SimCameras.talkBytes) and keeps them (lastTalk). */
	public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
		synchronized (SimCameras.LOCK) {
			SimCameras.Chan ch = SimCameras.chans.get(avIndex);
			if (ch == null) {
				return AV_ER_INVALID_SID;
			}
			ch.cam.talkBytes += Math.min(size, data.length);
			ch.cam.lastTalk = java.util.Arrays.copyOf(data, Math.min(size, data.length));
			return 0;
		}
	}
}
