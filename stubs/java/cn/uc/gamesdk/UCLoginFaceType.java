// Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
