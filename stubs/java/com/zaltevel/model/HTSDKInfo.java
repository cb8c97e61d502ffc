// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

/** The channel SDK's settings: the app id and the extend key. */
public class HTSDKInfo {
	public String appId;
	public String extendKey;

	public HTSDKInfo(String appId, String extendKey) {
		this.appId = appId;
		this.extendKey = extendKey;
	}
}
