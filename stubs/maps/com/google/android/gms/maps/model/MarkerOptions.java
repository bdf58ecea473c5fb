// Stands in for Google Maps (com.google.android.gms.maps.model.MarkerOptions): the real SDK is a
// renderer that needs Play services; this stand-in only holds what the app sets on a marker.
package com.google.android.gms.maps.model;

/**
 * Where a marker goes and the title it shows, given to GoogleMap.addMarker.
 */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        // A null position is kept here; the Maps SDK throws IllegalArgumentException for it.
        this.position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
