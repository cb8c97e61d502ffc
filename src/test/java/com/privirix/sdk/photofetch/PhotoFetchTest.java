/*
 * Exercises the fetchPhoto and savePhoto additions and CameraFetchActivity under Robolectric. Each
 * test starts the game and gives PictureCamera a 400 by 300 JPEG to return. fetchPhoto prepares a
 * 200 by 200 mask and alpha picture, calls the addition with query_id q1 and opens the started
 * activity. The find helpers walk the view tree to reach buttons by the drawable resource they
 * show, and touch sends single motion events. result checks that the activity is finishing,
 * delivers its result to the game and returns the newest event.
 */
package com.privirix.sdk.photofetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privirix.game.GameActivity;
import com.privirix.game.GameHost;
import com.privirix.game.PictureCamera;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCErrorCode;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PhotoFetchTest {
	private GameActivity game;

	@Before
	public void startGame() throws Exception {
		game = GameHost.startGame();
		// Every shot the camera takes in these tests returns this 400 by 300 single-colour JPEG.
		PictureCamera.setPicture(GameHost.picture(400, 300, 0xff33aa55, Bitmap.CompressFormat.JPEG));
	}

	private CameraFetchActivity fetchPhoto() {
		// Both ids must be prepared before the call, because the addition looks them up under the
		// names given as mask and alpha.
		AdditionManager.PrepareData("mask", GameHost.picture(200, 200, 0xff3366cc, Bitmap.CompressFormat.PNG));
		AdditionManager.PrepareData("alpha", GameHost.picture(200, 200, 0x80ffffff, Bitmap.CompressFormat.PNG));
		AdditionManager.callAddition("fetchPhoto", GameHost.args("query_id", "q1", "mask", "mask", "alpha", "alpha"));
		GameHost.idle();
		return GameHost.openStarted(game, CameraFetchActivity.class);
	}

	/** The first view under view that matches. */
	private static View find(View view, Predicate<View> match) {
		// Depth-first, parent before children, so the outermost matching view wins.
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view that shows the drawable resId, as its image or its background. */
	private static View find(Activity activity, final int resId) {
		// A view matches when its ImageView drawable or its background was created from resId. &&
		// binds tighter than ||, so the background test stands as its own alternative.
		return find(activity.getWindow().getDecorView(), view -> view instanceof ImageView
				&& ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId
				|| view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == resId);
	}
	private static void touch(View view, int action) {
		// One event at point (1, 1) with zero timestamps. DOWN and UP are sent separately to press
		// and release.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private GameActivity.Event result(CameraFetchActivity camera) {
		assertTrue(camera.isFinishing());
		// The activity must already be finishing. Its result then goes to the game, which records
		// it as the newest event.
		GameHost.deliverResult(game, camera);
		return game.events.get(game.events.size() - 1);
	}

	private static void assertColor(int expected, int actual) {
		// Each channel may differ by 3 to absorb JPEG rounding; alpha is not compared.
		assertEquals(Color.red(expected), Color.red(actual), 3);
		assertEquals(Color.green(expected), Color.green(actual), 3);
		assertEquals(Color.blue(expected), Color.blue(actual), 3);
	}

	@Test
	public void theShutterSavesThePictureWithItsOffsets() {
		CameraFetchActivity camera = fetchPhoto();
		find(camera, camera.ResID_CameraShutter).performClick();
		GameActivity.Event event = result(camera);
		assertEquals(QCErrorCode.SUCCESS.ordinal(), event.code);
		assertEquals("q1", event.data.get("query_id"));
		// A shutter shot gives zero offsets and a scale of 200f / 300f, the mask's 200 over the
		// picture's height of 300.
		assertEquals("0.0", event.data.get("off_x"));
		assertEquals("0.0", event.data.get("off_y"));
		assertEquals(String.valueOf(200f / 300f), event.data.get("off_scale"));
		String path = Uri.parse(event.data.get("pic_path")).getPath();
		// The picture is written as a PNG under the external cache directory and keeps its full
		// width of 400.
		assertTrue(path.startsWith(camera.getExternalCacheDir().getPath()) && path.endsWith(".png"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(400, saved.getWidth());
		// The centre pixel (200, 150) must still carry the camera's colour.
		assertColor(0xff33aa55, saved.getPixel(200, 150));
	}

	@Test
	public void anAlbumPickGivesItsPathWithoutOffsets() {
		CameraFetchActivity camera = fetchPhoto();
		find(camera, camera.ResID_CameraPic).performClick();
		// The album button starts an ACTION_PICK. The test answers it with a 30 by 20 image
		// inserted into the media store.
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		String url = MediaStore.Images.Media.insertImage(camera.getContentResolver(), picture, "", "");
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(url)));

		GameActivity.Event event = result(camera);
		assertEquals(QCErrorCode.SUCCESS.ordinal(), event.code);
		// An album pick carries no offsets, and the returned file keeps the picked width of 30.
		assertNull(event.data.get("off_x"));
		assertEquals(30, BitmapFactory.decodeFile(Uri.parse(event.data.get("pic_path")).getPath()).getWidth());
	}

	@Test
	public void theCancelButtonAndTheBackKeyCancel() {
		CameraFetchActivity camera = fetchPhoto();
		View cancel = find(camera, camera.ResID_No);
		// The cancel button responds to a DOWN then UP touch rather than a click. Both it and the
		// back key must answer CanelOperation with the query id.
		touch(cancel, MotionEvent.ACTION_DOWN);
		touch(cancel, MotionEvent.ACTION_UP);
		GameActivity.Event event = result(camera);
		assertEquals(QCErrorCode.CanelOperation.ordinal(), event.code);
		assertEquals("q1", event.data.get("query_id"));

		camera = fetchPhoto();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(QCErrorCode.CanelOperation.ordinal(), result(camera).code);
	}

	@Test
	public void theSwitchButtonTogglesFrontAndBack() {
		CameraFetchActivity camera = fetchPhoto();
		// The camera opened first is id 1, and each switch click alternates between 0 and 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		View switchButton = find(camera, camera.ResID_CameraSwitch);
		switchButton.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		switchButton.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void theSampleButtonShowsTheMaskWhileHeld() {
		CameraFetchActivity camera = fetchPhoto();
		View root = ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		// The fourth child of the content root is the sample view. It is GONE except while the
		// DemoBG button is held down.
		View sample = ((ViewGroup) root).getChildAt(3);
		View button = find(camera, camera.ResID_DemoBG);
		assertEquals(View.GONE, sample.getVisibility());
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, sample.getVisibility());
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, sample.getVisibility());
	}

	@Test
	public void savePhotoPutsThePhotoInTheMediaStore() {
		// savePhoto's event is read right after callAddition without idling, so it must arrive
		// synchronously.
		AdditionManager.PrepareData("photo", GameHost.picture(120, 90, 0xffcc6633, Bitmap.CompressFormat.PNG));
		AdditionManager.callAddition("savePhoto", GameHost.args("query_id", "q2", "photo", "photo"));
		GameActivity.Event event = game.events.get(0);
		assertEquals(QCErrorCode.SUCCESS.ordinal(), event.code);
		assertEquals("q2", event.data.get("query_id"));
		// The returned path holds the 120 by 90 photo, and its centre pixel (60, 45) keeps the
		// colour.
		Bitmap saved = BitmapFactory.decodeFile(Uri.parse(event.data.get("path")).getPath());
		assertEquals(120, saved.getWidth());
		assertColor(0xffcc6633, saved.getPixel(60, 45));
	}

	@Test
	public void theSurfaceGoingAwayStopsTheCamera() {
		CameraFetchActivity camera = fetchPhoto();
		CameraSurfaceView surface = (CameraSurfaceView) find(camera.getWindow().getDecorView(),
				view -> view instanceof CameraSurfaceView);
		// Destroying the surface stops the camera, so the shutter click afterwards does nothing
		// and the activity stays open.
		surface.surfaceDestroyed(surface.getSurfaceHolder());
		find(camera, camera.ResID_CameraShutter).performClick();
		assertFalse(camera.isFinishing());
	}

	@Test
	public void theMaskIsTintedBlendedAndCutByAlpha() {
		// The expected value pins AlphaBlend's arithmetic for this one pair of colours.
		int blended = CameraFetchActivity.AlphaBlend(0xffc8c8c8, 0x5fffffff);
		assertEquals(0xffdcdcdc, blended);

		// src is 2 by 2, alpha is 2 by 1, and bak is 2 by 4 with its second row filled with
		// 0xffc8c8c8. The four-argument MakeAlphaBitmap must turn (0, 0) opaque, leave (1, 0)
		// transparent where alpha is transparent, and leave (1, 1) as src has it.
		Bitmap src = Bitmap.createBitmap(new int[] { 0x800000ff, 0xff0000ff, 0xff00ff00, 0xff00ff00 }, 2, 2, Bitmap.Config.ARGB_8888);
		Bitmap alpha = Bitmap.createBitmap(new int[] { 0xffffffff, 0x00ffffff }, 2, 1, Bitmap.Config.ARGB_8888);
		int[] bakColors = new int[8];
		bakColors[2] = bakColors[3] = 0xffc8c8c8;
		Bitmap bak = Bitmap.createBitmap(bakColors, 2, 4, Bitmap.Config.ARGB_8888);
		Bitmap mask = CameraFetchActivity.MakeAlphaBitmap(src, alpha, bak, 0x5fffffff);
		assertEquals(0xff6d6ded, mask.getPixel(0, 0));
		assertEquals(0, Color.alpha(mask.getPixel(1, 0)));
		assertEquals(0xff00ff00, mask.getPixel(1, 1));

		// The Rect overload with (0, 1, 5, 5) must keep (1, 0) as 0xff0000ff and make (0, 1)
		// transparent.
		Bitmap cut = CameraFetchActivity.MakeAlphaBitmap(src, new Rect(0, 1, 5, 5));
		assertEquals(0xff0000ff, cut.getPixel(1, 0));
		assertEquals(0, Color.alpha(cut.getPixel(0, 1)));
	}
}
