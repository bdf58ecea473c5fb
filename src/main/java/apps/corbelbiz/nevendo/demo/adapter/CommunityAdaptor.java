/*
 * Shows a list of LogisticsModel pickup entries as rows. Each row gets driver name, time, date,
 * vehicle number, phone and place from the element at its position. A row's call button passes the
 * shown phone text to GlobalStuffs.CallPhone with the owning activity. Padding depends on
 * position, so the list gets extra space at its top and bottom.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.LogisticsModel;

import java.util.ArrayList;

public class CommunityAdaptor extends RecyclerView.Adapter<CommunityAdaptor.ViewHolder> {
int previousExpandedPosition = -1;
int mExpandedPosition = -1;
    GlobalStuffs globalStuffs=new GlobalStuffs();
    Activity activity;
    /**
     * Replaced by the list given to the constructor. The adapter keeps that same reference, so the
     * row count follows whatever the list holds when the RecyclerView asks.
     */
    ArrayList<LogisticsModel> array =new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_place,tv_time,tv_phone,tv_name,tv_vno;
        AppCompatButton btn_call;
        public ViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tvdate);
            tv_place= view.findViewById(R.id.tvplace);
            tv_time= view.findViewById(R.id.tv_time);
            tv_vno = view.findViewById(R.id.tv_vno);
            tv_phone= view.findViewById(R.id.tv_phone);
            tv_name= view.findViewById(R.id.tv_name);
            btn_call = view.findViewById(R.id.btn_call);

        }
    }

    public CommunityAdaptor(Activity activity, ArrayList<LogisticsModel> array) {
        this.activity = activity;
        this.array = array;

    }

    @Override
    public CommunityAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_delegate_pickup_recycler, parent, false);
        return new CommunityAdaptor.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommunityAdaptor.ViewHolder holder, int position) {

        final LogisticsModel model = array.get(position);
        holder.tv_name.setText(model.getDriver_name());
        holder.tv_time.setText(model.getTime());
        holder.tv_date.setText(model.getDate());
        holder.tv_vno.setText(model.getVehicle_no());
        holder.tv_phone.setText(model.getPhone());
        holder.tv_place.setText(model.getPlace());
        // The number is read back from the text view at click time rather than from the model. An
        // empty text makes the tap do nothing.
        holder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!holder.tv_phone.getText().toString().contentEquals(""))
                    globalStuffs.CallPhone(activity,holder.tv_phone.getText().toString());
            }
        });
        // Padding is set on every bind because a recycled row view keeps the padding of its last
        // position. The first row gets 20 on top, the last row 20 at the bottom, and the others 5
        // on both. With a single row, position 0 matches first, giving 20 on top and 5 at the
        // bottom.
        if(position==0)
            holder.itemView.setPadding(0, 20, 0, 5);
        else if(position==array.size()-1)
            holder.itemView.setPadding(0, 5, 0, 20);
        else
            holder.itemView.setPadding(0, 5, 0, 5);

    }

    @Override
    public int getItemCount() {
        return array.size();
    }

}
