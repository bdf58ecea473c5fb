/*
 * Loads a theme list and a list of abstracts from the server with Volley, and shows them in a
 * spinner and a RecyclerView. onCreate wires the views, then sends the theme request and the first
 * abstract request together, and both share one progress dialog. The search button and each
 * spinner choice clear the shared row list, store the search text or the chosen theme's id in
 * fields, and start a new abstract request whose parameters are read from those fields. themeNames
 * and catList are filled in the same order, so a spinner label can be mapped back to a category
 * id.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.AbstractAdaptor;
import apps.corbelbiz.nevendo.demo.model.AbstractModal;
import apps.corbelbiz.nevendo.demo.model.Category;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists abstracts from the server, filtered by a free-text search and by a theme picked in the
 * spinner. Each answer replaces the rows of the shared list, and the adapter over it is swapped
 * whenever a new query starts.
 */
public class AbstractActivity extends AppCompatActivity {
    /**
     * Spinner labels; index i names the same theme as catList.get(i), with the "Theme" placeholder
     * at index 0.
     */
    ArrayList<String> themeNames = new ArrayList<String>();
    ArrayList<String> ar2 = new ArrayList<String>();
    Spinner spinner;
    /**
     * search and category_id are read by getParams when Volley builds the request body, not when
     * getabstract is called; pagesize "1000" and st_with "0" are sent unchanged with every
     * request.
     */
    String search = "", theme_id = "", pagesize = "1000", st_with = "0", category_id = "";
    SharedPreferences pref;
    /**
     * Theme id and name pairs from gettheme, searched by name in the spinner listener to find the
     * id to send.
     */
    ArrayList<Category> catList = new ArrayList<>();
    ArrayAdapter<String> dataAdapter;
    EditText edt_search;
    AppCompatButton btn_search;
    ProgressDialog progressDialog;
    /**
     * Rows shown by the adapter; getabstract's answer refills this same instance, so any adapter
     * built over it sees the new rows.
     */
    ArrayList<AbstractModal> list = new ArrayList<>();
    AbstractAdaptor adaptor;
    RecyclerView recyclerView;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Abstract");
        findViewById(R.id.ivleftIcon).setOnClickListener(view -> {
            onBackPressed();
        });
        spinner = findViewById(R.id.spinner);
        edt_search = findViewById(R.id.edt_search);
        btn_search = findViewById(R.id.btn_search);
        recyclerView = findViewById(R.id.recycler);
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            startActivity(new Intent(this,UserBadge.class));
        });
        globalStuffs = new GlobalStuffs();
        // With no network the error screen is started, but the rest of onCreate still runs and
        // both requests below are still queued.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so back cannot dismiss it; it stays until a response handler hides it.
        progressDialog.setCancelable(false);

        // The adapter is attached before any data arrives; getabstract's notifyDataSetChanged
        // fills it later.
        adaptor = new AbstractAdaptor(this, list);
        recyclerView.setAdapter(adaptor);
        dataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, themeNames);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        btn_search.setOnClickListener(view -> {
            // The list is cleared before the request goes out, so earlier results do not mix with
            // the new ones. The response fills this same list asynchronously, so the new adapter
            // built below also sees it.
            list.clear();
            search = edt_search.getText().toString();
            getabstract();
            adaptor = new AbstractAdaptor(this, list);
            recyclerView.setAdapter(adaptor);

        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                list.clear();
                adaptor = new AbstractAdaptor(AbstractActivity.this, list);
                recyclerView.setAdapter(adaptor);
                // Finds the id whose name equals the chosen label. The loop does not stop at a
                // match, so with duplicate names the last one wins, and with no match category_id
                // keeps its old value. Picking "Theme" gives the placeholder id "", so theme_id is
                // sent empty. Example: catList [Theme/"", A/"7"] and label "A" set category_id to
                // "7".
                String item = spinner.getSelectedItem().toString();
                for (int i = 0; i < catList.size(); i++) {

                    if (item.contentEquals(catList.get(i).getName())) {
                        category_id = catList.get(i).getId();
                    }
                }
                getabstract();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The abstract request does not wait for the themes, so the first query goes out with
        // category_id "".
        gettheme();
        getabstract();
        GlobalStuffs.setBannerAds("abstract", AbstractActivity.this);
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(this));
    }

    private void getabstract() {
        // Local pref over the same preferences file as the field; getParams below reads this one.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String url = GlobalStuffs.abstractListURL;
        Log.d("abstractListURL", "getabstract: " + url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, response -> {
            Log.d("SendPatch", "respone" + response);
            Log.d("SendPatch", "response" + response);
            try {
                JSONObject obj = new JSONObject(response);
                Log.d("checkPatched", "status obj" + obj.getBoolean("status"));
                if (obj.getBoolean("status")) {
                    JSONArray array = obj.getJSONArray("info");
                    // Cleared again in the handler: if two queries overlap, each answer clears
                    // first, so the rows shown are those of the answer that arrives last.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // Every key must be present; getString throws JSONException on a missing
                        // one, and the catch below leaves the rows added so far in the list
                        // without a notify.
                        JSONObject object = array.getJSONObject(i);
                        AbstractModal abstractModal = new AbstractModal();
                        abstractModal.setId(object.getString("abstract_id"));
                        abstractModal.setHeading(object.getString("abstract_heading"));
                        abstractModal.setOrganisation(object.getString("organisation"));
                        abstractModal.setAuthor(object.getString("author"));
                        abstractModal.setFile(object.getString("abstract_file"));
                        list.add(abstractModal);
                    }
                    // The progress dialog is only hidden here on a successful status. On an error
                    // status or a network failure, the theme request's answer hides the dialog
                    // shown by gettheme.
                    adaptor.notifyDataSetChanged();
                    progressDialog.hide();
                } else {
                    // Only a msg equal to GlobalStuffs.Invalid_Token is acted on; any other
                    // failure message is dropped.
                    if (obj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(AbstractActivity.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
        }, error -> {
            // A network failure is only printed once the retry ends; nothing is shown and the list
            // stays empty from the earlier clear.
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, "")); //Token
                params.put("search", search);
                // Sent as theme_id; empty when no theme or the placeholder is chosen.
                params.put("theme_id",category_id);
                params.put("pagesize", pagesize);
                params.put("st_with", st_with);
                Log.d("getParams", "getParams: "+params.toString());
                return params;
            }


        };
        // First timeout 5 s; Volley's DEFAULT_MAX_RETRIES is 1, so with multiplier 1.0 the single
        // retry waits 10 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        AppController.getInstance().addToRequestQueue(sr, "api");
    }

    private void gettheme() {

        // The token goes in the query string of a GET built on GlobalStuffs.domain, unlike
        // getabstract's POST body.
        String url = GlobalStuffs.domain + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&type=theme_list";
        // Hidden by whichever handler of this request runs; getabstract's success path also hides
        // it.
        progressDialog.show();
        Log.d("gettheme", "gettheme: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, response -> {
                    try {
                        if (response.getBoolean("status")) {
                            // themeNames and catList are not cleared here, so each call appends
                            // after what is already there.
                            JSONArray array = response.getJSONArray("info");
                            // Example: info [{id "4", name "A"}, {id "9", name "B"}] gives
                            // themeNames ["Theme", "A", "B"] and catList ids ["", "4", "9"].
                            for (int i = 0; i < array.length(); i++) {

                                // The "Theme" placeholder is inserted once, before the first
                                // server item, so index 0 in both themeNames and catList is the
                                // no-filter choice. An empty info array adds no placeholder, leaving the
                                // spinner empty.
                                if (i == 0) {
                                    themeNames.add(i, "Theme");
                                    Category category = new Category();
                                    category.setId("");
                                    category.setName("Theme");
                                    catList.add(category);
                                }
                                JSONObject object = array.getJSONObject(i);
                                // Server item i goes to position i+1, behind the placeholder. This
                                // keeps themeNames aligned index for index with catList.
                                themeNames.add(i + 1, object.getString("name"));
                                Category category = new Category();
                                category.setId(object.getString("id"));
                                category.setName(object.getString("name"));

                                catList.add(category);
                            }
                            // The ArrayAdapter holds themeNames itself, so this notify is enough
                            // to show the new labels.
                            dataAdapter.notifyDataSetChanged();
                            progressDialog.hide();
                        } else {
                            progressDialog.hide();
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(AbstractActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    error.printStackTrace();
                    progressDialog.hide();
                    // Reached only after the retry policy below gives up.
                    Toast.makeText(AbstractActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                });
        // First timeout 2 s and up to 10 retries; multiplier 1.0 doubles the timeout each time (2,
        // 4, 8 s and so on).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, and on first start right after the same check in
        // onCreate.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
        super.onResume();
    }
}
