/*
 * Fills each category row at bind time. Its award lines are inflated afresh into llAwards from the
 * category's SponsorModel list, and each line's click listener carries that award's fields to the
 * details screen. Rows share nothing but the activity, which serves for Glide and for starting
 * screens.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AwardActivity;
import apps.corbelbiz.nevendo.demo.AwardDetailsActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per award category: its name, then one line per award (image and name). Tapping an
 * award opens AwardDetailsActivity with the extras it reads: id, company, image, date,
 * description and website.
 */
public class AwardAdapter extends RecyclerView.Adapter<AwardAdapter.ViewHolder> {

    private ArrayList<CategorySponsorModel> items;
    private AwardActivity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;
        LinearLayout llAwards;

        public ViewHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvCategory);
            llAwards = view.findViewById(R.id.llAwards);
        }
    }

    public AwardAdapter(ArrayList<CategorySponsorModel> items, AwardActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_award_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CategorySponsorModel category = items.get(position);
        String name = text(category.getName());
        // text only turns null into "", so the literal text "null" is blanked here as a second
        // step: both null and "null" end up as "".
        holder.tvCategory.setText(name.contentEquals("null") ? "" : name);

        // A recycled row still holds the awards of the category it showed before.
        holder.llAwards.removeAllViews();
        ArrayList<SponsorModel> awards = category.getSponsor();
        // With no award list, the row keeps its category name and an empty llAwards, since
        // llAwards was cleared above.
        if (awards == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (final SponsorModel award : awards) {
            // Inflated with llAwards as parent but not attached, so its layout parameters come
            // from llAwards; addView attaches it after setup.
            View row = inflater.inflate(R.layout.row_award_item, holder.llAwards, false);
            AppCompatImageView ivAward = row.findViewById(R.id.ivAward);
            TextView tvAwardName = row.findViewById(R.id.tvAwardName);
            String awardName = text(award.getSponsor_name());
            tvAwardName.setText(awardName.contentEquals("null") ? "" : awardName);
            String image = text(award.getSponsor_image());
            // No image, or the text "null", shows the bundled award icon instead of starting a
            // load.
            if (image.contentEquals("") || image.contentEquals("null")) {
                ivAward.setImageResource(R.mipmap.award);
            } else {
                // The raw value is loaded here, and it is known to be non-empty at this point.
                Glide.with(activity).load(award.getSponsor_image()).into(ivAward);
            }
            // Each line's listener captures its own award from the loop.
            row.setOnClickListener(view -> {
                Intent intent = new Intent(activity, AwardDetailsActivity.class);
                intent.putExtra("id", text(award.getId()));
                intent.putExtra("company", text(award.getSponsor_name()));
                intent.putExtra("image", text(award.getSponsor_image()));
                intent.putExtra("date", text(award.getSponsor_date()));
                intent.putExtra("description", text(award.getAward_description()));
                intent.putExtra("website", text(award.getSponsor_website()));
                activity.startActivity(intent);
            });
            holder.llAwards.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** AwardDetailsActivity calls contentEquals on its extras, so none may be null. */
    private static String text(String s) {
        // Only null is replaced; the text "null" passes through unchanged, which is why callers
        // check for it.
        return s == null ? "" : s;
    }
}
