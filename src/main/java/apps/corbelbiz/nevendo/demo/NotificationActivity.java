/*
 * Lists the user's notifications fetched from the server and opens the details of one when it is
 * tapped. onCreate builds the views and the adapter around notificationList, then getJSON posts
 * the stored token to notificationListURL and refills that same list from the reply, so the
 * adapter only needs to be told that the data changed. An "Invalid Token" reply ends the session
 * through GlobalStuffs.InvalidToken, and onResume sends the user to Error_activity whenever the
 * device has no network.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.adapter.NotificationAdapter;
import apps.corbelbiz.nevendo.demo.model.NotificationModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notifications. A tap opens NotificationDetailsActivity, which marks the notification
 * read on the server; the row is shown as read ("20") from then on.
 */
public class NotificationActivity extends AppCompatActivity {
    ListView listView;
    NotificationAdapter adapter;
    /**
     * Created with the field, so this list object is the one handed to the adapter in onCreate;
     * getJSON clears and refills it in place and never assigns a new list.
     */
    ArrayList<NotificationModel> notificationList = new ArrayList<NotificationModel>();
    SharedPreferences pref;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Notifications");
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(NotificationActivity.this, UserBadge.class)));

        globalStuffs = new GlobalStuffs();
        // The token is read from these preferences on each getJSON call, not once here.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        progressDialog = new ProgressDialog(NotificationActivity.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so it stays up while the request is pending; every path through the
        // response and error listeners dismisses it.
        progressDialog.setCancelable(false);

        listView = findViewById(R.id.lvList);
        adapter = new NotificationAdapter(this, notificationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            NotificationModel model = notificationList.get(position);
            Intent intent = new Intent(NotificationActivity.this, NotificationDetailsActivity.class);
            // The row's fields go along as extras; status carries the value from before this tap,
            // since it is set to "20" only after startActivity.
            intent.putExtra("id", model.getId());
            intent.putExtra("title", model.getTitle());
            intent.putExtra("content", model.getContent());
            intent.putExtra("date", model.getDate());
            intent.putExtra("time", model.getTime());
            intent.putExtra("status", model.getStatus());
            startActivity(intent);
            // The details screen marks it read, so it is drawn as read when the user comes back.
            model.setStatus("20");
            adapter.notifyDataSetChanged();
        });

        // Loaded once per creation; coming back from the details screen does not reload, so the
        // local "20" set in the tap handler is what the row shows.
        getJSON();
    }

    public void getJSON() {
        // An empty string is sent when no token is stored, and the server's reply then decides the
        // branch taken below.
        String url = GlobalStuffs.notificationListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + GlobalStuffs.notificationListURL);
        progressDialog.show();
        // A POST with a null body, so the token travels only in the query string.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, response -> {
            Log.d("cat", "urlprDet" + GlobalStuffs.notificationListURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {
                // The reply must carry status and, on success, an info array whose objects each
                // hold id, title, content, date, time and status; any missing key throws
                // JSONException.
                if (response.getBoolean("status")) {
                    // Cleared only when the reply succeeds, so a failed reply leaves the rows
                    // already shown.
                    notificationList.clear();
                    JSONArray jsonArray = response.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        NotificationModel model = new NotificationModel();
                        model.setId(obj.getString("id"));
                        model.setTitle(obj.getString("title"));
                        model.setContent(obj.getString("content"));
                        model.setDate(obj.getString("date"));
                        model.setTime(obj.getString("time"));
                        model.setStatus(obj.getString("status"));
                        notificationList.add(model);
                    }
                    adapter.notifyDataSetChanged();
                    // An empty info array leaves an empty list and a short toast.
                    if (notificationList.size() == 0) {
                        Toast.makeText(NotificationActivity.this, "No notifications", Toast.LENGTH_SHORT).show();
                    }
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    // Dismissed before InvalidToken finishes this activity; the return then skips
                    // the dismiss below.
                    progressDialog.dismiss();
                    GlobalStuffs.InvalidToken(NotificationActivity.this);
                    return;
                } else {
                    Toast.makeText(NotificationActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            progressDialog.dismiss();
        }, error -> {
            error.printStackTrace();
            progressDialog.dismiss();
            // Volley's error text is shown as it is, e.g. after the retries set below have all
            // timed out.
            Toast.makeText(NotificationActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });

        // DefaultRetryPolicy with a 2000 ms first timeout and up to 10 retries; each retry adds
        // the current timeout times 1.0, so the timeouts run 2 s, 4 s, 8 s and so on before the
        // error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        // Queued under AppController's default TAG, so cancelPendingRequests(AppController.TAG)
        // would cancel it along with the other requests queued without a tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        // Checked on every return to this screen: with no network Error_activity opens and
        // finishes once the device is connected again; with a network a background server check
        // starts, and the value it returns is not used here.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(NotificationActivity.this, Error_activity.class));
        }
        super.onResume();
    }
}
