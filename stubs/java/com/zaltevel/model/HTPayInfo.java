// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

/** What the game charges: price (yuan) times count, and the item, server and game order. */
public class HTPayInfo {
	public int price;
	public int rate;
	public int count;
	public int fixedCount;
	public String unitName;
	public String itemId;
	public String serverId;
	public String itemName;
	public String imageUrl;
	public String itemDesc;
	public String cpOrderNumber;
	public String cpExtendInfo;
	/** Where HT's server notifies the game of the payment; unset unless the game sets it. */
	public String callbackUrl;

	public HTPayInfo(int price, int rate, int count, int fixedCount, String unitName, String itemId,
			String serverId, String itemName, String imageUrl, String itemDesc, String cpOrderNumber,
			String cpExtendInfo) {
		this.price = price;
		this.rate = rate;
		this.count = count;
		this.fixedCount = fixedCount;
		this.unitName = unitName;
		this.itemId = itemId;
		this.serverId = serverId;
		this.itemName = itemName;
		this.imageUrl = imageUrl;
		this.itemDesc = itemDesc;
		this.cpOrderNumber = cpOrderNumber;
		this.cpExtendInfo = cpExtendInfo;
	}
}
