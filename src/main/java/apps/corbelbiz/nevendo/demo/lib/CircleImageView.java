package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its picture centre-cropped into a circle, the largest that fits in its
 * content area (profile photos of delegates and speakers). It takes drawables like any ImageView,
 * so Glide can load into it; its scale type is centre-crop, so Glide crops to the view's size.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Anti-aliasing smooths the circle's edge, and bitmap filtering smooths the picture once the
     * shader matrix scales it.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /** The drawable and content size the current shader was made for. */
    private Drawable shaderSource;
    private int shaderWidth, shaderHeight;
    /** Set while the drawable is drawn off screen, whose bound changes must not redraw the view. */
    private boolean rendering;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onDraw never calls the superclass, so the scale type does not place the picture;
        // updateShader does the centre-crop itself.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the cache forces a rebuild even when the same drawable object is set again with
        // new content.
        shaderSource = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        // An animated or cross-fading drawable changed its picture: redraw it into the circle.
        if (rendering) {
            // Drawing off screen calls setBounds, which can invalidate the drawable. Without this
            // return, the cache would be cleared and a redraw requested, so every frame would
            // build the bitmap again.
            return;
        }
        // Only the view's own drawable drops the cache; other drawables, such as the background,
        // pass straight through.
        if (drawable == getDrawable()) {
            shaderSource = null;
        }
        super.invalidateDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no picture or no content area, nothing is drawn and the cached shader is kept.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The bitmap and shader are rebuilt only when the drawable or the content size changes.
        if (drawable != shaderSource || width != shaderWidth || height != shaderHeight) {
            if (!updateShader(drawable, width, height)) {
                // On failure the paint has no shader, so the view stays empty.
                return;
            }
        }
        // The circle is the largest that fits. For a 120x80 content area the radius is 40, centred
        // at (60, 40) plus padding.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    /** Makes the paint fill with the drawable's picture, centre-cropped to the content area. */
    private boolean updateShader(Drawable drawable, int width, int height) {
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            bitmapPaint.setShader(null);
            return false;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale;
        float dx = 0, dy = 0;
        // Aspect ratios are compared by cross-multiplying in long, so large sizes cannot overflow.
        // For a 400x200 bitmap in 100x100: 40000 > 20000, so scale = 0.5 and dx = (100 - 200) / 2
        // = -50.
        if ((long) bitmapWidth * height > (long) width * bitmapHeight) {
            scale = height / (float) bitmapHeight;
            dx = (width - bitmapWidth * scale) / 2f;
        } else {
            scale = width / (float) bitmapWidth;
            dy = (height - bitmapHeight * scale) / 2f;
        }
        shaderMatrix.setScale(scale, scale);
        // The circle is drawn at the padding offset, so the shader is moved there too.
        shaderMatrix.postTranslate(getPaddingLeft() + dx, getPaddingTop() + dy);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        shaderSource = drawable;
        shaderWidth = width;
        shaderHeight = height;
        return true;
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // A shader cannot sample a hardware bitmap on every canvas.
                if (Build.VERSION.SDK_INT >= 26 && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    // The copy is made again on every rebuild of the shader.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                return bitmap;
            }
        }
        // Drawables without an intrinsic size, such as colours or shapes, are rendered at the
        // content size.
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        rendering = true;
        try {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The on-screen bounds are saved and restored, so the view's own layout of the
            // drawable is left as it was.
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // A picture too large for memory leaves the view empty.
            return null;
        } finally {
            rendering = false;
        }
    }
}
