// Stand-in for Play Core's MissingSplitsManager: the app runs here as one whole APK, so no required
// split can be missing and, as the library does for a complete install, nothing is disabled.
package com.google.android.play.core.missingsplits;

public class MissingSplitsManager {

	/** Returns true when the app was installed without a split it requires (and so was disabled). */
	public boolean disableAppIfMissingRequiredSplits() {
		return false;
	}
}
