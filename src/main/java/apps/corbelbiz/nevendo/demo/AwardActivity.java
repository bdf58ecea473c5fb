/*
 * Shows award categories, each with its list of awards, fetched once from the server when the
 * screen opens. onCreate reads the guest flag and wires the toolbar back, user-badge and scan
 * buttons; for guests the last two show a guest alert instead. It then attaches an AwardAdapter to
 * the list and calls getJson. getJson posts to award_list with the stored token, parses the info
 * array into CategorySponsorModel entries holding SponsorModel awards, appends them to the list
 * the adapter already holds and tells the adapter to redraw. An invalid-token reply goes to
 * GlobalStuffs.InvalidToken, and a network error shows a toast.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.AwardAdapter;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends AppCompatActivity {

    GlobalStuffs globalStuffs;
    /**
     * Read once in onCreate from shared preferences, defaulting to false, so a change to the guest
     * flag takes effect only when the activity is recreated.
     */
    Boolean guest;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Awards");

        AppCompatImageView back = findViewById(R.id.ivleftIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatImageView user = findViewById(R.id.imageView7);
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get the GlobalStuffs guest alert instead of the badge screen; the same
                // gate guards the scan button below.
                if (guest == false) {
                    Intent i = new Intent(AwardActivity.this, UserBadge.class);
                    startActivity(i);
                }
                else {
                    globalStuffs.GuestAlert(AwardActivity.this);
                }
            }
        });

        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (guest == false) {
                    GlobalStuffs.CaptureActivity(AwardActivity.this);
                }
                else {
                    globalStuffs.GuestAlert(AwardActivity.this);
                }

            }
        });



        recyclerView = findViewById(R.id.recycler_one);
        // The adapter keeps arrayList itself, which the field initializer has already created
        // before onCreate runs; getJson appends to this same list, so a notifyDataSetChanged call
        // is all that is needed to show new rows.
        adapter = new AwardAdapter(arrayList, this);
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so the response always has an adapter to notify.
        getJson();
        GlobalStuffs.setBannerAds("awards_list", AwardActivity.this);
    }

    /**
     * Filled only by getJson and never cleared, so each call would append another copy of the
     * categories; onCreate is its only caller.
     */
    ArrayList<CategorySponsorModel> arrayList = new ArrayList<>();
    RecyclerView recyclerView;
    AwardAdapter adapter;


    /**
     * Only builds and queues the request; both listeners run later on the main thread, where
     * Volley delivers responses, so they can touch views and the adapter directly.
     */
    private void getJson() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // A missing token gives an empty string, which is still appended to the URL.
        String token = pref.getString(GlobalStuffs.PrefToken, "");

        // The endpoint name and token are joined onto GlobalStuffs.domain as they are; the POST
        // itself carries no body.
        String url = GlobalStuffs.domain + "award_list&token=" + token;
        // The logged text leaves out the token part of the URL.
        Log.d("awardurl", "getJson: " + GlobalStuffs.domain + "award_list");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", "onResponse: " + response.toString());

                        try {
                            // A missing "status" throws JSONException, which the catch below
                            // prints, so the list stays empty.
                            if (response.getBoolean("status")) {
                                // info holds the categories, each with a category_name and an
                                // awards array.
                                JSONArray array = response.getJSONArray("info");

                                // Any missing field in a category or award aborts parsing at that
                                // point; categories added before it stay in the list and show.
                                for (int i=0;i<array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    CategorySponsorModel model = new CategorySponsorModel();

                                    model.setName(object.getString("category_name"));

                                    JSONArray awardArray = object.getJSONArray("awards");
                                    ArrayList<SponsorModel> awards = new ArrayList<>();

                                    for (int j=0; j<awardArray.length();j++){

                                        JSONObject awardObject = awardArray.getJSONObject(j);
                                        SponsorModel award = new SponsorModel();

                                        // Award fields fill SponsorModel's sponsor setters:
                                        // award_name becomes the sponsor name, award_image the
                                        // image, award_website the website and award_date the
                                        // date.
                                        award.setId(awardObject.getString("award_id"));

                                        award.setSponsor_name(awardObject.getString("award_name"));

                                        award.setSponsor_image(awardObject.getString("award_image"));

                                        award.setSponsor_website(awardObject.getString("award_website"));

                                        award.setSponsor_date(awardObject.getString("award_date"));

                                        award.setAward_description(awardObject.getString("award_description"));

                                        awards.add(award);
                                    }

                                    model.setSponsor(awards);

                                    // A category is added only after all its awards parse, so a
                                    // partly read category never appears.
                                    arrayList.add(model);

                                }
                                // A JSONException skips this; the catch below notifies instead.
                                adapter.notifyDataSetChanged();
                            }
                            else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                // Reached when status is false and msg equals
                                // GlobalStuffs.Invalid_Token; any other false-status message is
                                // ignored, and a missing msg lands in the catch.
                                globalStuffs.InvalidToken(AwardActivity.this);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Redraws whatever categories were added before parsing failed.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, error -> {
                    error.printStackTrace();
                    // error.toString() starts with the Volley error class name, so the user sees
                    // that raw text.
                    Toast.makeText(AwardActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                });

        // Access the RequestQueue through your singleton class.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set above gives a 1000 ms initial timeout, up to 10 retries and
        // Volley's default backoff multiplier.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
