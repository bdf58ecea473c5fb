// Stands in for Google Maps (com.google.android.gms.maps.OnMapReadyCallback): the real SDK is a
// renderer that needs Play services; this stand-in only keeps the markers and camera the app sets.
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment is ready to be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
