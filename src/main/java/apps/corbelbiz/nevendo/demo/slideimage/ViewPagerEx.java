package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside a SliderLayout: a plain ViewPager whose page-change listener type is the one
 * SliderLayout.addOnPageChangeListener takes.
 */
public class ViewPagerEx extends ViewPager {

    /** Told when a slide scrolls, when a new slide is selected and when the scroll state changes. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * SliderLayout builds the pager with this constructor. The AttributeSet one lets it be
     * inflated from a layout too.
     */
    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
