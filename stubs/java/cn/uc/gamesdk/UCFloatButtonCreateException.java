// Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
