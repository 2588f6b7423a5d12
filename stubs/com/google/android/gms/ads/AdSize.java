// Stand-in for the ad SDK's AdSize: only the banner size MainActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Fixed at 50 dp here, unlike the SDK's smart banner, whose height varies with screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	/** Height of the banner in dp. */
	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
