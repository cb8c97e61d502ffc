// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.listener;

import com.zaltevel.model.HTError;

import org.json.JSONObject;

public interface HTPayOrderListener {
	void onHTPayOrderNumberCompleted(String orderNumber, String customServerId, JSONObject customData);

	void onHTPayOrderNumberFailed(HTError error);
}
