// Stands in for Google Maps (com.google.android.gms.maps.CameraUpdate): the real SDK is a renderer
// that needs Play services; this stand-in only keeps the camera target and zoom the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by CameraUpdateFactory: where the camera looks and at which zoom.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
