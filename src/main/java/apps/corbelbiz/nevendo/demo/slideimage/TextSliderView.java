package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.R;

/** A slide showing its image with the description in a bar along the bottom. */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        // Inflated with no parent, so the pager lays the slide out with its own parameters.
        View v = LayoutInflater.from(mContext).inflate(R.layout.slider_text_item, null);
        ImageView target = v.findViewById(R.id.slider_image);
        TextView description = v.findViewById(R.id.slider_description);
        String text = getDescription();
        description.setText(text);
        // An empty description shows no bar.
        v.findViewById(R.id.slider_description_layout).setVisibility(
                text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        // Runs after the bar's visibility is set, so DescriptionAnimation leaves a GONE bar alone.
        bindEventAndShow(v, target);
        return v;
    }
}
