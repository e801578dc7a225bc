/*
 * Keeps the live-view files in folders named "photo", "vbitmap", "video" and "cache" under the
 * app's external files directory, or its internal one when that is unavailable. Snapshot and
 * recording names are the camera name plus a millisecond timestamp. saveSnapDir("vbitmap")
 * remembers the thumbnail's name so the next getRecordFile reuses it. Frame writing then depends
 * on the shared Constants fields recordFile, isRecord, startTime and frameTime. Lists come back in
 * reverse name order.
 */
package com.gartezo.wifisecu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.gartezo.wifisecu.activity.CameraVideoView;
import com.gartezo.wifisecu.activity.Gartezo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera client start, and the files of the live view: snapshots ("photo"), recordings with their
 * thumbnails ("vbitmap"), and each camera's last picture for the list row.
 */
public class VideoUtil {
	/**
	 * Extension of recording files; deleteVideoCache depends on it being five characters after the
	 * dot.
	 */
	private static final String VIDEO_EXT = ".video";
	/** Base name shared by the thumbnail saved at record start and the recording file. */
	private static String recordName;

	/**
	 * Checks the session, starts the client and keeps the channel on the stored camera.
	 * Returns the channel, negative on failure.
	 */
	public static int initCameraClient(Camera camera) {
		// Returns -1 when the session check fails. When the client start fails, it returns the
		// camera's channel if that is already negative and -1 otherwise, so any failure gives a
		// negative result.
		if (!IOTC_Method.getInstance().CheckSessionAlive(camera)) {
			return -1;
		}
		if (!AV_Method.getTnstance().initClientStart(camera)) {
			return camera.getAvChannel() < 0 ? camera.getAvChannel() : -1;
		}
		UserInfoUtil.saveCamera(Gartezo.getInstance(), camera);
		return camera.getAvChannel();
	}

	/**
	 * 3725 seconds gives "01:02:05"; hours do not wrap, so 90000 gives "25:00:00".
	 */
	public static String getTimeText(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Creates the folder on demand; mkdirs does nothing when it already exists.
	 */
	private static File getDir(String kind) {
		File base = Gartezo.getInstance().getExternalFilesDir(null);
		if (base == null) {
			base = Gartezo.getInstance().getFilesDir();
		}
		File dir = new File(base, kind);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Seventeen digits, largest unit first, so names of one camera sort in time order.
	 */
	private static String timeName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * JPEG at quality 90; a write error is printed and may leave a partial file behind.
	 */
	private static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a missing file or a read error; decodeStream also gives null for data it
	 * cannot decode.
	 */
	private static Bitmap loadBitmap(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sorts ascending and walks backwards, so the list is in reverse name order and keeps only
	 * names ending in ext.
	 */
	private static List<String> listNames(String kind, String ext) {
		List<String> list = new ArrayList<String>();
		String[] names = getDir(kind).list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = names.length - 1; i >= 0; i--) {
				if (names[i].endsWith(ext)) {
					list.add(names[i]);
				}
			}
		}
		return list;
	}

	/**
	 * kind "photo": a snapshot; kind "vbitmap": the thumbnail of the recording about to start.
	 */
	public static void saveSnapDir(Bitmap bitmap, String kind, String name) {
		// recordName is set even when bitmap is null, so the recording still gets the name the
		// thumbnail would have had.
		String fileName = name + "_" + timeName();
		if ("vbitmap".equals(kind)) {
			recordName = fileName;
		}
		if (bitmap != null) {
			saveBitmap(bitmap, new File(getDir(kind), fileName + ".jpg"));
		}
	}

	/**
	 * Opens a new recording: int duration (seconds) at 0, then per frame
	 * [int length][frame bytes][long ms since the first frame].
	 */
	public static RandomAccessFile getRecordFile(String name) throws IOException {
		// The remembered name is used once and then cleared, so a later recording with no
		// thumbnail gets its own timestamp.
		String fileName = recordName != null ? recordName : name + "_" + timeName();
		recordName = null;
		RandomAccessFile file = new RandomAccessFile(new File(getDir("video"), fileName + VIDEO_EXT), "rw");
		// Truncating before writing means a file of the same name starts empty; the leading int is
		// four bytes reserved for the duration.
		file.setLength(0);
		file.writeInt(0);
		return file;
	}

	/**
	 * Writes nothing unless a recording file is open and recording is on. startTime 0 marks the
	 * first frame, whose offset is 0. Each record is length+12 bytes, so a 1000-byte frame adds
	 * 1012 bytes.
	 */
	public static void saveRecordFile(byte[] data, int length, byte[] frameInfo, Handler handler) {
		RandomAccessFile file = Constants.recordFile;
		if (file == null || !Constants.isRecord) {
			return;
		}
		long now = System.currentTimeMillis();
		if (Constants.startTime == 0) {
			Constants.startTime = now;
		}
		Constants.frameTime = now;
		try {
			// one write a frame, in RandomAccessFile's big-endian order
			file.write(ByteBuffer.allocate(length + 12).putInt(length).put(data, 0, length)
					.putLong(now - Constants.startTime).array());
		} catch (IOException e) {
			Log.i("iii", "saveRecordFile: " + e);
		}
		// Checked again after the write, so no progress message is sent once recording has
		// stopped.
		if (Constants.isRecord) {
			handler.sendMessage(handler.obtainMessage(CameraVideoView.UPDATE_RECORD, now));
		}
	}

	/**
	 * Opens a recording read-only by its file name in the "video" folder.
	 */
	public static RandomAccessFile getRandomAccessFile(String fileName) throws IOException {
		return new RandomAccessFile(new File(getDir("video"), fileName), "r");
	}

	public static List<String> getVideoFileList() {
		return listNames("video", VIDEO_EXT);
	}

	public static Bitmap getVideoCache(String bitmapName) {
		return loadBitmap(new File(getDir("vbitmap"), bitmapName));
	}

	public static void deleteVideo(String videoName) {
		new File(getDir("video"), videoName).delete();
	}

	public static void deleteVideoCache(String videoName) {
		// The last five characters are cut off and "jpg" is added, so "cam_x.video" becomes
		// "cam_x.jpg", the thumbnail saved under the same base name.
		new File(getDir("vbitmap"), videoName.substring(0, videoName.length() - 5) + "jpg").delete();
	}

	public static List<String> getSnapFileList() {
		return listNames("photo", ".jpg");
	}

	public static Bitmap getSnapBitmap(String name) {
		return loadBitmap(new File(getDir("photo"), name));
	}

	public static void deletePhoto(String name) {
		new File(getDir("photo"), name).delete();
	}

	/**
	 * One picture per camera uid; each save replaces the last.
	 */
	public static void saveCameraCache(String uid, Bitmap bitmap) {
		saveBitmap(bitmap, new File(getDir("cache"), uid + ".jpg"));
	}

	public static Bitmap getCameraCache(String uid) {
		return loadBitmap(new File(getDir("cache"), uid + ".jpg"));
	}
}
