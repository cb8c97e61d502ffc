/*
 * Provides a transparent SurfaceView and tracks its surface lifecycle, stopping the camera through
 * the given CameraInterface when the surface is destroyed; surface creation and size changes are
 * only logged.
 */
package com.privirix.sdk.photofetch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements
										   SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";

	Context 			 mContext;
	SurfaceHolder 		 mSurfaceHolder;
	CameraInterface mCameraInterface;

	public CameraSurfaceView(Context context,
						 	 AttributeSet attrs,
						 	 CameraInterface cameraInterface) {
		super(context, attrs);

		mContext 		= context;
		mCameraInterface = cameraInterface;

		// 初始化surfaceHolder
		mSurfaceHolder = getHolder();
		// A transparent format lets the views behind the surface show wherever nothing is drawn.
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,
							   int format,
							   int width,
							   int height) {
		Log.i(TAG, "surfaceChanged...");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");

		// The interface may be null, in which case destruction is only logged.
		if ( mCameraInterface != null ) {
			mCameraInterface.doStopCamera();
		}
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
}
