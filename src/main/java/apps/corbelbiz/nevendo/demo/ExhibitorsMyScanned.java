/*
 * Lists the exhibitors the logged-in user has scanned. onCreate binds a RecyclerView to
 * exhibitorList through ExhibitorsAdaptor, then getjson posts the session token. Each entry in the
 * response becomes an Exhibitor appended to the list, and the adapter is then notified. Guests get
 * an alert instead of the badge screen.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ExhibitorsAdaptor;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsMyScanned extends AppCompatActivity {
    SharedPreferences pref;
    /**
     * This list is passed to the adapter in onCreate. getjson appends to it and then calls
     * notifyDataSetChanged so the rows appear.
     */
    ArrayList<Exhibitor> exhibitorList = new ArrayList<>();
    ExhibitorsAdaptor adapter;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;
    RecyclerView listView;
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_my_scanned);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        globalStuffs = new GlobalStuffs();
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        //----internet check---//
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(ExhibitorsMyScanned.this, Error_activity.class));
        } //----internet check---//
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("My Scanned Exhibitors");
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(ExhibitorsMyScanned.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(this);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        listView = findViewById(R.id.listView);
        adapter = new ExhibitorsAdaptor(this, exhibitorList);
        listView.setAdapter(adapter);
        // The whole list arrives in one response with no paging parameters, so the adapter is told
        // there is no further page.
        adapter.setIsLastPage(true);
        getjson();
        GlobalStuffs.setBannerAds("my_scanned", this);
    }

    private void getjson() {
        // Only the token is appended, so the server picks the user's scans from the session.
        String url = GlobalStuffs.exhibitor_scanned_list + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("exhibitor_scanned_list", "getjson: " +url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("SendPatch", "respone" + response);
            try {
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject obj = info.getJSONObject(i);
                        Exhibitor exhibitor = new Exhibitor();
                        exhibitor.setId(obj.getString("id"));
                        exhibitor.setName(obj.getString("name"));
                        exhibitor.setLogo(obj.getString("logo"));
                        // The "about" text is stored with setAddress, so that is the value the
                        // adapter receives as the address.
                        exhibitor.setAddress(obj.getString("about"));
                        exhibitor.setPic(obj.getString("pic"));
                        // Every key is read with getString, so one missing key in any entry
                        // throws. Exhibitors added before it stay in the list and the catch
                        // shows them.
                        exhibitor.setBooth(obj.getString("exhibitor_stall_no"));

                        exhibitorList.add(exhibitor);
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.hide();
                } else {
                    // A false status is acted on only for an invalid token. Any other message is
                    // ignored and the list stays empty.
                    if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {

                        GlobalStuffs.InvalidToken(this);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
                adapter.notifyDataSetChanged();
            }
        }, error -> {
            // Network failures show the error's text in a toast, and the list stays as it was.
            error.printStackTrace();
            Toast.makeText(this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });
        // Uses a 1000 ms initial timeout with 5 retries, each waiting twice as long as the last
        // (about a minute in all).
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                5,
                1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
