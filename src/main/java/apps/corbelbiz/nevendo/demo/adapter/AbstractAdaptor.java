/*
 * Binds each AbstractModal to a row. The heading is parsed as HTML, while the author and
 * organisation are shown as plain text or hidden when they have no value. The text and setOrHide
 * helpers turn the server's null or "null" into "" and choose each line's visibility.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AbstractActivity;
import apps.corbelbiz.nevendo.demo.AbstractViewActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.AbstractModal;

import java.util.ArrayList;

/**
 * Rows of the abstracts list: heading, author and organisation. The list passed in is held, not
 * copied, so AbstractActivity fills it and calls notifyDataSetChanged. A tap stores the abstract's
 * id in GlobalStuffs, where AbstractViewActivity reads it, and opens that screen.
 */
public class AbstractAdaptor extends RecyclerView.Adapter<AbstractAdaptor.ViewHolder> {

    /**
     * Used as the context for starting the details screen.
     */
    private AbstractActivity activity;
    private ArrayList<AbstractModal> items;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeading, tvAuthor, tvOrganisation;

        public ViewHolder(View view) {
            super(view);
            tvHeading = view.findViewById(R.id.tvHeading);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            tvOrganisation = view.findViewById(R.id.tvOrganisation);
        }
    }

    public AbstractAdaptor(AbstractActivity activity, ArrayList<AbstractModal> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_abstract_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AbstractModal abstractModal = items.get(position);
        // The heading may carry HTML, as on the details screen.
        String heading = text(abstractModal.getHeading());
        // API 24 and up take the compact mode flag; older versions have only the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvHeading.setText(Html.fromHtml(heading, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.tvHeading.setText(Html.fromHtml(heading));
        }
        // An empty heading still shows as a blank line, but an empty author or organisation
        // removes its line.
        setOrHide(holder.tvAuthor, text(abstractModal.getAuthor()));
        setOrHide(holder.tvOrganisation, text(abstractModal.getOrganisation()));

        holder.itemView.setOnClickListener(view -> {
            // The id is stored before the screen starts, so the new screen finds it already set.
            GlobalStuffs.setabstractID(abstractModal.getId());
            Intent intent = new Intent(activity, AbstractViewActivity.class);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static String text(String s) {
        // null and "null" both give "", and any other text is kept: "Dr A" stays "Dr A".
        return (s == null || s.contentEquals("null")) ? "" : s;
    }

    private static void setOrHide(TextView tv, String s) {
        if (s.contentEquals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(s);
            // VISIBLE is set again because a recycled row may have been hidden for an earlier
            // abstract.
            tv.setVisibility(View.VISIBLE);
        }
    }
}
