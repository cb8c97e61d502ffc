/*
 * Robolectric tests that drive HTChannel directly, with no HTGameProxy in between. setUp gives the
 * channel SDK settings and listeners that log every login and pay callback into one list. Each
 * test calls onCreate and then login or pay, runs the main looper with GameHost.idle so that
 * answers the SDK posted can arrive, and checks the list, dialogs, toasts, activity state and
 * channel fields.
 */
package com.zaltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privirix.game.GameActivity;
import com.privirix.game.GameHost;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.model.HTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HTChannelTest {
	private GameActivity game;
	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh channel and an
	 * empty results list.
	 */
	private final HTChannel channel = new HTChannel();
	/**
	 * Successes and errors go into this one list in the order they arrive, so a test reads the
	 * first answer at index 0 and casts it to the type it expects.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		game = GameHost.startGame();
		channel.mSDKInfo = new HTSDKInfo("550123", "20871|1562");
		channel.mLoginListener = new HTLoginListener() {
			@Override
			public void onHTLoginCompleted(HTUser user, Map<String, String> extra) {
				results.add(user);
			}

			@Override
			public void onHTLoginFailed(HTError error) {
				results.add(error);
			}
		};
		channel.mPayListener = new HTPayListener() {
			@Override
			public void onHTPayCompleted(HTPayResult result) {
				results.add(result);
			}

			@Override
			public void onHTPayFailed(HTError error) {
				results.add(error);
			}
		};
	}

	@Test
	public void aLoginAskedBeforeInitResumesAfterIt() {
		channel.onCreate(game);
		// doLogin runs before init has answered, because the SDK stub's initSDK posts its answer
		// to the main looper; the login has to wait for that answer and must not fail at once.
		channel.doLogin(null);
		assertTrue(results.isEmpty());
		GameHost.idle();
		// The user arrives only after idle lets the posted init answer run; "uca" is the platform
		// id the signed-in user carries from this channel.
		assertEquals("uca", ((HTUser) results.get(0)).platformId);
	}

	@Test
	public void initFailureShowsADialogThatRetriesAndExits() {
		// App id 0 is set before onCreate so that init fails; the UC stub answers -100 when the
		// game id is not positive.
		channel.mSDKInfo.appId = "0";
		channel.onCreate(game);
		GameHost.idle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Retry runs init again with the same bad id, so it fails again and shows a new dialog,
		// not the first one.
		assertTrue(again != failed && again.isShowing());

		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameHost.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aFailedOrderNumberClearsTheCustomOrderFields() throws Exception {
		channel.onCreate(game);
		GameHost.idle();
		// The test is in the channel's package, so it can set protected fields. It puts a user in
		// place instead of logging in and seeds stale custom order fields, so the assertions can
		// show that the failure clears all three.
		channel.mUser = new HTUser("token", "", "uca", "sid");
		channel.mCustomOrderNumber = "old";
		channel.mCustomServerId = "3";
		channel.mCustomOrderData = new JSONObject();
		channel.doPay(new HTPayInfo(6, 10, 1, 1, "coin", "coin_60", "3", "60 coins", null, "", "p1", "{}"));
		GameHost.idle();
		assertNull(channel.mCustomOrderNumber);
		assertNull(channel.mCustomServerId);
		assertNull(channel.mCustomOrderData);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals("pay failed", ((HTError) results.get(0)).message);
	}
}
