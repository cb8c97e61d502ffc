// Stand-in for the game itself: the example that the README's start command runs under
// Robolectric. It prepares a mask, an alpha and a photo, calls each addition method by name and
// prints every event it gets.
package com.privirix.game;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.photofetch.CameraFetchActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	private static void call(String method, String... keyValues) {
		Map<String, String> args = GameHost.args(keyValues);
		System.out.println("> " + method + " " + args);
		AdditionManager.callAddition(method, args);
	}

	@Test
	public void play() throws Exception {
		final GameActivity game = GameHost.startGame();
		AdditionManager.PrepareData("mask", GameHost.picture(200, 200, 0xff3366cc, Bitmap.CompressFormat.PNG));
		AdditionManager.PrepareData("alpha", GameHost.picture(200, 200, 0x80ffffff, Bitmap.CompressFormat.PNG));
		AdditionManager.PrepareData("photo", GameHost.picture(120, 90, 0xffcc6633, Bitmap.CompressFormat.PNG));
		PictureCamera.setPicture(GameHost.picture(400, 300, 0xff33aa55, Bitmap.CompressFormat.JPEG));

		call("auth");
		GameHost.idle();
		call("recordEvent", "eventID", "login", "server", "1", "server_name", "Dawn", "role", "r42",
				"role_name", "Ayla", "grade", "5", "new_create", "1");
		call("recordEvent", "eventID", "levelUp", "grade", "6");

		call("purchase", "account", "acc-1", "role", "r42", "server", "1", "type", "1", "count", "60",
				"platform", "ht", "balance", "10", "vip_level", "2", "role_level", "6", "user_party", "Wolves");
		GameHost.idleUntil(() -> !game.events.isEmpty() && game.events.get(game.events.size() - 1).name.equals("purchase"));

		call("fetchPhoto", "query_id", "q1", "mask", "mask", "alpha", "alpha");
		GameHost.idle();
		CameraFetchActivity camera = GameHost.openStarted(game, CameraFetchActivity.class);
		System.out.println("> camera key");
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		GameHost.deliverResult(game, camera);

		call("savePhoto", "query_id", "q2", "photo", "photo");
		call("cancelAuth");
		GameHost.idle();

		Integer status = GameHost.trapExit(() -> call("requestQuitGame"));
		System.out.println("game finishing: " + game.isFinishing() + ", process exit status: " + status);
	}
}
