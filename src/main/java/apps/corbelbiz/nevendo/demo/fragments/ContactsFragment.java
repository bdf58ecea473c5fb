/*
 * Fetches delegates of one list type with a single POST and shows them in a RecyclerView through
 * DelegateAdaptor. The request starts in onCreate, before any view exists, so the adapter is
 * created there and the view only attaches it later. The reply appends rows to delegateList and
 * tells the adapter whether more records exist by comparing record_count with the rows held.
 * setType must be called before onCreate, since the URL is built from type at that point.
 */
package apps.corbelbiz.nevendo.demo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.LoginActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of delegates of the given type. Rows accumulate in delegateList across requests.
 */
public class ContactsFragment extends Fragment {
    private RecyclerView listView;
    private ArrayList<Delegate> delegateList = new ArrayList<Delegate>();
    private DelegateAdaptor adapter;
    private ProgressDialog pDialog;
    SharedPreferences pref;
    String type = "";
    int page_no = 0;
    String pagesize = "50";
    /**
     * Starts true, so the adapter treats the list as complete until a reply shows record_count
     * above the number of rows held.
     */
    boolean isLastPage = true;
    int record_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pDialog = new ProgressDialog(getContext());
        pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        // The adapter holds delegateList itself, so rows added later appear after
        // notifyDataSetChanged.
        adapter = new DelegateAdaptor(getActivity(), delegateList);
        adapter.setIsLastPage(isLastPage);
        getJSON();

    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delegates, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lvList);
        listView.setAdapter(adapter);

    }

    public void getJSON() {
        page_no = page_no + 1;
        pDialog.setMessage("Loading...");

        // Type and saved token travel in the query string, and a token that was never saved is
        // sent empty.
        final String url = GlobalStuffs.contact_listURL + "&list_type=" + type + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        // The logged copy of the URL leaves out the token.
        final String loggedUrl = GlobalStuffs.contact_listURL + "&list_type=" + type;
        Log.d("str", "url" + loggedUrl);
        pDialog.show();
        // making fresh volley request and getting json
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                url, null, object -> {
            Log.d("cat", "urlprDet" + loggedUrl + "  urlprDe response>>>>>>>>>>>>" + object.toString());
            try {
                boolean status = object.getBoolean("status");
                if (status) {
                    // record_count is the server's total, read before the rows. It keeps its old
                    // value when status is false.
                    record_count = object.getInt("record_count");
                    JSONArray jsonArray = object.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Delegate delegate = new Delegate();
                        // The badge field fills the delegate's name. A missing key throws and
                        // stops the loop, keeping the rows added so far.
                        delegate.setId(obj.getString("delegate_id"));
                        delegate.setName(obj.getString("badge"));
                        delegate.setDesignation(obj.getString("designation"));
                        delegate.setCompany(obj.getString("company"));
                        delegate.setImage(obj.getString("img_link"));
                        delegateList.add(delegate);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // An invalid token opens the login screen; any other failure msg is ignored.
                    if (object.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pDialog.hide();
            pDialog.dismiss();
            // Runs after success and failure replies alike. Example: record_count 120 with 50 rows
            // held gives isLastPage false, while 50 of 50 gives true.
            if (record_count > delegateList.size()) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            adapter.setIsLastPage(isLastPage);
            adapter.notifyDataSetChanged();

        }, error -> {
            error.printStackTrace();
            pDialog.hide();
            pDialog.dismiss();
            // A failed request marks the list as complete.
            adapter.setIsLastPage(true);
            adapter.notifyDataSetChanged();
        });

        // Adding request to volley request queue
        int socketTimeout = 2000;// 2 seconds
        // 2 second timeout with up to 10 retries, and backoff 1.0 doubles the timeout on each, so
        // a dead server keeps the error listener waiting a long time.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

}
