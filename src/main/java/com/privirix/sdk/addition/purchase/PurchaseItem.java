/*
 * A plain record that PurchaseUtil.init fills from each catalog entry. Optional text fields
 * default to empty strings and isMonth defaults to false.
 */
package com.privirix.sdk.addition.purchase;

/**
 * An entry of the item catalog, found by its type and count.
 */
public class PurchaseItem {
	public int type;
	public int count;
	/** The price as text, such as "6.00". */
	public String price;
	public boolean isMonth;
	public String icon;
	public String unitName;
	public String sku;
	public String name;
	public String desc;
}
