/*
 * Stand-in for Google Maps, which needs Google Play services and a map renderer, so that the
 * app's code runs. Written from the app's callers, not from Google's code.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer {
    /** Nothing to set up here, so it always succeeds. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
