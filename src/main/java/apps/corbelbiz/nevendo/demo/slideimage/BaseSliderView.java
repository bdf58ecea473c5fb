package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * One slide of a SliderLayout: an image (a drawable resource or a file), a description, an extra
 * bundle and the click, touch and long-click listeners. Subclasses build the slide's view.
 */
public abstract class BaseSliderView {

    /** How the image fills the slide. Fit stretches it to the slide's size. */
    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    /** isTouchdown is true when a finger goes down on the slide and false when it lifts or the touch is cancelled. */
    public interface OnSliderTouchListener {
        void onSliderTouch(BaseSliderView slider, Boolean isTouchdown);
    }

    public interface OnSliderLongClickListener {
        void onSliderLongClick(BaseSliderView slider);
    }

    protected Context mContext;
    private Bundle mBundle;
    private String mDescription;
    /**
     * 0 means no resource. Only one of mRes and mFile is in use, since each image call clears the
     * other.
     */
    private int mRes = 0;
    private File mFile;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;
    private OnSliderTouchListener mOnSliderTouchListener;
    private OnSliderLongClickListener mOnSliderLongClickListener;
    private View mView;
    private ImageView mTarget;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /** The text shown on the slide; the number is shown as it is. */
    public BaseSliderView description(Integer description) {
        // Null stays null, so TextSliderView hides its bar. 7 becomes "7".
        mDescription = description == null ? null : String.valueOf(description);
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        mFile = null;
        return this;
    }

    public BaseSliderView image(File file) {
        mFile = file;
        mRes = 0;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        // A view that is already built takes the new scale at once. Otherwise bindEventAndShow
        // applies it when the view is built.
        if (mTarget != null)
            mTarget.setScaleType(toImageScaleType(type));
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public BaseSliderView setOnSliderTouchListener(OnSliderTouchListener l) {
        mOnSliderTouchListener = l;
        return this;
    }

    public BaseSliderView setOnSliderLongClickListener(OnSliderLongClickListener l) {
        mOnSliderLongClickListener = l;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** Builds the slide's view; called once, the view is kept and reused by the pager. */
    protected abstract View createView();

    /** The slide's view, built on first use. */
    public View getView() {
        // The view is built on the first call and kept, so every later call returns the same view
        // and its listeners are bound only once.
        if (mView == null)
            mView = createView();
        return mView;
    }

    /**
     * Wires the listeners to the slide's view and shows the image in target. The long click is
     * not consumed, so the click that follows it still reaches the click listener.
     */
    protected void bindEventAndShow(final View v, ImageView target) {
        // Kept so that setScaleType and later loadImage calls reach this ImageView. It must be set
        // before loadImage runs.
        mTarget = target;
        target.setScaleType(toImageScaleType(mScaleType));
        v.setOnClickListener(view -> {
            if (mOnSliderClickListener != null)
                mOnSliderClickListener.onSliderClick(BaseSliderView.this);
        });
        v.setOnLongClickListener(view -> {
            if (mOnSliderLongClickListener != null)
                mOnSliderLongClickListener.onSliderLongClick(BaseSliderView.this);
            return false;
        });
        v.setOnTouchListener((view, event) -> {
            if (mOnSliderTouchListener != null) {
                // Only the first finger down and the last finger up, or a cancel, are reported.
                // Extra fingers are ignored.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnSliderTouchListener.onSliderTouch(BaseSliderView.this, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mOnSliderTouchListener.onSliderTouch(BaseSliderView.this, false);
                        break;
                }
            }
            // Not consuming the touch lets the view's own handling still detect clicks and long
            // clicks.
            return false;
        });
        loadImage();
    }

    /**
     * Shows the image in the slide. A file that is not there yet (still downloading) leaves the
     * slide empty; SliderLayout calls this again when it is shown.
     */
    void loadImage() {
        // There is nothing to show before the view is built.
        if (mTarget == null)
            return;
        if (mFile != null) {
            if (mFile.exists())
                Glide.with(mContext).load(mFile).signature(new ObjectKey(mFile.lastModified())).into(mTarget);
            else
                mTarget.setImageDrawable(null);
        } else if (mRes != 0) {
            mTarget.setImageResource(mRes);
        } else {
            mTarget.setImageDrawable(null);
        }
    }

    /**
     * Fit maps to FIT_XY, which stretches the image to the slide's size without keeping its aspect
     * ratio.
     */
    private static ImageView.ScaleType toImageScaleType(ScaleType type) {
        switch (type) {
            case Fit:
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }
}
