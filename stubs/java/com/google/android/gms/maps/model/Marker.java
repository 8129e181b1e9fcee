/*
 * Stand-in for Google Maps, which needs Google Play services and a map renderer, so that the
 * app's code runs. Written from the app's callers, not from Google's code.
 */
package com.google.android.gms.maps.model;

/** A marker GoogleMap.addMarker made: where, what title, and whether it may be dragged. */
public class Marker {
    private final LatLng position;
    private final String title;
    private boolean draggable;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
