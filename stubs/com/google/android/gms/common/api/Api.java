// A plain stand-in for Google Play services: a service a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
