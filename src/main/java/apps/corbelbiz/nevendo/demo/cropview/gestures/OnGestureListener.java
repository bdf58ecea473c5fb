package apps.corbelbiz.nevendo.demo.cropview.gestures;

/**
 * Receives gesture callbacks; onFling also gets the start point, which its doc does not list.
 */
public interface OnGestureListener {

    /**
     * Called when drag event happens.
     *
     * @param dx shift in the x direction.
     * @param dy Shift in the y direction.
     */
    void onDrag(float dx, float dy);

    /**
     * Called when fling event happens.
     *
     * @param velocityX Speed in the x direction.
     * @param velocityY Speed in the y direction.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Called when scale event happens.
     *
     * @param scaleFactor Factor by which the current scale is multiplied.
     * @param focusX      Focus X coordinate.
     * @param focusY      Focus Y coordinate.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
