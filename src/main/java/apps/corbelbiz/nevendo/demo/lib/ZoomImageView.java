package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.cropview.gestures.Flinger;
import apps.corbelbiz.nevendo.demo.cropview.gestures.GestureDetector;
import apps.corbelbiz.nevendo.demo.cropview.gestures.OnGestureListener;
import apps.corbelbiz.nevendo.demo.cropview.gestures.ScaleDragDetector;

/**
 * An ImageView whose picture is fitted to the view and can then be pinched up to MAX_SCALE times
 * larger and dragged or flung around while zoomed. getScale() is that zoom (1 = fitted) and
 * reset() returns to it. The zoom lives in the image matrix, apart from the view's own
 * scaleX/scaleY, which the screens set on a double tap.
 */
public class ZoomImageView extends AppCompatImageView implements OnGestureListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /** Fits the picture in the view; set again when the picture or the size changes. */
    private Matrix baseMatrix;
    /** The user's zoom and pan on top of baseMatrix. */
    private Matrix suppMatrix;
    private Matrix drawMatrix;
    private RectF displayRect;
    private GestureDetector gestureDetector;
    private Flinger flinger;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        displayRect = new RectF();
        flinger = new Flinger(this, this);
        gestureDetector = new ScaleDragDetector(context);
        gestureDetector.setOnGestureListener(this);
        // Only the MATRIX scale type lets setImageMatrix place the picture.
        super.setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    /** The zoom the user has pinched to: 1 when the picture is fitted to the view. */
    public float getScale() {
        // Before the constructor has made the matrices, the fitted zoom is reported.
        if (suppMatrix == null) {
            return MIN_SCALE;
        }
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // suppMatrix only gets uniform scales and translations, so MSCALE_X alone is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Back to the fitted picture: no zoom, no pan. */
    public void reset() {
        if (suppMatrix == null) {
            return;
        }
        stopFling();
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor sets the xml src before this class's fields exist.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and drops the user's zoom and pan.
        updateBaseMatrix();
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        stopFling();
        baseMatrix.reset();
        // Zoom and pan are relative to the old fit, so they are discarded with it.
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = contentWidth();
        int viewHeight = contentHeight();
        // Without a sized picture and a sized view, baseMatrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. For example, 1000x500 in 300x300 gives scale 0.3: a
            // 300x150 picture at top 75.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // Base first, then supp, so the user's pan is in view pixels whatever the fit scale is.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Where the picture is drawn now, or null without a sized picture. */
    private RectF currentDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // This must compose the matrices the same way as applyMatrix. displayRect is reused, so
        // the returned rect is only valid until the next call.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and otherwise keeps it
     * from leaving a gap at an edge.
     */
    private void keepInBounds() {
        RectF rect = currentDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = contentWidth();
        int viewHeight = contentHeight();
        float dx = 0, dy = 0;
        if (rect.width() <= viewWidth) {
            // Example: a 200 px wide picture at left 20 in a 300 px view gives dx = 50 - 20 = 30,
            // which centres it.
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // Only suppMatrix changes here; callers must call applyMatrix afterwards.
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        keepInBounds();
        applyMatrix();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // The zoom is clamped to 1..3 and the step is taken relative to the current zoom. At 2.8
        // with a pinch of 1.2, the target is 3 and the factor is about 1.07.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float factor = target / scale;
        // The image matrix works in content coordinates, so padding is taken off the focus point.
        suppMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepInBounds();
        applyMatrix();
    }

    /** Lets a zoomed picture glide on with the finger's speed (px/s) until it reaches an edge. */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = currentDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = contentWidth();
        int viewHeight = contentHeight();
        int minX = 0, maxX = 0, minY = 0, maxY = 0;
        // This is the range of extra shift that keeps the edges covered. With left -100, right 500
        // and a 300 px view, the range is -200 to 100.
        if (rect.width() > viewWidth) {
            minX = Math.round(viewWidth - rect.right);
            maxX = Math.round(-rect.left);
        }
        if (rect.height() > viewHeight) {
            minY = Math.round(viewHeight - rect.bottom);
            maxY = Math.round(-rect.top);
        }
        // A picture that fits on both axes has nothing to fling.
        if (minX == maxX && minY == maxY) {
            return;
        }
        flinger.start(Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
    }

    private void stopFling() {
        if (flinger != null) {
            flinger.stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a picture, touches are handled the ordinary way.
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                if (parent != null) {
                    // Stops the parent from taking over the gesture while the picture is being
                    // dragged or pinched.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    // Hands touch handling back to the parent once the gesture ends.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Every touch is consumed while a picture is set.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running fling so it does not go on after the view is detached.
        stopFling();
        super.onDetachedFromWindow();
    }
}
