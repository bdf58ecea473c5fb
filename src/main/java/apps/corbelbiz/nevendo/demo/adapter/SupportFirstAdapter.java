/*
 * Shows a list of support categories, each row holding the category name and one contact line per
 * contact, inflated into the row's container. onBindViewHolder rebuilds those lines on every bind
 * because rows are recycled. For each contact it decides whether the button dials through
 * GlobalStuffs.CallPhone or writes a mail through GlobalStuffs.sendEmail, depending on whether the
 * stored text contains an @.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.SupportCategoryModel;
import apps.corbelbiz.nevendo.demo.model.SupportModel;

import java.util.ArrayList;

/**
 * One row per support category with its contacts. A contact's number (support_mobile) is called
 * through the dialer; when it holds an email address instead, its button writes a mail.
 */
public class SupportFirstAdapter extends RecyclerView.Adapter<SupportFirstAdapter.ViewHolder> {

    Activity activity;
    ArrayList<SupportCategoryModel> array;
    /**
     * Shared by every row's click listener; each click passes the activity and that contact's
     * text.
     */
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;
        LinearLayout llContacts;

        public ViewHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvCategory);
            llContacts = view.findViewById(R.id.llContacts);
        }
    }

    public SupportFirstAdapter(Activity activity, ArrayList<SupportCategoryModel> array) {
        this.activity = activity;
        this.array = array;
    }

    @Override
    public SupportFirstAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_support_first, parent, false);
        return new SupportFirstAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SupportFirstAdapter.ViewHolder holder, int position) {
        SupportCategoryModel model = array.get(position);
        holder.tvCategory.setText(model.getName());
        // A recycled row may still hold another category's contacts.
        holder.llContacts.removeAllViews();
        // A category without a contact list shows only its name, since the container was already
        // emptied above.
        if (model.getSupport() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final SupportModel contact : model.getSupport()) {
            // Inflated against llContacts for its layout parameters but not attached, because
            // addView at the end of the loop attaches it.
            View row = inflater.inflate(R.layout.row_support_contact, holder.llContacts, false);
            TextView tvName = row.findViewById(R.id.tvName);
            TextView tvContact = row.findViewById(R.id.tvContact);
            Button btContact = row.findViewById(R.id.btContact);
            tvName.setText(contact.getName());
            // A null value becomes empty and blanks are trimmed, so " 12345 " is shown and dialed
            // as "12345".
            final String value = contact.getPhone() == null ? "" : contact.getPhone().trim();
            // The literal text "null" counts as no contact, like an empty value: the line keeps
            // the name but hides its button.
            if (value.contentEquals("") || value.contentEquals("null")) {
                tvContact.setText("");
                btContact.setVisibility(View.GONE);
            } else {
                tvContact.setText(value);
                btContact.setVisibility(View.VISIBLE);
                // A value such as 12345 has no @ and gets a Call button; any value containing an @
                // gets an Email button.
                final boolean email = value.contains("@");
                btContact.setText(email ? "Email" : "Call");
                // The listener captures this contact's value and email flag, so each button acts
                // on its own line's contact.
                btContact.setOnClickListener(v -> {
                    if (email) {
                        globalStuffs.sendEmail(activity, value);
                    } else {
                        globalStuffs.CallPhone(activity, value);
                    }
                });
            }
            holder.llContacts.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return array.size();
    }
}
