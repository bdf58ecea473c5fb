/*
 * Builds a list of sponsor categories, each row holding a nested two-column grid that the inner
 * SponsorAdapter fills from that category's sponsors. The outer bind only sets the category name
 * and a new inner adapter. The inner bind picks the image source and sets the website click. The
 * isEmpty helper decides, for both images and websites, whether a server value counts as missing.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per sponsor category: its name and a grid of its sponsors' images. An image is taken
 * from the copy SponsorActivity saved under GlobalStuffs.imagepath when it is there, otherwise
 * from its link. A tap on a sponsor opens its website.
 */
public class SponsorFirstAdapter extends RecyclerView.Adapter<SponsorFirstAdapter.ViewHolder> {

    ArrayList<CategorySponsorModel> arrayList;
    Activity activity;
    /**
     * Used only to open a sponsor's website in the browser.
     */
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;
        RecyclerView recycler;

        public ViewHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvCategory);
            recycler = view.findViewById(R.id.recycler_sponsor);
        }
    }

    public SponsorFirstAdapter(ArrayList<CategorySponsorModel> arrayList, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public SponsorFirstAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sponsor_first, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The grid's layout manager and nested scrolling are set once per created holder, so a
        // rebind only swaps the adapter. With nested scrolling off, the inner grid scrolls with
        // the outer list instead of on its own.
        holder.recycler.setLayoutManager(new GridLayoutManager(activity, 2));
        holder.recycler.setNestedScrollingEnabled(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SponsorFirstAdapter.ViewHolder holder, int position) {
        CategorySponsorModel model = arrayList.get(position);
        holder.tvCategory.setText(model.getName());
        // A category without a sponsor list gets an empty one, so the inner adapter counts 0 items
        // instead of reading a null list.
        ArrayList<SponsorModel> sponsors = model.getSponsor() == null ? new ArrayList<>() : model.getSponsor();
        // A new inner adapter is made on every bind, so a recycled row never shows the previous
        // category's sponsors.
        holder.recycler.setAdapter(new SponsorAdapter(sponsors));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The sponsors of one category.
     */
    class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.ViewHolder> {

        ArrayList<SponsorModel> sponsors;

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivSponsor;

            ViewHolder(View view) {
                super(view);
                ivSponsor = view.findViewById(R.id.ivSponsor);
            }
        }

        SponsorAdapter(ArrayList<SponsorModel> sponsors) {
            this.sponsors = sponsors;
        }

        @Override
        public SponsorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sponsor_image, parent, false);
            return new SponsorAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SponsorAdapter.ViewHolder holder, int position) {
            final SponsorModel model = sponsors.get(position);
            // Accessibility services read the sponsor's name in place of the image.
            holder.ivSponsor.setContentDescription(model.getSponsor_name());
            String image = model.getSponsor_image();
            if (isEmpty(image)) {
                // Clearing first cancels any load still pending for this recycled view, which
                // could otherwise replace the placeholder.
                Glide.with(activity).clear(holder.ivSponsor);
                holder.ivSponsor.setImageResource(R.drawable.pfnoimage);
            } else {
                // The saved copy is used once its download has finished (it is renamed from
                // ".part" only then); until that the image comes from its link.
                File file = new File(GlobalStuffs.imagepath, GlobalStuffs.getFileNameFromUrl(image));
                if (file.isFile()) {
                    Log.d("cat", "sponsor image from " + file.getPath());
                    Glide.with(activity).load(file).into(holder.ivSponsor);
                } else {
                    // Only spaces are escaped in the link, so "logo a.png" loads as
                    // "logo%20a.png".
                    Glide.with(activity).load(image.replace(" ", "%20")).into(holder.ivSponsor);
                }
            }
            holder.itemView.setOnClickListener(v -> {
                String website = model.getSponsor_website();
                if (!isEmpty(website)) {
                    // The address is trimmed before it opens, in line with isEmpty, which trims
                    // before its check.
                    globalStuffs.OpenBrowser(activity, website.trim());
                }
            });
        }

        @Override
        public int getItemCount() {
            return sponsors.size();
        }
    }

    /** The server sends "" or the text "null" for a missing value. */
    private static boolean isEmpty(String value) {
        // null, "" and blanks such as "  " count as empty after the trim, and so does "null". "
        // null " does not, since the "null" test uses the untrimmed value.
        return value == null || value.trim().contentEquals("") || value.contentEquals("null");
    }
}
