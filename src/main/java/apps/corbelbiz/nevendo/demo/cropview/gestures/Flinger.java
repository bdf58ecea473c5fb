package apps.corbelbiz.nevendo.demo.cropview.gestures;

import android.view.View;
import android.widget.OverScroller;

/**
 * Lets a picture glide on after a fling: on each frame of the view it hands the scroller's step to
 * the listener's onDrag, until the scroller stops or stop() is called.
 */
public class Flinger implements Runnable {
    private final View view;
    private final OnGestureListener listener;
    private final OverScroller scroller;
    private int lastX, lastY;

    public Flinger(View view, OnGestureListener listener) {
        this.view = view;
        this.listener = listener;
        scroller = new OverScroller(view.getContext());
    }

    /**
     * Positions count from 0, so the bounds are distances the picture may still move. Each frame
     * hands on only the change since the last one.
     */
    public void start(int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        view.removeCallbacks(this);
        lastX = 0;
        lastY = 0;
        scroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY);
        // Runs on the next animation frame and reposts itself while the scroller moves.
        view.postOnAnimation(this);
    }

    public void stop() {
        scroller.forceFinished(true);
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Once the scroller has finished, nothing is reposted and the glide ends.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        listener.onDrag(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        view.postOnAnimation(this);
    }
}
