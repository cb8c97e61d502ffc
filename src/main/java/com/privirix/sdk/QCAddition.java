/*
 * Gives every lifecycle hook an empty body, so AdditionManager can call them all on every addition
 * without checks. Subclasses need a public no-argument constructor, because AdditionManager builds
 * them by reflection.
 */
package com.privirix.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base class of the additions that AdditionManager creates. Each lifecycle call of the game's
 * activity reaches every addition; an addition overrides only the ones it needs.
 */
public class QCAddition {
	public void onCreate(Bundle savedInstanceState) {}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onNewIntent(Intent intent) {}
}
