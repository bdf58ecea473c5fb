// Stands in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory): the real SDK is a
// renderer that needs Play services; this stand-in only builds the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // Works before any map is ready here; the Maps SDK throws until it has been initialized.
        return new CameraUpdate(latLng, zoom);
    }
}
