// A plain stand-in for Google Play services: the outcome of an asynchronous call.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
