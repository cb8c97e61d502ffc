/*
 * Fixed buyer and item data plus one mutable field. preOrder stays null until PrePurchase's
 * callback writes the server's order id, and stays null when the server sent none.
 */
package com.privirix.sdk.addition.purchase;

/**
 * One purchase on its way: who buys which item where, and the order id that the pre-purchase
 * gives.
 */
public class PurchaseTransaction {
	public final String account;
	public final String role;
	public final String server;
	public final String extendsInfo;
	public final PurchaseItem item;
	public String preOrder;

	public PurchaseTransaction(String account, String role, String server, String extendsInfo, PurchaseItem item) {
		this.account = account;
		this.role = role;
		this.server = server;
		this.extendsInfo = extendsInfo;
		this.item = item;
	}
}
