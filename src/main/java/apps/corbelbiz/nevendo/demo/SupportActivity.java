/*
 * Lists support contacts grouped by category. onCreate sets the toolbar, wires the guest-aware
 * badge and scan buttons, and binds an adapter to the empty array. getjson then posts the saved
 * token and appends one SupportCategoryModel per category, each holding its SupportModel entries,
 * before refreshing the adapter. An invalid-token reply hands control to
 * GlobalStuffs.InvalidToken, and request errors are only logged.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.SupportFirstAdapter;
import apps.corbelbiz.nevendo.demo.model.SupportCategoryModel;
import apps.corbelbiz.nevendo.demo.model.SupportModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {

    RecyclerView recycler;
    SupportFirstAdapter adapter;
    /**
     * Filled in place by getjson after the adapter receives it. It is only appended to and never
     * cleared here.
     */
    ArrayList<SupportCategoryModel> array = new ArrayList<>();
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Read from preferences once, in onCreate. The badge and scan handlers both branch on it.
     */
    Boolean guest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        recycler = findViewById(R.id.recycler_one);
        globalStuffs=new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest=pref.getBoolean(GlobalStuffs.Prefguest, false);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Support");
        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest)
                {
                    Intent intent =new Intent(SupportActivity.this, UserBadge.class);
                    // Started through the clicked view's context, which is this activity.
                    v.getContext().startActivity(intent);
                }
                else
                {
                    globalStuffs.GuestAlert(SupportActivity.this);
                }

            }
        });
        // Created before the request is sent, so the response only has to append and notify.
        adapter = new SupportFirstAdapter(SupportActivity.this, array);
        recycler.setAdapter(adapter);

        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    GlobalStuffs.CaptureActivity(SupportActivity.this);
                } else {
                    globalStuffs.GuestAlert(SupportActivity.this);

                }
            }
        });
        getjson();
        GlobalStuffs.setBannerAds("support",this);


    }

    /**
     * Posts with no body, so the URL with its token query is all the server receives.
     */
    private void getjson() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String url = GlobalStuffs.supportListURL + "&token=" + token;
        Log.d("supportListURL", "getjson: " + GlobalStuffs.supportListURL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {

                        JSONArray categoryArray = response.getJSONArray("info");


                        for (int i = 0; i < categoryArray.length(); i++) {

                            JSONObject object = categoryArray.getJSONObject(i);
                            SupportCategoryModel model = new SupportCategoryModel();
                            model.setName(object.getString("category_name"));

                            Log.d("category_name", "onResponse: " + object.getString("category_name"));
                            JSONArray supportArray = object.getJSONArray("supports");
                            ArrayList<SupportModel> list = new ArrayList<>();
                            for (int j = 0; j < supportArray.length(); j++) {
                                JSONObject jsonObject = supportArray.getJSONObject(j);
                                SupportModel smodel = new SupportModel();
                                Log.d("support_id", "onResponse: " + jsonObject.getString("support_id"));
                                smodel.setId(jsonObject.getString("support_id"));
                                smodel.setName(jsonObject.getString("support_name"));
                                smodel.setPhone(jsonObject.getString("support_mobile"));
                                // Priority is kept as the raw string from the response. Nothing is
                                // sorted here, so entries keep the server's order.
                                smodel.setPriority(jsonObject.getString("support_priority"));

                                list.add(smodel);
                            }
                            model.setSupport(list);

                            // A category is added only after all of its supports parse. A
                            // JSONException partway through a category therefore drops that whole
                            // category, while earlier ones remain in array.
                            array.add(model);
                        }


                        // The adapter is notified only here, after every category has parsed.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Compares with the literal text "Invalid Token". Any other failure
                        // message is ignored and the list stays empty.
                        if (response.getString("msg").contentEquals("Invalid Token")){
                            GlobalStuffs.InvalidToken(SupportActivity.this);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> error.printStackTrace());

        // 1 second first timeout, 10 retries and backoff 1.0 give up to 11 attempts, each doubling
        // the timeout and resending the POST.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
