/*
 * PurchaseUtil.PrePurchase calls it once, on the UI thread, after the order server answers or
 * fails.
 */
package com.privirix.sdk.addition.purchase;

/** Gets the pre-purchase's result code (a QCErrorCode ordinal, or the order server's own code). */
public interface PrePurchaseHandler {
	void handle(int code, PurchaseTransaction trans);
}
