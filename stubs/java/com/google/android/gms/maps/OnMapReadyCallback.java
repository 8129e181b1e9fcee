/*
 * Stand-in for Google Maps, which needs Google Play services and a map renderer, so that the
 * app's code runs. Written from the app's callers, not from Google's code.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
