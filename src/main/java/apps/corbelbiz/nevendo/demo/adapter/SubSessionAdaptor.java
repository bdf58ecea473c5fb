package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import java.util.ArrayList;

/**
 * ListView adapter for the sub-sessions of one main session. Each row shows the sub-session's name,
 * note and pdf link (when it has a pdf), and under them its speakers: the speakers whose session id
 * equals the sub-session's id, drawn by SpeakerAdaptor, so that tapping one opens their profile as
 * in the other speaker lists.
 * Both lists are the caller's own, so rows added to them show after notifyDataSetChanged.
 */
public class SubSessionAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ProgramSession> items;
    private ArrayList<Delegate> speakerItems;

    public SubSessionAdaptor(Activity activity, ArrayList<ProgramSession> rowItems, ArrayList<Delegate> speakerItems) {
        this.activity = activity;
        this.items = rowItems;
        this.speakerItems = speakerItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgramSession dataModel = items.get(position);

        if (inflater == null) {
            // The inflater is looked up once, on the first row, and kept.
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_sub_session, null);
        }

        TextView tvSubSessionName = convertView.findViewById(R.id.tvSubSessionName);
        TextView tvNote = convertView.findViewById(R.id.tvNote);
        LinearLayout llSpeakers = convertView.findViewById(R.id.llSpeakers);
        TextView tvPdf = convertView.findViewById(R.id.tvPdf);

        tvSubSessionName.setText(dataModel.getName());
        // The server sends JSON null as the text "null", so it is treated like an empty note.
        if (dataModel.getNote() != null && !dataModel.getNote().contentEquals("null") && !dataModel.getNote().contentEquals("")) {
            tvNote.setText(dataModel.getNote());
            tvNote.setVisibility(View.VISIBLE);
        } else {
            tvNote.setVisibility(View.GONE);
        }

        // The slides open as LogisticsAdapter opens a logistics file
        if (dataModel.getPdf() != null && !dataModel.getPdf().contentEquals("null") && !dataModel.getPdf().contentEquals("")) {
            // The listener is set on every bind, so a recycled row opens its own sub-session's
            // pdf.
            tvPdf.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataModel.getPdf()))));
            tvPdf.setVisibility(View.VISIBLE);
        } else {
            tvPdf.setVisibility(View.GONE);
        }

        // Speakers of this sub-session
        ArrayList<Delegate> sessionSpeakers = new ArrayList<Delegate>();
        // The whole speaker list is scanned for every row. Speakers with a null session id never
        // match.
        for (int j = 0; j < speakerItems.size(); j++) {
            if (speakerItems.get(j).getSessionId() != null && speakerItems.get(j).getSessionId().contentEquals(dataModel.getId())) {
                sessionSpeakers.add(speakerItems.get(j));
            }
        }
        // The speaker rows are built afresh each time, as a recycled row still holds another
        // sub-session's speakers.
        llSpeakers.removeAllViews();
        SpeakerAdaptor speakerAdaptor = new SpeakerAdaptor(activity, sessionSpeakers);
        for (int j = 0; j < speakerAdaptor.getCount(); j++) {
            // Each speaker view is built new (null convertView), as the old ones were just
            // removed.
            llSpeakers.addView(speakerAdaptor.getView(j, null, llSpeakers));
        }
        // The speaker block is hidden when no speaker matches.
        llSpeakers.setVisibility(sessionSpeakers.size() > 0 ? View.VISIBLE : View.GONE);

        // Pixel padding: the first row gets 20 on top, the last row 20 at the bottom, and others
        // 5. Every branch sets it because rows are recycled. A single row counts as first, so it
        // gets (20, 20, 20, 5).
        if (position == 0) {
            convertView.setPadding(20, 20, 20, 5);
        } else if (position == items.size() - 1) {
            convertView.setPadding(20, 5, 20, 20);
        } else {
            convertView.setPadding(20, 5, 20, 5);
        }
        return convertView;
    }
}
