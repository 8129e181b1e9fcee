/*
 * Stand-in for Google Maps, which needs Google Play services and a map renderer, so that the
 * app's code runs. Written from the app's callers, not from Google's code.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target, a new zoom, or both; null leaves that part as it was. */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
