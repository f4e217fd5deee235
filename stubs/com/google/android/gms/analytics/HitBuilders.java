// Stand-in for Google Analytics.
package com.google.android.gms.analytics;

import java.util.Map;

public class HitBuilders {
	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return Map.of("t", "screenview");
		}
	}
}
