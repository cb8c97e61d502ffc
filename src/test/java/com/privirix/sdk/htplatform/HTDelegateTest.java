/*
 * Runs the additions through AdditionManager in a GameActivity started fresh for each test,
 * checking the game's events and the state left on UCGameSDK.defaultSDK(). call sends one method
 * through callAddition and waits until the game has received a new event, then returns the first
 * new one or null. buy wraps the fixed purchase arguments, and charges picks from the captured log
 * the lines that begin with " price:". The tests cover sign-in, a failed or closed login,
 * sign-out, game data, pre-purchase and charge, and quitting.
 */
package com.privirix.sdk.htplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privirix.game.GameActivity;
import com.privirix.game.GameHost;
import com.privirix.game.OrderServer;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCErrorCode;
import com.zaltevel.api.HTGameProxy;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.model.HTGameInfo;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.GameParamInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HTDelegateTest {
	/**
	 * Events carry QCErrorCode ordinals, so codes are compared as ints.
	 */
	private static final int SUCCESS = QCErrorCode.SUCCESS.ordinal();
	private GameActivity game;
	/**
	 * The default SDK instance is shared across tests, so any setting a test changes must be set
	 * back in a finally.
	 */
	private final UCGameSDK uc = UCGameSDK.defaultSDK();

	@Before
	public void startGame() throws Exception {
		game = GameHost.startGame();
	}

	private GameActivity.Event call(String method, String... keyValues) throws InterruptedException {
		// Counting the events before the call lets the helper return the first new event even when
		// several arrive. It returns null when no new event came.
		final int before = game.events.size();
		AdditionManager.callAddition(method, GameHost.args(keyValues));
		GameHost.idleUntil(() -> game.events.size() > before);
		GameHost.idle();
		return game.events.size() > before ? game.events.get(before) : null;
	}

	private GameActivity.Event buy(String account, String type) throws InterruptedException {
		// Only account and type vary. Type 1 with count 60 is the entry whose charge line shows
		// sku coin_60.
		return call("purchase", "account", account, "role", "r1", "server", "3", "type", type, "count", "60",
				"platform", "ht", "role_level", "5");
	}

	/** The lines that HTDelegate.charge logs. */
	private static List<String> charges() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCSDK")) {
			// Only messages beginning with " price:" count, so other QCSDK lines don't shift the
			// list's indexes.
			if (item.msg.startsWith(" price:")) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	/**
	 * Checks what onCreate left in HTDataCenter's game info before any call is made.
	 */
	@Test
	public void onCreateSetsHtUpFromTheManifest() {
		HTGameInfo info = HTDataCenter.getInstance().mGameInfo;
		assertEquals("Privirix Demo", info.gameName);
		assertEquals("pvdemo", info.shortName);
		assertEquals(HTGameInfo.HTDirection.Portrait, info.direction);
		assertTrue(HTGameProxy.onStartGame());
	}

	@Test
	public void authSignsInAndASecondAuthReplaysTheUser() throws Exception {
		GameActivity.Event first = call("auth");
		assertEquals(SUCCESS, first.code);
		assertEquals("uca", first.data.get("channel"));
		assertEquals(uc.getSid(), first.data.get("channel_userid"));
		assertEquals("1.0.0", first.data.get("version"));
		assertEquals("1", first.data.get("versionCode"));
		assertEquals("ht", first.data.get("3rdplatform"));
		// Seven entries in all: the five checked above plus two more this test doesn't pin down.
		assertEquals(7, first.data.size());
		assertSame(game, uc.floatButtonActivity);

		// A second auth returns identical data, so the signed-in user is replayed instead of a new
		// login.
		assertEquals(first.data, call("auth").data);
	}

	@Test
	public void aFailedLoginIsCancelled() throws Exception {
		// Re-initialising the SDK with an empty GameParamInfo makes the next login fail, and the
		// game must see CanelOperation, ordinal 2.
		GameParamInfo noGame = new GameParamInfo();
		uc.initSDK(game, null, false, noGame, new UCCallbackListener<String>() {
			@Override
			public void callback(int code, String msg) {}
		});
		GameHost.idle();
		assertEquals(QCErrorCode.CanelOperation.ordinal(), call("auth").code);
	}

	@Test
	public void cancelAuthSignsOutAndUcsNoticeSignsInAgain() throws Exception {
		String firstUser = call("auth").data.get("channel_userid");
		assertEquals("cancelauth", call("cancelAuth").name);
		// Index 2: event 0 is the first auth, event 1 is the cancelauth, and event 2 is the
		// sign-in that follows the sign-out.
		GameActivity.Event again = game.events.get(2);
		assertEquals("auth", again.name);
		assertNotEquals(firstUser, again.data.get("channel_userid"));
	}

	@Test
	public void aClosedLoginAfterSignOutIsCancelledAndTheOldUserIsNotReplayed() throws Exception {
		String firstUser = call("auth").data.get("channel_userid");
		// The login is closed only while cancelAuth runs. The finally restores it so later calls
		// and tests see a normal SDK.
		uc.setLoginClosed(true);
		try {
			call("cancelAuth");
		} finally {
			uc.setLoginClosed(false);
		}
		// The re-login after sign-out was closed, so event 2 is a cancel, and the next auth must
		// bring a different user.
		assertEquals(QCErrorCode.CanelOperation.ordinal(), game.events.get(2).code);
		assertNotEquals(firstUser, call("auth").data.get("channel_userid"));
	}

	@Test
	public void gameDataReachesTheChannel() throws Exception {
		call("auth");
		// A login eventID fills the loginGameRole extend data. role_name, grade, server and
		// server_name become roleName, roleLevel, zoneId and zoneName.
		AdditionManager.callAddition("recordEvent", GameHost.args("eventID", "login", "server", "3", "server_name", "Dawn",
				"role", "r1", "role_name", "Ayla", "grade", "5", "new_create", "1"));
		assertEquals("loginGameRole", uc.extendDataType);
		assertEquals("Ayla", uc.extendData.getString("roleName"));
		assertEquals("5", uc.extendData.getString("roleLevel"));
		assertEquals("3", uc.extendData.getString("zoneId"));
		assertEquals("Dawn", uc.extendData.getString("zoneName"));

		AdditionManager.callAddition("recordEvent", GameHost.args("eventID", "levelUp", "grade", "7"));
		// The non-numeric grade is ignored: the payment made next still carries grade 7 from the
		// last valid levelUp.
		AdditionManager.callAddition("recordEvent", GameHost.args("eventID", "levelUp", "grade", "eight"));
		buy("acc", "1");
		assertEquals("7", uc.lastPayment.getGrade());
	}

	@Test
	public void aPurchaseIsPreOrderedAndChargedUnpaidUnlessUcPays() throws Exception {
		call("auth");
		ShadowLog.clear();
		// Without pay allowed the game gets SYSTEM_ERROR, but one charge line is still logged. The
		// regex pins its price, rate, sku, server, a numeric preOrder and a custom JSON block.
		assertEquals(QCErrorCode.SYSTEM_ERROR.ordinal(), buy("acc", "1").code);
		String charge = charges().get(0);
		assertTrue(charge, charge.matches(".*price:6, mPurchaseRate:10,.*sku:coin_60,server:3,.*preOrder:\\d+,custom:\\{.*"));
		assertTrue(charge, charge.contains("\"coin_image_name\":\"coin_small\""));
		// The amount paid matches the catalog price of 6.
		assertEquals(6f, uc.lastPayment.getAmount(), 0f);

		uc.setPayAllowed(true);
		try {
			assertEquals(SUCCESS, buy("acc", "1").code);
			// With HT debug on, the charged amount becomes 1, as the assertion below checks.
			HTGameProxy.setDebugEnable(true);
			buy("acc", "1");
			assertEquals(1f, uc.lastPayment.getAmount(), 0f);
		} finally {
			uc.setPayAllowed(false);
			HTGameProxy.setDebugEnable(false);
		}
	}

	@Test
	public void unknownItemsAndFailedPrePurchasesChargeNothing() throws Exception {
		call("auth");
		ShadowLog.clear();
		// Type 9 has no catalog entry, so no event reaches the game and the count stays at 1, the
		// event from auth.
		AdditionManager.callAddition("purchase", GameHost.args("account", "acc", "type", "9", "count", "60"));
		GameHost.idle();
		assertEquals(1, game.events.size());
		// An empty account makes the order server refuse, and its own code OrderServer.REFUSED
		// reaches the game unchanged.
		assertEquals(OrderServer.REFUSED, buy("", "1").code);
		// With the server stopped the pre-purchase can't connect, which PurchaseUtil reports as
		// SYSTEM_ERROR. Neither failure may log a charge.
		OrderServer.stop();
		assertEquals(QCErrorCode.SYSTEM_ERROR.ordinal(), buy("acc", "1").code);
		assertTrue(charges().isEmpty());
	}

	@Test
	public void requestQuitGameFinishesTheActivityAndEndsTheProcess() {
		// GameHost.trapExit runs the call and gives back the exit status it caught. Status 0 and a
		// finishing activity are both required.
		Integer status = GameHost.trapExit(() -> AdditionManager.callAddition("requestQuitGame", GameHost.args()));
		assertEquals(Integer.valueOf(0), status);
		assertTrue(game.isFinishing());
	}
}
