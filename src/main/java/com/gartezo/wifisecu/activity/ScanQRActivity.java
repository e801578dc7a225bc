/*
 * Scans a QR code through the camera and returns its text to the caller. The camera opens once the
 * preview surface exists and is released when the surface goes away. Frames are requested one at a
 * time: each one is decoded over its whole area, a hit sets RESULT_OK with the extra "result" and
 * finishes, and a miss asks for the next frame. If the camera cannot be opened, the activity
 * finishes without setting a result.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gartezo.s3larkipc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes a QR code from the camera preview (NV21 frames) and returns its text as the extra
 * "result" with RESULT_OK.
 */
@SuppressWarnings("deprecation")
public class ScanQRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null from a successful open until surfaceDestroyed releases it.
	 */
	private Camera camera;
	/**
	 * One reader reused for every frame; it is reset after each attempt in the finally block.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qr_activity);
		((SurfaceView) findViewById(R.id.scan_qr_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// One-shot delivery means a new frame is not handed over until the current decode has
			// finished and re-armed the callback.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.i("iii", "open camera failed " + e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before the preview stops, so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Uses the first width*height bytes of the NV21 frame, which are the luminance plane; the
		// whole frame is scanned and not mirrored (the last argument is false).
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
			cam.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}
}
