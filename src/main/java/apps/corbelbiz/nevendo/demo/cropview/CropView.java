package apps.corbelbiz.nevendo.demo.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import apps.corbelbiz.nevendo.demo.cropview.gestures.Flinger;
import apps.corbelbiz.nevendo.demo.cropview.gestures.GestureDetector;
import apps.corbelbiz.nevendo.demo.cropview.gestures.OnGestureListener;
import apps.corbelbiz.nevendo.demo.cropview.gestures.ScaleDragDetector;

/**
 * Shows a picture under a fixed crop frame (square after {@code asSquare()}); the user drags,
 * flings and pinches the picture to choose what the frame holds, and {@link #getOutput()} cuts
 * that part out. The picture always covers the frame: it cannot be zoomed out below that nor
 * moved so that the frame shows anything outside it.
 * <p>
 * Load it with {@code cropView.of(uri).asSquare().initialize(context)}.
 */
public class CropView extends View implements OnGestureListener {

    /** How far the picture can be zoomed in, relative to the smallest scale that covers the frame. */
    private static final float MAX_ZOOM = 5f;
    /** Longest side the picture is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    /** Guards bitmap, matrix and frame, which getOutput() reads from a worker thread. */
    private final Object lock = new Object();
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    /**
     * Reused by currentImageRect so gestures allocate nothing. It is only valid under lock.
     */
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    /**
     * Zero means no fixed ratio, and the frame then fills the content area.
     */
    private int aspectX, aspectY;
    /**
     * Zoom is kept within minScale to minScale * MAX_ZOOM.
     */
    private float minScale = 1f;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float frameMargin;

