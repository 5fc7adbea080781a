// Stand-in for Play Core's MissingSplitsManagerFactory (com.google.android.play:core). The served
// library ends the process under Robolectric, where the app runs as one APK without split metadata.
package com.google.android.play.core.missingsplits;

import android.content.Context;

public class MissingSplitsManagerFactory {

	public static MissingSplitsManager create(Context context) {
		return new MissingSplitsManager();
	}
}
