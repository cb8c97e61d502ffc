/*
 * Its single Map parameter lets callAddition reach it by the name recordEvent.
 */
package com.privirix.sdk.addition;

import java.util.Map;

/** An addition that takes the game's events (eventID and its fields). */
public interface IDataAnalyzeSupport {
	void recordEvent(Map<String, String> args);
}