    private final GestureDetector gestureDetector;
    private final Flinger flinger;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Leaves 16 dp between the frame and the padded edge of the view.
        frameMargin = 16 * density;
        // Semi-transparent black (alpha 0x99) for the area outside the frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        flinger = new Flinger(this, this);
        gestureDetector = new ScaleDragDetector(context);
        gestureDetector.setOnGestureListener(this);
    }

    /** Starts loading the picture at source (a file:// or content:// uri) into this view. */
    public Builder of(Uri source) {
        return new Builder(source);
    }

    /** Chooses the frame's shape, then loads the picture with {@link #initialize(Context)}. */
    public class Builder {
        private final Uri source;
        private int builderAspectX, builderAspectY;

        private Builder(Uri source) {
            this.source = source;
        }

        /** A square frame, so the output is square. */
        public Builder asSquare() {
            builderAspectX = 1;
            builderAspectY = 1;
            return this;
        }

        /**
         * Decodes the picture and shows it, fitted to cover the frame and centred on it. Without
         * asSquare() the frame fills the view. A picture that cannot be read leaves the view
         * empty, and getOutput() then returns null.
         */
        public void initialize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Decodes at twice the longer screen side, capped at 2048. A 480x800 screen gives
            // 1600; 1080x2340 gives min(2048, 4680) = 2048.
            int maxSize = Math.min(MAX_DECODE_SIZE, Math.max(metrics.widthPixels, metrics.heightPixels) * 2);
            // Zero metrics would give maxSize 0, so the cap is used instead.
            if (maxSize <= 0) {
                maxSize = MAX_DECODE_SIZE;
            }
            Bitmap decoded = source == null ? null : CropUtil.decodeBitmap(context, source, maxSize);
            if (decoded == null) {
                Log.d("cat", "CropView: cannot load " + source);
            }
            setImage(decoded, builderAspectX, builderAspectY);
        }
    }

    private void setImage(Bitmap image, int aspectX, int aspectY) {
        // Stops any glide first, so it cannot move the new picture with bounds taken from the old
        // one.
        flinger.stop();
        synchronized (lock) {
            this.bitmap = image;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            layoutFrame();
            fitImage();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, so a resize recomputes it and resets zoom and
        // position to the fit.
        synchronized (lock) {
            layoutFrame();
            fitImage();
        }
    }

    /** Places the frame in the middle of the view's content area, inside a margin. */
    private void layoutFrame() {
        float left = getPaddingLeft() + frameMargin;
        float top = getPaddingTop() + frameMargin;
        float availableWidth = getWidth() - getPaddingRight() - frameMargin - left;
        float availableHeight = getHeight() - getPaddingBottom() - frameMargin - top;
        if (availableWidth <= 0 || availableHeight <= 0) {
            frame.setEmpty();
            return;
        }
        float width = availableWidth;
        float height = availableHeight;
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            // A view wider than the ratio keeps the full height and narrows the width; otherwise
            // it keeps the full width and shortens the height. A square frame in 1000x600 is
            // 600x600, with 200 on each side.
            if (availableWidth / availableHeight > ratio) {
                width = availableHeight * ratio;
            } else {
                height = availableWidth / ratio;
            }
        }
        float frameLeft = left + (availableWidth - width) / 2f;
        float frameTop = top + (availableHeight - height) / 2f;
        frame.set(frameLeft, frameTop, frameLeft + width, frameTop + height);
    }

    /** Smallest scale at which the picture covers the frame, centred on the frame. */
    private void fitImage() {
        matrix.reset();
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger ratio makes both sides reach the frame. A 600x600 frame and a 2000x1500
        // bitmap give max(0.3, 0.4) = 0.4, so the picture shows at 800x600.
        minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2f,
                frame.centerY() - bitmap.getHeight() * minScale / 2f);
    }

    /**
     * The matrix only scales uniformly and translates, so MSCALE_X is the zoom.
     */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Returns the shared imageRect. Callers must hold lock and must not keep it.
     */
    private RectF currentImageRect() {
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        return imageRect;
    }

    /** Moves the picture back so that it covers the whole frame. */
    private void keepFrameCovered() {
        RectF rect = currentImageRect();
        float dx = 0, dy = 0;
        // At most one edge per axis needs moving, because the scale never drops below minScale and
        // the picture is never narrower or shorter than the frame.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public void onDrag(float dx, float dy) {
        synchronized (lock) {
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            matrix.postTranslate(dx, dy);
            keepFrameCovered();
        }
        invalidate();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        synchronized (lock) {
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            float scale = currentScale();
            // The resulting scale is clamped and only the remaining ratio is applied. At scale 2
            // with minScale 0.5 (so max 2.5), a factor of 3 becomes 1.25.
            float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * scaleFactor));
            float factor = target / scale;
            matrix.postScale(factor, factor, focusX, focusY);
            // Zooming out about an off-centre focus can uncover the frame; this moves the picture
            // back.
            keepFrameCovered();
        }
        invalidate();
    }

    /** Glides the picture on with the finger's speed (px/s), as far as the frame allows. */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        int minX, maxX, minY, maxY;
        synchronized (lock) {
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            RectF rect = currentImageRect();
            // Flinger counts from 0, so these are how far the picture may travel each way before
            // an edge meets the frame, with min ≤ 0 ≤ max.
            minX = Math.round(Math.min(0, frame.right - rect.right));
            maxX = Math.round(Math.max(0, frame.left - rect.left));
            minY = Math.round(Math.min(0, frame.bottom - rect.bottom));
            maxY = Math.round(Math.max(0, frame.top - rect.top));
        }
        flinger.start(Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, touches go to the default View handling.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                flinger.stop();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over drags and pinches until the finger
                    // lifts.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Consumes every event so that the following moves keep coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted glide so it does not keep stepping after the view leaves the window.
        flinger.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        // Darken what lies outside the frame, then outline the frame.
        int width = getWidth();
        int height = getHeight();
        // Four strips around the frame: top and bottom span the full width, the sides only lie
        // between them, so nothing is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, width, height, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The part of the picture inside the frame, at the picture's decoded resolution (square for
     * asSquare()). Safe to call from a worker thread. Returns null when no picture is loaded or
     * the view has not been laid out.
     */
    public Bitmap getOutput() {
        Bitmap source;
        Matrix shown;
        RectF crop;
        int ratioX, ratioY;
        synchronized (lock) {
            if (bitmap == null || frame.isEmpty()) {
                return null;
            }
            source = bitmap;
            // Copies are taken under the lock, so the cut below runs without it while the UI
            // thread keeps changing the originals.
            shown = new Matrix(matrix);
            crop = new RectF(frame);
            ratioX = aspectX;
            ratioY = aspectY;
        }
        Matrix inverse = new Matrix();
        // invert fails only for a singular matrix.
        if (!shown.invert(inverse)) {
            return null;
        }
        // The frame is now in bitmap pixels. At scale 0.4, a 600 px frame becomes 1500 px.
        inverse.mapRect(crop);

        // Rounding can reach just past the bitmap, so the size is clamped to between 1 and the
        // bitmap size.
        int width = Math.max(1, Math.min(source.getWidth(), Math.round(crop.width())));
        int height = Math.max(1, Math.min(source.getHeight(), Math.round(crop.height())));
        // Keeps a square frame's output square when rounding made the sides differ.
        if (ratioX > 0 && ratioX == ratioY) {
            width = height = Math.min(width, height);
        }
        // Moves the origin so that x + width and y + height stay inside the bitmap, as
        // createBitmap requires.
        int x = Math.max(0, Math.min(source.getWidth() - width, Math.round(crop.left)));
        int y = Math.max(0, Math.min(source.getHeight() - height, Math.round(crop.top)));
        return Bitmap.createBitmap(source, x, y, width, height);
    }
}
