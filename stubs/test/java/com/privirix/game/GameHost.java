// Stand-in for what Android and the game's process do around the SDK, under Robolectric: it
// starts the game, adds a front and a back camera, starts the order server, opens the activity
// that an intent names, delivers its result, runs the main looper, and traps System.exit.
package com.privirix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

public class GameHost {

	/** Thrown in place of System.exit while trapExit runs. */
	public static class ExitTrapped extends SecurityException {
		public final int status;

		ExitTrapped(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	public static GameActivity startGame() throws IOException {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		OrderServer.start(ToolUtil.FindManifestData(PurchaseUtil.ORDER_URL_KEY));
		idle();
		return game;
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Creates and shows the activity that from last started for a result. */
	public static <T extends Activity> T openStarted(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Android would create this activity itself when startActivityForResult runs; under
		// Robolectric it exists only once this builds and shows it from the recorded intent.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the result that finished set back to the activity that started it. */
	public static void deliverResult(Activity to, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		// Android hands the result back on its own when the started activity finishes; here the
		// game gets nothing until this call.
		shadowOf(to).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** The arguments of an addition call, given as key, value, key, value... */
	public static Map<String, String> args(String... keyValues) {
		Map<String, String> args = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			args.put(keyValues[i], keyValues[i + 1]);
		}
		return args;
	}

	/** A w x h picture of one colour, compressed as the game would hand it over. */
	public static byte[] picture(int w, int h, int color, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for up to ten seconds of other threads' work. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Runs call; returns the status it called System.exit with, or null when it did not. */
	@SuppressWarnings("removal")
	public static Integer trapExit(Runnable call) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkPermission(Permission perm, Object context) {}

			@Override
			public void checkExit(int status) {
				// Where System.exit would end the JVM, this check throws instead, so trapExit
				// returns the status and the test goes on running.
				throw new ExitTrapped(status);
			}
		});
		try {
			call.run();
			return null;
		} catch (ExitTrapped e) {
			return e.status;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
