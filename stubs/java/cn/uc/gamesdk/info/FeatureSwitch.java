// Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves.
package cn.uc.gamesdk.info;

/** Which of the SDK's optional features the game switches on. */
public class FeatureSwitch {
	public final boolean first;
	public final boolean second;

	public FeatureSwitch(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}
}
