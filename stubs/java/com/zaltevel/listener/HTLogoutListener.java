// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

public interface HTLogoutListener {
	void onHTLogoutCompleted(HTUser user, Map<String, String> extra);

	void onHTLogoutFailed(HTError error);
}
