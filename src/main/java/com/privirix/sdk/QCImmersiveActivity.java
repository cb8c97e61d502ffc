/*
 * A base activity whose subclasses call setFullScreenAndKeepOn to go full screen.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * An activity that can take the whole screen, hide the system bars and keep the screen on.
 */
public class QCImmersiveActivity extends Activity {

	protected void setFullScreenAndKeepOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The LAYOUT flags let content draw under the system bars, and IMMERSIVE_STICKY hides bars
		// again on its own after a swipe shows them.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
