// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

public interface HTLoginListener {
	void onHTLoginCompleted(HTUser user, Map<String, String> extra);

	void onHTLoginFailed(HTError error);
}
