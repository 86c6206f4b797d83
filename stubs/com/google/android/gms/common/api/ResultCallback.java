// A plain stand-in for Google Play services: receives the outcome of an asynchronous call.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
