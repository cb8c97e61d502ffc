/*
 * One callback, so CameraSurfaceView can release the camera without depending on QCCameraView.
 */
package com.privirix.sdk.photofetch;

/** What CameraSurfaceView calls when its surface goes away. */
public interface CameraInterface {
	void doStopCamera();
}
