// Stands in for Google Maps (com.google.android.gms.maps.GoogleMap): the real SDK is a renderer that
// needs Play services; this stand-in draws nothing and only keeps the markers and camera the app sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: the markers on it and the camera it was last moved to.
 */
public final class GoogleMap {

    final List<Marker> markers = new ArrayList<>();
    CameraUpdate camera;

    GoogleMap() {
    }

    /** Removes every marker; the camera stays where it is. */
    public final void clear() {
        markers.clear();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** There is no animation to run: the camera is at its target at once. */
    public final void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
