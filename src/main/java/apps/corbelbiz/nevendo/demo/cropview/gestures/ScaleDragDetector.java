/*
 * Each event goes first to the platform ScaleGestureDetector and then through a switch that
 * follows a single active pointer. ACTION_DOWN records that pointer and starts a VelocityTracker.
 * ACTION_MOVE reports movement once the slop is crossed, and ACTION_POINTER_UP hands tracking to
 * another finger. ACTION_UP measures velocity for a fling before endGesture resets everything.
 * State lives in fields shared across calls and is rebuilt on each ACTION_DOWN; with no listener
 * set, touches are still tracked but nothing is reported.
 */
package apps.corbelbiz.nevendo.demo.cropview.gestures;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * The GestureDetector the crop and zoom views use: one-finger drags (after the touch slop),
 * flings when a drag is let go fast enough, and two-finger pinches through the platform's
 * ScaleGestureDetector. Drags are not reported while a pinch is in progress; the pinch's focus
 * point moves the image instead.
 */
public class ScaleDragDetector implements GestureDetector {

    /**
     * After endGesture, findPointerIndex returns a negative index for this id, so later
     * ACTION_MOVE events are ignored.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Both values are scaled for screen density; minimumVelocity is in pixels per second, the unit
     * computeCurrentVelocity(1000) gives below.
     */
    private final float touchSlop;
    private final float minimumVelocity;
    private final ScaleGestureDetector scaleDetector;
    private OnGestureListener listener;

    private VelocityTracker velocityTracker;
    private boolean dragging;
    private int activePointerId = INVALID_POINTER_ID;
    private float lastTouchX, lastTouchY;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false marks the event unhandled, so the platform detector keeps
                // accumulating the span change instead of taking this step as its new baseline.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The scale detector sees every event first, so isInProgress is already current when
            // ACTION_MOVE checks it.
            scaleDetector.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Some devices deliver pointer indexes the platform detector cannot resolve.
            Log.d("cat", "scale gesture skipped: " + e);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                // Until the slop is crossed, lastTouch stays at the down point. With a slop of 24
                // px, a move of (10,10) is about 14 px, so no drag; at (20,15) the distance
                // reaches 25 px, dragging starts, and the whole 25 px is reported at once.
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // During a pinch the delta is withheld but lastTouch still advances, so the
                    // drag resumes without a jump when the pinch ends.
                    if (!scaleDetector.isInProgress() && listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, carry on with another one so the image does
                // not jump.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // With two fingers, lifting either one hands tracking to the other. With three
                    // or more, tracking passes to index 0 or 1, whichever is not lifting.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // Only a gesture that became a drag can fling. Adding the UP event makes the
                // release point count in the velocity.
                if (dragging && velocityTracker != null) {
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        lastTouchX = event.getX(index);
                        lastTouchY = event.getY(index);
                    }
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity(activePointerId);
                    float velocityY = velocityTracker.getYVelocity(activePointerId);
                    // The fling fires when either axis reaches the minimum speed, and both
                    // velocities are passed on with the release point.
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minimumVelocity
                            && listener != null) {
                        listener.onFling(lastTouchX, lastTouchY, velocityX, velocityY);
                    }
                }
                endGesture();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without a fling.
                endGesture();
                break;
        }
        return true;
    }

    /**
     * The VelocityTracker must be recycled exactly once, so it is set to null after recycling;
     * ACTION_UP and ACTION_CANCEL both end here.
     */
    private void endGesture() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        activePointerId = INVALID_POINTER_ID;
        dragging = false;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        // True from the moment the slop is crossed until the gesture ends on ACTION_UP or
        // ACTION_CANCEL.
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
