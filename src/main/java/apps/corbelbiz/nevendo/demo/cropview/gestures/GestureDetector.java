/*
 * Detector contract that takes MotionEvents, reports whether a scale or drag is under way, and
 * forwards gestures to a listener.
 */
package apps.corbelbiz.nevendo.demo.cropview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
