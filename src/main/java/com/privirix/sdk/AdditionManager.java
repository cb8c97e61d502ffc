/*
 * Keeps one static list of additions and relays the game activity's lifecycle to it. onCreate must
 * run first: it stores the activity in ToolUtil.currentActivity, which the manifest lookup and
 * every later helper read, then builds the additions by reflection and calls their onCreate. The
 * other lifecycle calls walk the same list in the same order. callAddition finds a method by name
 * and hands it the game's string map, and additions report back through handleEvent to the single
 * EventListener. The prepareData map carries byte blobs from the game to an addition between
 * calls.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privirix.sdk.Toolkit.ToolUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry point. The game's activity hands its lifecycle here; onCreate creates the
 * additions that the manifest meta-data QC_ADDITIONS lists (class names, comma separated) and every
 * lifecycle call goes on to each of them. The game reaches an addition's public
 * method(Map&lt;String, String&gt;) by name through callAddition, and the additions' results come
 * back to the game's EventListener.
 */
public class AdditionManager {
	public static final String ADDITIONS_KEY = "QC_ADDITIONS";

	/** Takes the events that the additions hand to the game. */
	public interface EventListener {
		void onEvent(String name, int code, Map<String, String> data);
	}

	/**
	 * Static, so one list serves the whole process. Its order is the manifest order, which fixes
	 * the order of every relayed call and decides which addition callAddition picks first.
	 */
	private static final List<QCAddition> additions = new ArrayList<QCAddition>();
	/**
	 * Keyed by the game's ids. Putting an id twice keeps only the latest bytes, and entries stay
	 * until they are removed.
	 */
	private static final Map<String, byte[]> prepareData = new HashMap<String, byte[]>();
	/**
	 * Null until setEventListener runs; until then handleEvent only logs.
	 */
	private static EventListener eventListener;

	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		ToolUtil.currentActivity = activity;
		// Clearing first means a second onCreate rebuilds the list instead of adding every
		// addition twice.
		additions.clear();
		String names = ToolUtil.FindManifestData(ADDITIONS_KEY);
		if (names != null) {
			// Each name is trimmed, so "a.B, c.D" works. A class that can't be found or built is
			// logged and skipped, so one bad name doesn't stop the others.
			for (String name : names.split(",")) {
				try {
					additions.add((QCAddition) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					QCLogger.i("No addition " + name + ": " + e);
				}
			}
		}
		// The additions' onCreate runs only after the whole list is built.
		for (QCAddition addition : additions) {
			addition.onCreate(savedInstanceState);
		}
	}

	public static void onStart() {
		for (QCAddition addition : additions) addition.onStart();
	}

	public static void onRestart() {
		for (QCAddition addition : additions) addition.onRestart();
	}

	public static void onResume() {
		for (QCAddition addition : additions) addition.onResume();
	}

	public static void onPause() {
		for (QCAddition addition : additions) addition.onPause();
	}

	public static void onStop() {
		for (QCAddition addition : additions) addition.onStop();
	}

	public static void onDestroy() {
		for (QCAddition addition : additions) addition.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (QCAddition addition : additions) addition.onActivityResult(requestCode, resultCode, data);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		for (QCAddition addition : additions) addition.onConfigurationChanged(newConfig);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		for (QCAddition addition : additions) addition.onWindowFocusChanged(hasFocus);
	}

	public static void onNewIntent(Intent intent) {
		for (QCAddition addition : additions) addition.onNewIntent(intent);
	}

	/**
	 * Invokes the public method(Map&lt;String, String&gt;) of that name on the first addition that
	 * has it. Returns false when no addition has it.
	 */
	public static boolean callAddition(String method, Map<String, String> args) {
		// The first addition in manifest order that has a public method(Map) wins; a later
		// addition with the same method name is never reached.
		for (QCAddition addition : additions) {
			Method m;
			try {
				// getMethod finds only public methods, inherited ones included, whose single
				// parameter is declared exactly as Map.
				m = addition.getClass().getMethod(method, Map.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				m.invoke(addition, args);
			} catch (InvocationTargetException e) {
				// When the addition threw an unchecked exception, the caller gets that same
				// exception unwrapped; a checked one is wrapped in a RuntimeException.
				Throwable cause = e.getCause();
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
		QCLogger.i("No addition has " + method);
		return false;
	}

	/** Hands an event to the game, its data given as key, value, key, value... */
	public static void handleEvent(String name, int code, String... keyValues) {
		Map<String, String> data = new HashMap<String, String>();
		// The test i + 1 < length drops an odd trailing key, so ("a", "1", "b") gives {a=1}. A
		// repeated key keeps its last value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		handleEvent(name, code, data);
	}

	public static void handleEvent(String name, int code, Map<String, String> data) {
		QCLogger.d("event " + name + " " + code + " " + data);
		// Events go out on whatever thread the addition calls from; the listener is called
		// directly.
		if (eventListener != null) {
			eventListener.onEvent(name, code, data);
		}
	}

	/** The game stores bytes (a picture, say) under an id for an addition's later call. */
	public static void PrepareData(String id, byte[] data) {
		// The game must call this before the addition call that reads the id.
		prepareData.put(id, data);
	}

	public static byte[] GetPrepareData(String id) {
		return prepareData.get(id);
	}

	public static void RemovePrepareData(String id) {
		prepareData.remove(id);
	}
}
