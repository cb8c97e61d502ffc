/*
 * Holds at most one Camera. onResume opens it and starts the preview on the child surface, and
 * onPause or doStopCamera releases it. takeSimplePicture shoots a still, restarts the preview and
 * passes the decoded Bitmap to the handler. Every method checks the camera field for null, so a
 * call made out of order does nothing instead of failing.
 */
package com.privirix.sdk.photofetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.commonsware.cwac.camera.PictureTransaction;
import com.privirix.sdk.QCLogger;

import java.io.IOException;

/**
 * A view over android.hardware.Camera with a CameraSurfaceView as its preview. It takes still
 * pictures only and hands each one, decoded, to its SavePictureHandler.
 */
public class QCCameraView extends FrameLayout implements CameraInterface {

	public interface SavePictureHandler {
		void saveImage(PictureTransaction xact, Bitmap image);
	}

	private final boolean useFrontFacingCamera;
	private final SavePictureHandler savePictureHandler;
	private final CameraSurfaceView surfaceView;
	/**
	 * Null whenever no camera is held. Only onResume sets it and only doStopCamera clears it.
	 */
	private Camera camera;

	public QCCameraView(Context context, boolean useFrontFacingCamera, SavePictureHandler savePictureHandler) {
		super(context);
		this.useFrontFacingCamera = useFrontFacingCamera;
		this.savePictureHandler = savePictureHandler;
		surfaceView = new CameraSurfaceView(context, null, this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isUseFrontFacingCamera() {
		return useFrontFacingCamera;
	}

	/** Opens the camera that faces the asked way (the first camera when none does). */
	public void onResume() {
		// A second onResume keeps the camera that is already open.
		if (camera != null) {
			return;
		}
		int facing = useFrontFacingCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// Starts at 0, so a device with no camera facing the requested way falls back to camera 0.
		// Among matches, the lowest id wins.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				cameraId = i;
				break;
			}
		}
		camera = Camera.open(cameraId);
		try {
			camera.setPreviewDisplay(surfaceView.getSurfaceHolder());
		} catch (IOException e) {
			QCLogger.i("No preview display: " + e);
		}
		// The preview starts even when setPreviewDisplay failed; that failure is only logged.
		camera.startPreview();
	}

	public void onPause() {
		doStopCamera();
	}

	public void restartPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	/** It records no video. */
	public boolean isRecording() {
		return false;
	}

	public void takeSimplePicture() {
		if (camera == null) {
			return;
		}
		final PictureTransaction xact = new PictureTransaction(useFrontFacingCamera);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera taken) {
				// The camera stops its preview after a picture is taken, so the preview is
				// restarted before the bytes are decoded.
				restartPreview();
				// Missing or undecodable data is dropped, and the handler is not called.
				Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (image != null) {
					savePictureHandler.saveImage(xact, image);
				}
			}
		});
	}

	/** Stops and releases the camera. */
	@Override
	public void doStopCamera() {
		if (camera != null) {
			camera.stopPreview();
			// Releasing and then clearing the field lets a later onResume open a fresh camera.
			camera.release();
			camera = null;
		}
	}
}
