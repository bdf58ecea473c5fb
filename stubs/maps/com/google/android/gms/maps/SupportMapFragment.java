// Stands in for Google Maps (com.google.android.gms.maps.SupportMapFragment): the real SDK is a
// renderer that needs Play services; this stand-in draws a plain box and keeps the markers and
// camera the app sets on its GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A map fragment, declared in a layout with a {@code <fragment>} tag. Its one map is handed out by
 * getMapAsync.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain box where the map tiles would be.
        View box = new View(inflater.getContext());
        box.setBackgroundColor(Color.LTGRAY);
        return box;
    }

    /**
     * As with the real fragment, the callback runs later on the main thread, never inside this
     * call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here; the Maps SDK throws IllegalStateException when called off
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
