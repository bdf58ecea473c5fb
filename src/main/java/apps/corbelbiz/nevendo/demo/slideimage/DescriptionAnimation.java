package apps.corbelbiz.nevendo.demo.slideimage;

import android.view.View;

import apps.corbelbiz.nevendo.demo.R;

/**
 * Hides a slide's description bar while the slider moves away from it, and slides the bar of the
 * slide that comes to rest up from the bottom while it fades in.
 */
public class DescriptionAnimation {

    private static final long DURATION = 400;

    public DescriptionAnimation() {
    }

    void onPrepareCurrentItemLeaveScreen(View current) {
        View bar = descriptionBar(current);
        if (bar == null || bar.getVisibility() == View.GONE)
            return;
        bar.animate().cancel();
        // INVISIBLE keeps the bar laid out, so getHeight is known when the bar comes back.
        bar.setVisibility(View.INVISIBLE);
    }

    void onNextItemAppear(View next) {
        final View bar = descriptionBar(next);
        if (bar == null || bar.getVisibility() == View.GONE)
            return;
        bar.animate().cancel();
        bar.setVisibility(View.VISIBLE);
        bar.setAlpha(0f);
        // The bar starts one bar height lower, e.g. 40 px down for a 40 px bar, then rises to 0.
        bar.setTranslationY(bar.getHeight());
        bar.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
    }

    private View descriptionBar(View slide) {
        return slide == null ? null : slide.findViewById(R.id.slider_description_layout);
    }
}
