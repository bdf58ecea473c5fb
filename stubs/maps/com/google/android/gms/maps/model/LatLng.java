// Stands in for Google Maps (com.google.android.gms.maps.model.LatLng): the real SDK is a renderer
// that needs Play services; this stand-in only holds a position the app sets.
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees. As in the real class, the latitude is clamped to [-90, 90] and
 * the longitude is wrapped into [-180, 180).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * There is no equals here, so equal positions compare unequal, unlike the Maps SDK's LatLng.
     */
    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }
}
