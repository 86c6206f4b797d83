// A plain stand-in for Google Play services: takes analytics hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
	Tracker() {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
