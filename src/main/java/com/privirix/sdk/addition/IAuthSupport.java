/*
 * Both methods take the game's string map, the shape that AdditionManager.callAddition passes.
 */
package com.privirix.sdk.addition;

import java.util.Map;

/** An addition that signs the player in and out. */
public interface IAuthSupport {
	void auth(Map<String, String> args);

	void cancelAuth(Map<String, String> args);
}
