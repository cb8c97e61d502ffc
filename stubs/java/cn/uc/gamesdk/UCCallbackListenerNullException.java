// Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
