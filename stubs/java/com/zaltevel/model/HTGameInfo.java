// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

public class HTGameInfo {
	public enum HTDirection {
		Portrait, Landscape
	}

	public final String gameName;
	public final String shortName;
	public final HTDirection direction;

	public HTGameInfo(String gameName, String shortName, HTDirection direction) {
		this.gameName = gameName;
		this.shortName = shortName;
		this.direction = direction;
	}
}
