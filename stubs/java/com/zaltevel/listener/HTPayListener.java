// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;

public interface HTPayListener {
	void onHTPayCompleted(HTPayResult result);

	void onHTPayFailed(HTError error);
}
