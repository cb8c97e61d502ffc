// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
// It stands in for HT's order server too: the order number is made here from the request.
package com.zaltevel.request;

import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.model.HTError;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HTPayOrderNumber {

	/** Fails with a message when the request has no uid or no amount. */
	public void doCreatePayOrderNumber(Map<String, String> pars, HTPayOrderListener listener) {
		String uid = pars.get("uid");
		String amount = pars.get("amount");
		if (HTUtils.isNullOrEmpty(uid) || HTUtils.isNullOrEmpty(amount)) {
			listener.onHTPayOrderNumberFailed(new HTError("no uid or amount in the order request"));
			return;
		}
		String orderNumber = "HT" + uid + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		listener.onHTPayOrderNumberCompleted(orderNumber, pars.get("psid"), new JSONObject(pars));
	}
}
