// Stand-in for the camera device under Robolectric: a shadow of android.hardware.Camera whose
// takePicture hands the JPEG callback the picture that its caller set.
package com.privirix.game;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
	private static byte[] picture;

	@RealObject
	private Camera camera;

	/** The JPEG bytes that the next pictures give. */
	public static void setPicture(byte[] jpeg) {
		picture = jpeg;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			// Gives the bytes that setPicture last stored, where a real Camera gives the image it
			// captured.
			jpeg.onPictureTaken(picture, camera);
		}
	}
}
