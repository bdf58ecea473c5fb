/*
 * Fetches the video bytes in one POST with the saved token and turns the reply's info array into
 * VideoBytesModel items. Each item gets its title, its video value and a Delegate list built from
 * its delegates array. The items are appended to the list given to VideoBytesAdapter in onCreate,
 * and notifyDataSetChanged is called once, after the whole array is read. A failed status with the
 * invalid-token message hands over to GlobalStuffs.InvalidToken; any other failure appends
 * nothing.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.VideoBytesAdapter;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.VideoBytesModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi Media: the video bytes, each with its title and its delegates, from one video_bytes
 * request.
 */
public class VideoBytesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Handed to the adapter in onCreate and only appended to by getJson, so it must exist before
     * the adapter is made.
     */
    ArrayList<VideoBytesModel> arrayList = new ArrayList<>();
    VideoBytesAdapter adapter;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_bytes);

        globalStuffs = new GlobalStuffs();
        AppCompatTextView textview = findViewById(R.id.tvToolbarTitle);
        // With no menu chosen in GlobalStuffs.menusModel, the title falls back to "Multi Media".
        textview.setText(GlobalStuffs.menusModel == null ? "Multi Media" : GlobalStuffs.menusModel.getMenusName());
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());

        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));
        }

        recyclerView = findViewById(R.id.recycler_one);
        // The adapter is set before getJson runs, so the reply, which arrives later on the main
        // thread, has an adapter to notify.
        adapter = new VideoBytesAdapter(arrayList, this);
        recyclerView.setAdapter(adapter);
        getJson();
    }

    private void getJson() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String url = GlobalStuffs.videoBytesURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        // Logs the bare URL, without the token appended above.
        Log.d("videobytes", "getJson: " + GlobalStuffs.videoBytesURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    JSONArray array = response.getJSONArray("info");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        VideoBytesModel model = new VideoBytesModel();
                        model.setTitle(object.getString("title"));
                        model.setVideo(object.getString("video"));
                        JSONArray delegateArray = object.getJSONArray("delegates");
                        ArrayList<Delegate> delegates = new ArrayList<>();
                        for (int j = 0; j < delegateArray.length(); j++) {
                            Delegate delegate = new Delegate();
                            // Each delegate entry gives its delegate_id as the id and its badge as
                            // the name.
                            delegate.setId(delegateArray.getJSONObject(j).getString("delegate_id"));
                            delegate.setName(delegateArray.getJSONObject(j).getString("badge"));
                            delegates.add(delegate);
                        }
                        model.setDelegates(delegates);
                        arrayList.add(model);
                    }
                    // One notification after the loop redraws every row this reply added.
                    adapter.notifyDataSetChanged();
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(VideoBytesActivity.this);
                }
            } catch (JSONException e) {
                // A missing key or a wrong type anywhere in the reply stops the parse here, and
                // the models already appended stay in the list.
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
        // Timeouts start at 1 s and double on each of up to 10 retries (1 s, 2 s, 4 s and so on),
        // for eleven tries in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
