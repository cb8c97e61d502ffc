/*
 * Its single Map parameter lets callAddition reach it by the name purchase.
 */
package com.privirix.sdk.addition;

import java.util.Map;

/** An addition that sells catalog items. */
public interface IPurchaseSupport {
	void purchase(Map<String, String> args);
}
