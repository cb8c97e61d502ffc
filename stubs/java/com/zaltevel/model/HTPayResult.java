// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.model;

import java.util.Map;

public class HTPayResult {
	public final Map<String, String> extra;

	private HTPayResult(Map<String, String> extra) {
		this.extra = extra;
	}

	public static HTPayResult getPayCompleteResult(Map<String, String> extra) {
		return new HTPayResult(extra);
	}
}
