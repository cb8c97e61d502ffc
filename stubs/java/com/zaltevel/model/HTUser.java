// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

/** A signed-in user: HT's token and user id, and the channel's key and user id. */
public class HTUser {
	public final String token;
	public final String userId;
	public final String platformId;
	public final String platformUserId;

	public HTUser(String token, String userId, String platformId, String platformUserId) {
		this.token = token;
		this.userId = userId;
		this.platformId = platformId;
		this.platformUserId = platformUserId;
	}
}
