/*
 * Loads and shows the delegate's pickup details and logistics files. onCreate checks connectivity,
 * reads the guest flag and binds both adapters before either request is queued, so the response
 * callbacks always find a non-null adapter. getpickup and getlogistics each send one Volley GET
 * carrying the saved session token, parse the "info" array into LogisticsModel rows and notify
 * their adapter. Volley delivers both callbacks on the main thread, but which response arrives
 * first is not fixed. The pickup response also decides whether the main layout is visible.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.CommunityAdaptor;
import apps.corbelbiz.nevendo.demo.adapter.LogisticsAdapter;
import apps.corbelbiz.nevendo.demo.model.LogisticsModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows two lists on one screen: pickup details in recycler (pickupList via CommunityAdaptor) and
 * logistics files in recyclerLog (documentList via LogisticsAdapter). Both lists only grow; nothing
 * clears them before a request appends.
 */
public class LogisticsActivity extends AppCompatActivity {
    /**
     * Created in onCreate after the badge listener is attached; the listener only reads it on a
     * tap, and onResume runs after onCreate, so both find it set.
     */
    GlobalStuffs globalStuffs;
    ArrayList<LogisticsModel> pickupList = new ArrayList<>();
    ArrayList<LogisticsModel> documentList = new ArrayList<>();
    CommunityAdaptor adaptor;
    RecyclerView recycler, recyclerLog;
    LogisticsAdapter log_adapter;
    SharedPreferences pref;
    /**
     * Read from preferences once in onCreate, defaulting to false. A badge tap opens UserBadge for
     * a signed-in user and shows the guest alert otherwise.
     */
    Boolean guest;
    ImageView img_img;
    TextView tv_text;
    /**
     * Holds the pickup section, which getpickup shows only when the response carries at least one
     * pickup row.
     */
    LinearLayout main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        recycler = findViewById(R.id.recycler);
        recyclerLog = findViewById(R.id.recycler_log);
        recycler.setNestedScrollingEnabled(false);
        recyclerLog.setNestedScrollingEnabled(false);
        img_img = findViewById(R.id.img_img);
        tv_text = findViewById(R.id.tv_text);
        main = findViewById(R.id.main_layout);

        TextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Logistics");

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                Intent intent = new Intent(LogisticsActivity.this, UserBadge.class);
                startActivity(intent);
            } else {
                globalStuffs.GuestAlert(LogisticsActivity.this);
            }
        });

        globalStuffs = new GlobalStuffs();
        // With no connection Error_activity is started on top of this screen, but onCreate carries
        // on and still queues both requests.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent error_intent = new Intent(LogisticsActivity.this, Error_activity.class);
            startActivity(error_intent);
        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        // The adapters are bound to the same list objects the responses later fill, so
        // notifyDataSetChanged is enough to show new rows; replacing pickupList or documentList with
        // a new list would leave the adapters showing the old one.
        adaptor = new CommunityAdaptor(LogisticsActivity.this, pickupList);
        recycler.setAdapter(adaptor);
        log_adapter = new LogisticsAdapter(LogisticsActivity.this, documentList);
        recyclerLog.setAdapter(log_adapter);
        // Both requests are queued here and run independently; neither waits for the other to
        // finish.
        getpickup();

        getlogistics();
    }

    /**
     * Builds the request URL by appending the stored token, which is empty when none is saved. On
     * success it appends one LogisticsModel per entry to documentList.
     */
    private void getlogistics() {
        GlobalStuffs globalStuffs = new GlobalStuffs();
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String prefToken = pref.getString(GlobalStuffs.PrefToken, "");
        String urlSource = GlobalStuffs.logisticsURL + "&token=" + prefToken;
        // Only the base URL is logged, so the token does not reach the log.
        Log.d("logisticsURL", "getpickup: " + GlobalStuffs.logisticsURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlSource, null,
                response -> {
                    try {

                        // A response without a boolean "status" throws JSONException and falls
                        // into the catch below.
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONArray documents = response.getJSONArray("info");
                            // A missing "info" array or a missing field in any entry throws
                            // JSONException, which drops the rest of the loop; rows added before
                            // the failing entry stay in documentList and the catch shows them.
                            for (int i = 0; i < documents.length(); i++) {
                                JSONObject documentJson = documents.getJSONObject(i);
                                LogisticsModel document = new LogisticsModel();

                                document.setType(documentJson.getString("logistics_type"));
                                document.setLog_name(documentJson.getString("logistics_name"));
                                document.setPdf(documentJson.getString("logistics_file"));
                                documentList.add(document);
                            }
                            // The adapter is notified once, after every entry has been added,
                            // rather than once per row.
                            log_adapter.notifyDataSetChanged();
                        } else {
                            // On status false an invalid token ends the session; any other server
                            // message is shown as is and the list is left unchanged.
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) GlobalStuffs.InvalidToken(this); else
                            Toast.makeText(LogisticsActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        log_adapter.notifyDataSetChanged();
                    }
                },
                error -> error.printStackTrace());
        // 5000 ms timeout and one retry at 10000 ms, as the other list reads.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
                1.0f));


        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Works like getlogistics but fills pickupList. It also shows or hides the main layout, and on
     * a false status it shows no message.
     */
    private void getpickup() {
        GlobalStuffs globalStuffs = new GlobalStuffs();
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String prefToken = pref.getString(GlobalStuffs.PrefToken, "");
        String urlSource = GlobalStuffs.delPickupURL + "&token=" + prefToken;
        Log.e("getpickup", GlobalStuffs.delPickupURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlSource, null,
                response -> {
                    try {

                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONArray pickup = response.getJSONArray("info");
                            // An empty "info" array hides the whole pickup section instead of
                            // showing an empty list.
                            if (pickup != null && pickup.length() > 0) {
                                for (int i = 0; i < pickup.length(); i++) {
                                    JSONObject pickupjson = pickup.getJSONObject(i);
                                    LogisticsModel pickupDetails = new LogisticsModel();

                                    // All six pickup fields are required. A missing one throws,
                                    // which stops the loop: rows added so far are shown by the
                                    // catch, and the section keeps its previous visibility.
                                    pickupDetails.setDate(pickupjson.getString("pickup_date"));
                                    pickupDetails.setTime(pickupjson.getString("pickup_time"));
                                    pickupDetails.setPlace(pickupjson.getString("pickup_place"));
                                    pickupDetails.setVehicle_no(pickupjson.getString("pickup_vehicle_no"));
                                    pickupDetails.setDriver_name(pickupjson.getString("pickup_driver_name"));
                                    pickupDetails.setPhone(pickupjson.getString("pickup_driver_phone"));
                                    pickupList.add(pickupDetails);
                                }
                                adaptor.notifyDataSetChanged();
                                main.setVisibility(View.VISIBLE);
                            } else {
                                main.setVisibility(View.GONE);
                            }
                        } else {
                            // A false status hides the section without telling the user why.
                            main.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        adaptor.notifyDataSetChanged();
                    }
                },
                error -> error.printStackTrace());
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
                1.0f));


        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    protected void onResume() {
        // The same connectivity check runs each time the screen returns to the foreground,
        // starting Error_activity whenever no network is connected.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent error_intent = new Intent(LogisticsActivity.this, Error_activity.class);
            startActivity(error_intent);
        }
        super.onResume();
    }
}
