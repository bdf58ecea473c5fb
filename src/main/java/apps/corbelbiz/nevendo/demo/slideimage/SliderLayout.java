/*
 * Keeps an ordered list of BaseSliderView slides, shows them through a ViewPagerEx fed by the
 * inner SliderAdapter, and can add a dot row and a DescriptionAnimation. One Runnable, posted on a
 * main-looper Handler, advances the pager and reposts itself; every scheduling path removes the
 * pending post first, so at most one is queued. The page-change listener links scrolling to both
 * the timer and the description bar: a drag cancels the post, the first non-idle state hides the
 * bar, and settling shows the new slide's bar and, while cycling, starts a fresh wait.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * An image carousel: a pager of slides that, while auto-cycling, moves to the next slide every
 * duration ms (back to the first after the last). A swipe by the user restarts the wait.
 */
public class SliderLayout extends RelativeLayout {

    /** How slides move into view. Default is the pager's plain sideways slide. */
    public enum Transformer {
        Default
    }

    /** Where the row of page dots sits. */
    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPagerEx mViewPager;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<>();
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mIndicator;
    private DescriptionAnimation mAnimation;
    /**
     * Makes each scroll hide the bar once and show it once, though the scroll passes through
     * several states.
     */
    private boolean mDescriptionHidden = false;
    private long mDuration = 4000;
    /**
     * Idle-state and reattach rescheduling happen only while this is true.
     */
    private boolean mCycling = false;

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // With fewer than two slides nothing moves, but the step still reposts, so cycling
            // picks up once slides are added.
            int count = mSliders.size();
            // For example, on item 2 of 3, (2 + 1) % 3 is 0, so the animated move wraps to the
            // first slide.
            if (count > 1)
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            // The animated move then settles to idle, whose scheduleNext replaces this post, so
            // the wait counts from when the slide comes to rest.
            scheduleNext();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any selection, by swipe, cycle or setCurrentPosition, moves the solid dot.
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The user holds the slide: no automatic move until it settles.
                    mHandler.removeCallbacks(mCycleRunnable);
                }
                // Dragging and settling both land here; the flag limits the hide to the first of
                // them.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    if (mAnimation != null && !mDescriptionHidden) {
                        mDescriptionHidden = true;
                        mAnimation.onPrepareCurrentItemLeaveScreen(currentView());
                    }
                } else {
                    if (mAnimation != null && mDescriptionHidden) {
                        mDescriptionHidden = false;
                        mAnimation.onNextItemAppear(currentView());
                    }
                    // Each settled scroll, automatic or by hand, restarts the full wait.
                    if (mCycling)
                        scheduleNext();
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        // Cleared slides then get POSITION_NONE from getItemPosition, so the pager drops their
        // pages, and the dots hide.
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        switch (transformer) {
            case Default:
            default:
                mViewPager.setPageTransformer(false, null);
                break;
        }
    }

    /** Shows a row of dots, one per slide with the current one solid, at the given place. */
    public void setPresetIndicator(PresetIndicators presetIndicator) {
        // The dot row is built once; later calls only detach it so it is re-added with the new
        // rules.
        if (mIndicator == null) {
            mIndicator = new LinearLayout(getContext());
            mIndicator.setOrientation(LinearLayout.HORIZONTAL);
            mIndicator.setGravity(Gravity.CENTER);
        } else {
            removeView(mIndicator);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (presetIndicator) {
            case Center_Bottom:
            default:
                lp.addRule(ALIGN_PARENT_BOTTOM);
                lp.addRule(CENTER_HORIZONTAL);
                lp.bottomMargin = dp(8);
                break;
        }
        addView(mIndicator, lp);
        updateIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mAnimation = animation;
    }

    /** Time each slide stays while auto-cycling, in ms. */
    public void setDuration(long duration) {
        mDuration = duration;
        // While cycling, the pending post is replaced, so the current slide's wait restarts at the
        // new length.
        if (mCycling)
            scheduleNext();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener onPageChangeListener) {
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setCurrentPosition(int position) {
        // With no slides every position is rejected; the jump is not animated.
        if (position < 0 || position >= mSliders.size())
            return;
        mViewPager.setCurrentItem(position, false);
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    /** The slide in view, or null when there are none. */
    public BaseSliderView getCurrentSlider() {
        int position = mViewPager.getCurrentItem();
        if (position < 0 || position >= mSliders.size())
            return null;
        return mSliders.get(position);
    }

    public void startAutoCycle() {
        // Calling this twice still leaves one post, since scheduleNext removes the old one.
        mCycling = true;
        scheduleNext();
    }

    public void stopAutoCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleRunnable);
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mCycleRunnable);
        mHandler.postDelayed(mCycleRunnable, mDuration);
    }

    private View currentView() {
        BaseSliderView slider = getCurrentSlider();
        return slider == null ? null : slider.getView();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Slides whose image file arrived after they were built show it once the slider is shown.
        if (visibility == VISIBLE && mSliders != null) {
            // Every slide reloads, so pages the pager keeps off screen also pick up files that
            // arrived.
            for (BaseSliderView slider : mSliders)
                slider.loadImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCycling)
            scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // mCycling is left as it is, so onAttachedToWindow resumes with a full wait.
        mHandler.removeCallbacks(mCycleRunnable);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        if (mIndicator == null)
            return;
        int count = mSliders.size();
        // Dots are trimmed from or appended at the end, reusing existing views; going from 5
        // slides to 3 removes the last two.
        while (mIndicator.getChildCount() > count)
            mIndicator.removeViewAt(mIndicator.getChildCount() - 1);
        while (mIndicator.getChildCount() < count) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // These are ARGB colours: opaque white marks the current item, half-alpha white the
            // others.
            shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            shape.setStroke(1, 0x40000000);
            mIndicator.getChildAt(i).setBackground(shape);
        }
        // One slide needs no dots.
        mIndicator.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // Rounds to whole pixels: at density 1.5, dp(3) is 4.5, rounded to 5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseSliderView slider = mSliders.get(position);
            View v = slider.getView();
            // A view can have only one parent, so a cached view that is still attached is detached
            // before re-adding.
            if (v.getParent() instanceof ViewGroup)
                ((ViewGroup) v.getParent()).removeView(v);
            container.addView(v);
            // The slide itself is the page key that isViewFromObject and getItemPosition match
            // against.
            return slider;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the slide keeps it for the next instantiateItem.
            container.removeView(((BaseSliderView) object).getView());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((BaseSliderView) object).getView() == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A slide still listed keeps its index; a removed one yields POSITION_NONE.
            int index = mSliders.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
