// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.listener;

public interface HTExitListener {
	void onHTGameExit();

	void onHTThirdPartyExit();
}
