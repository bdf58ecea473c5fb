// Stands in for Google Maps (com.google.android.gms.maps.model.Marker): the real SDK is a renderer
// that needs Play services; this stand-in only holds a marker the app put on the map.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, as its MarkerOptions placed it.
 */
public final class Marker {

    final LatLng position;
    final String title;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }
}
