/*
 * Drives a GameActivity under Robolectric through its lifecycle to check the manifest additions
 * end to end. Setup must make that activity ToolUtil.currentActivity, and auth must reach an
 * addition and produce an event. fetchPhoto must start CameraFetchActivity and use up its prepared
 * bytes, and an unknown method name must return false. Destroying the activity must clear the
 * activity recorded for UCGameSDK's float button.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.privirix.game.GameActivity;
import com.privirix.game.GameHost;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.photofetch.CameraFetchActivity;

import cn.uc.gamesdk.UCGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdditionManagerTest {

	@Test
	public void manifestAdditionsGetTheLifecycleAndAreReachedByName() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		// Each step is followed by GameHost.idle before its effects are asserted.
		GameHost.idle();
		assertSame(game, ToolUtil.currentActivity);

		assertTrue(AdditionManager.callAddition("auth", GameHost.args()));
		GameHost.idle();
		assertEquals("auth", game.events.get(0).name);
		assertSame(game, UCGameSDK.defaultSDK().floatButtonActivity);

		AdditionManager.PrepareData("m", GameHost.picture(4, 4, 0xff000000, android.graphics.Bitmap.CompressFormat.PNG));
		assertTrue(AdditionManager.callAddition("fetchPhoto", GameHost.args("mask", "m", "alpha", "m")));
		GameHost.idle();
		assertEquals(CameraFetchActivity.class.getName(),
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The prepared bytes are gone after fetchPhoto, so each id serves one call.
		assertNull(AdditionManager.GetPrepareData("m"));
		assertFalse(AdditionManager.callAddition("noSuchMethod", GameHost.args()));

		controller.pause().stop().destroy();
		GameHost.idle();
		assertNull(UCGameSDK.defaultSDK().floatButtonActivity);
	}
}
