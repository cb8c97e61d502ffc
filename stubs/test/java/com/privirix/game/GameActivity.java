// Stand-in for the game that hosts the SDK: its activity hands its lifecycle to AdditionManager
// and prints and keeps every event that comes back.
package com.privirix.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privirix.sdk.AdditionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameActivity extends Activity implements AdditionManager.EventListener {

	/** One event the game got. */
	public static class Event {
		public final String name;
		public final int code;
		public final Map<String, String> data;

		Event(String name, int code, Map<String, String> data) {
			this.name = name;
			this.code = code;
			this.data = new TreeMap<String, String>(data);
		}

		@Override
		public String toString() {
			return "event " + name + " code " + code + " " + data;
		}
	}

	public final List<Event> events = new ArrayList<Event>();

	@Override
	public void onEvent(String name, int code, Map<String, String> data) {
		Event event = new Event(name, code, data);
		events.add(event);
		System.out.println(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdditionManager.setEventListener(this);
		AdditionManager.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdditionManager.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AdditionManager.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdditionManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdditionManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdditionManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdditionManager.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AdditionManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AdditionManager.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AdditionManager.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AdditionManager.onNewIntent(intent);
	}
}
