/*
 * Holds the camera only between onResume and onPause. It attaches the camera to the preview
 * surface once both exist, using hasSurface and a non-null camera, in whichever order they arrive.
 * onResume stores the preview size that onPreviewFrame needs to read each frame. Every frame is
 * decoded with one shared QRCodeReader, and the first success finishes with the text.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.kidproject.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描: decodes the camera's preview frames and returns the first QR text found in the
 * "result" extra with RESULT_OK.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback,
		SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private int width;
	private int height;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (camera == null) { // 没有后置摄像头
			finish();
			return;
		}
		// The size is read once per opened camera, and every frame is taken to have these
		// dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		camera.setPreviewCallback(this);
		if (hasSurface) {
			setPreviewDisplay();
		}
		// Preview may start before the surface exists; surfaceCreated then sets it once.
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Removing the callback before stopping and releasing keeps frames from reaching
			// onPreviewFrame after release; clearing the field tells surfaceCreated there is no
			// camera to attach.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("CaptureActivity", "setPreviewDisplay", e);
		}
	}

	/**
	 * Each frame is NV21, whose first width * height bytes are the luminance plane.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames can still arrive after finish() until onPause stops the preview, so a second
		// decode and a second result are skipped.
		if (isFinishing()) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width,
				height, 0, 0, width, height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 本帧没有二维码, 等下一帧
		} finally {
			// The reader is reset after every attempt, hit or miss, because the one instance is
			// reused for all frames.
			reader.reset();
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag cleared, the next onResume leaves attaching the display to surfaceCreated.
		hasSurface = false;
	}

}
