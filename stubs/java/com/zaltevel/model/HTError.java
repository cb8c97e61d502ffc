// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

public class HTError {
	public final String message;

	public HTError(String message) {
		this.message = message;
	}

	public static HTError getLoginFailError() {
		return new HTError("login failed");
	}

	public static HTError getLoginCancelError() {
		return new HTError("login cancelled");
	}

	public static HTError getPayFailError() {
		return new HTError("pay failed");
	}

	public static HTError getPayCancelError() {
		return new HTError("pay cancelled");
	}
}
