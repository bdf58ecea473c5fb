/*
 * Shows a paged, searchable list of delegates fetched from a server, with optional
 * delegate-category and business-type spinners as filters. onCreate reads the launch extras and
 * the menu configuration, wires the views, then calls getCat to fill the spinner lists and getJSON
 * to load the first page. getJSON posts the current filters together with page_no, appends the
 * parsed delegates to the shared delegateList, and derives isLastPage from the server's
 * record_count. The scroll listener calls getJSON again near the end of the list. Every filter
 * change clears delegateList, resets page_no to 0 and rebuilds the adapter before reloading, and
 * onDestroy cancels both tagged requests.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.Delegate;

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

public class DelegateListActivity extends AppCompatActivity {

    private RecyclerView lv;
    private DelegateAdaptor adapter;
    /**
     * The one list every adapter instance displays: each page is appended to it and each new
     * search clears it in place, so the same object is shared across rebuilt adapters.
     */
    ArrayList<Delegate> delegateList = new ArrayList<>();
    /**
     * Kept parallel to delegateTypes entry for entry, so a spinner position indexes both lists
     * directly.
     */
    ArrayList<Category> catList = new ArrayList<>();
    /**
     * Searched by display name in spinner2's handler to turn the selected text into business_id.
     */
    ArrayList<Category> businessList = new ArrayList<>();
    AppCompatSpinner spinner, spinner2;
    SharedPreferences pref;
    ArrayAdapter<String> dataAdapter, dataAdapter2;
    ArrayList<String> delegateTypes = new ArrayList<>();
    ArrayList<String> businessTypes = new ArrayList<>();

    /**
     * Number of the last page requested: getJSON increments it before sending, so the first
     * request sends 1, and the error handler decrements it again.
     */
    int page_no = 0;
    /**
     * pagesize is sent to the server as text and also parsed by the scroll listener as the minimum
     * item count before paging starts. category_id and business_id are overwritten with the
     * configured spinner values before the first load.
     */
    String pagesize = "50", st_with = "0", search = "", category_id = "", business_id = "";
    Boolean chat = false;
    GlobalStuffs globalStuffs;
    AppCompatEditText keyWord;
    /**
     * Both flags are passed to every DelegateAdaptor built in this class, so they must be settled
     * before the first adapter is created.
     */
    Boolean appoin;
    AppCompatButton ok;
    /**
     * Each flag stays true only until its spinner's first onItemSelected call, which it swallows.
     */
    boolean sp_load1 = true, sp_load2 = true;
    JSONObject dataOther = new JSONObject();
    /**
     * Both spinners default to shown with empty starting values when the menu carries no
     * configuration.
     */
    Boolean hasSpinner1 = true, hasSpinner2 = true;
    String spinner1_value = "", spinner2_value = "", key = "";
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_list_new);

        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        // Falls back to a fixed title when no menu model is set.
        if (GlobalStuffs.menusModel == null)
            tvToolbarTitle.setText("Delegates");
        else
            tvToolbarTitle.setText(GlobalStuffs.menusModel.getMenusName());

        ImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener((v -> onBackPressed()));

        appoin = false;
        Intent i = getIntent();
        // The Appoint extra takes precedence when both extras are present. With neither extra,
        // both flags stay false.
        if (i.hasExtra("Appoint")) {
            appoin = getIntent().getExtras().getBoolean("Appoint");
            chat = false;
        } else if (i.hasExtra("chat")) {
            chat = getIntent().getExtras().getBoolean("chat");
            appoin = false;
        }
        keyWord = findViewById(R.id.etKeyword);
        ImageView userBadge = findViewById(R.id.imageView7);
        userBadge.setOnClickListener((v) -> startActivity(new Intent(DelegateListActivity.this, UserBadge.class)));

        spinner = findViewById(R.id.spinner);
        spinner2 = findViewById(R.id.spinner2);

        ok = findViewById(R.id.btOk);
        // A new search resets paging to page 0 before getJSON raises it to 1. The adapter is
        // rebuilt around the cleared delegateList so that no stale rows remain.
        ok.setOnClickListener((v -> {
            delegateList.clear();
            page_no = 0;
            search = keyWord.getText().toString();
            adapter.notifyDataSetChanged();
            adapter = new DelegateAdaptor(DelegateListActivity.this, delegateList, appoin, chat);
            lv.setAdapter(adapter);
            getJSON();
        }));

        globalStuffs = new GlobalStuffs();
        // The activity does not finish when offline, so the rest of onCreate still runs and queues
        // its requests behind Error_activity.
        if (globalStuffs.isNetworkConnected(this) == true) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(DelegateListActivity.this, Error_activity.class);
            startActivity(intent);

        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // Logs only whether a token is stored, never the token itself.
        Log.d("token", "token" + (pref.getString(GlobalStuffs.PrefToken, "").isEmpty() ? " missing" : " present"));

        // A single non-cancelable dialog is shared by both requests. getCat shows it, and the
        // handlers of both requests hide it.
        progressDialog = new ProgressDialog(DelegateListActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);


        adapter = new DelegateAdaptor(DelegateListActivity.this, delegateList, appoin, chat);
        lv = findViewById(R.id.lvList);
        lv.setAdapter(adapter);
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lv.getLayoutManager();
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, which the
                // pastVisibleItem >= 0 check below filters out.
                int pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // Load the next page once the end of the list is reached
                if ((!isLoading && !isLastPage)) {
                    // Example with pagesize 50: after the first page totalItemCount is 50, and
                    // with first visible item 42 and 8 children shown, 42 + 8 = 50 >= 50 loads
                    // page 2. A result list shorter than 50 rows never pages.
                    if ((visibleItemCount + pastVisibleItem) >= totalItemCount && pastVisibleItem >= 0 && totalItemCount >= Integer.valueOf(pagesize)) {
                        getJSON();
                    }
                }
            }
        });

        findViewById(R.id.btScan).setOnClickListener((v -> GlobalStuffs.CaptureActivity(this)));

        dataAdapter = new ArrayAdapter<String>(DelegateListActivity.this, android.R.layout.simple_spinner_item, delegateTypes);
        dataAdapter2 = new ArrayAdapter<String>(DelegateListActivity.this, android.R.layout.simple_spinner_item, businessTypes);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner2.setAdapter(dataAdapter2);

        try {
            // Each key is required. A missing key throws, the exception is caught, and only the
            // values read before it take effect. For example, if spinner2_value is absent, both
            // flags and spinner1_value are still set.
            if (GlobalStuffs.menusModel != null && !GlobalStuffs.menusModel.getOtherData().contentEquals("")) {
                dataOther = new JSONObject(GlobalStuffs.menusModel.getOtherData());
                hasSpinner1 = dataOther.getBoolean("spinner1");
                hasSpinner2 = dataOther.getBoolean("spinner2");
                spinner1_value = dataOther.getString("spinner1_value");
                spinner2_value = dataOther.getString("spinner2_value");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without this listener, category_id keeps spinner1_value for every request and the filter
        // row is hidden.
        if (hasSpinner1) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int i, long id) {

                    // Ignore the selection fired when the spinner is first set up
                    if (sp_load1) {
                        sp_load1 = false;
                        return;
                    }

                    delegateList.clear();
                    search = keyWord.getText().toString();
                    page_no = 0;
                    adapter.notifyDataSetChanged();
                    adapter = new DelegateAdaptor(DelegateListActivity.this, delegateList, appoin, chat);
                    lv.setAdapter(adapter);

                    // Index i matches catList because both delegateTypes and catList start with the "Delegate
                    // Type" placeholder at position 0. That placeholder has an empty id, which
                    // sends an empty category_id.
                    category_id = catList.get(i).getId();
                    Log.e("SAM PT", catList.get(i).getId() + "<+==" + i);
                    getJSON();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            findViewById(R.id.llspinner1).setVisibility(View.GONE);
        }

        if (hasSpinner2) {
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int i, long id) {

                    // Ignore the selection fired when the spinner is first set up
                    if (sp_load2) {
                        sp_load2 = false;
                        return;
                    }
                    delegateList.clear();
                    search = keyWord.getText().toString();
                    page_no = 0;
                    adapter.notifyDataSetChanged();
                    adapter = new DelegateAdaptor(DelegateListActivity.this, delegateList, appoin, chat);
                    lv.setAdapter(adapter);

                    // The business is resolved by its displayed name rather than by position i, so
                    // it does not depend on businessList and businessTypes staying aligned.
                    String selectedName = spinner2.getSelectedItem().toString();

                    Log.e("tag", businessList.size() + " " + i + " " + selectedName);
                    // The loop does not stop at the first match, so a later entry with the same
                    // name overwrites business_id.
                    for (int is = 0; is < businessList.size(); is++) {
                        // Choosing the "Business Type" placeholder matches the placeholder entry,
                        // whose empty id clears the business filter.
                        if (selectedName.contentEquals(businessList.get(is).getName())) {
                            business_id = businessList.get(is).getId();
                            Log.e("tag", business_id + " " + is);
                        }
                    }
                    getJSON();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            findViewById(R.id.llspinner2).setVisibility(View.GONE);
        }

        Log.e("spinner1 value", spinner1_value);
        // These assignments run before either request returns, so the first getJSON already
        // carries the menu-configured filters.
        this.category_id = spinner1_value;
        this.business_id = spinner2_value;
        // Both requests go out at once and do not wait for each other. The delegate page may
        // arrive before or after the spinner lists are filled.
        getCat();
        getJSON();

        GlobalStuffs.setBannerAds("delegates_list", this);
    }


    /**
     * Fills both spinner lists from one response. Each list starts with a placeholder whose id is
     * empty, so entry i+1 in delegateTypes lines up with catList. Only spinner1 has its starting selection
     * restored.
     */
    public void getCat() {

        // Here the token travels in the URL, whereas getJSON sends it in the POST body.
        String urlCAt = GlobalStuffs.categoryListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + GlobalStuffs.categoryListURL);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                urlCAt, null, response -> {

            Log.d("cat", "urlCAt" + GlobalStuffs.categoryListURL + "  Cat response>>>>>>>>>>>>" + response.toString());
            try {
                // When status is false, nothing is added to either list and the dialog is still
                // closed below.
                if (response.getBoolean("status")) {
                    JSONObject jObjInfo = response.getJSONObject("info");
                    if (hasSpinner1) {
                        JSONArray catArray = jObjInfo.getJSONArray("delegate_category");
                        int position = 0;
                        delegateTypes.add(0, "Delegate Type");
                        Category cat = new Category();
                        cat.setId("");
                        cat.setName("Delegate Type");
                        catList.add(cat);

                        for (int i = 0; i < catArray.length(); i++) {
                            JSONObject jobj = catArray.getJSONObject(i);
                            delegateTypes.add(i + 1, jobj.getString("name"));

                            cat = new Category();
                            cat.setId(jobj.getString("id"));
                            cat.setName(jobj.getString("name"));
                            catList.add(cat);
                            // Example: with spinner1_value "7" and server ids "3" then "7", the
                            // match is at i = 1, giving position 2, which is the matching index in
                            // delegateTypes because the placeholder sits at 0. With no match,
                            // position stays 0, the placeholder.
                            if (spinner1_value.contentEquals(cat.getId()))
                                position = i + 1;
                        }

                        dataAdapter.notifyDataSetChanged();
                        category_id = spinner1_value;
                        // If this changes the selection after sp_load1 has been cleared, the
                        // listener above treats it like a user choice, clearing the list and
                        // reloading.
                        spinner.setSelection(position);
                    }
                    if (hasSpinner2) {
                        // The array is read under the key "bussiness" exactly as written. A
                        // response without it throws and skips the rest of this block.
                        JSONArray businessArray = jObjInfo.getJSONArray("bussiness");
                        int position = 0;
                        businessTypes.add(0, "Business Type");
                        Category cat = new Category();
                        cat.setId("");
                        cat.setName("Business Type");
                        businessList.add(cat);

                        for (int i = 0; i < businessArray.length(); i++) {
                            JSONObject jobj = businessArray.getJSONObject(i);
                            businessTypes.add(i + 1, jobj.getString("name"));

                            cat = new Category();
                            cat.setId(jobj.getString("id"));
                            cat.setName(jobj.getString("name"));
                            if (spinner2_value.contentEquals(cat.getId()))
                                position = i;
                            businessList.add(cat);
                        }

                        dataAdapter2.notifyDataSetChanged();
                        // Restores the configured business filter after the lists are filled,
                        // regardless of the spinner's current position.
                        business_id = spinner2_value;
                        Log.e("SAM PT", position + "*******");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // Runs after the try/catch, so the dialog closes on success, on status false and on a
            // parse error alike.
            progressDialog.hide();
            progressDialog.dismiss();

        }, error -> {
            error.printStackTrace();

            progressDialog.hide();
            progressDialog.dismiss();
        });

        // Timeout of 2000 ms with up to 10 retries, so the category call may be sent many times
        // before the error handler runs. Its own tag lets onDestroy cancel it.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "delegate_cat");

    }

    /**
     * isLoading stops the scroll listener from queuing overlapping page requests. isLastPage stops
     * paging once delegateList holds record_count rows.
     */
    boolean isLoading = false, isLastPage = false;
    /**
     * Total number of matching delegates reported by the most recent successful response, compared
     * against delegateList.size() to decide isLastPage.
     */
    int record_count = 0;

    public void getJSON() {
        // Set before the request is queued and cleared in both the response and the error handler,
        // so exactly one of them releases the scroll listener.
        isLoading = true;
        page_no += 1;

        // This local copy shadows the field of the same name but opens the same preference file.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // Results gather in a local list and are added to delegateList in one step only after the whole
        // response is parsed. A JSONException part way through still adds the delegates read
        // before it.
        ArrayList<Delegate> list = new ArrayList<>();

        String url = GlobalStuffs.delegateListURL;
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            Log.d("SendPatch", "response" + response);
            JSONObject jObj;
            try {
                jObj = new JSONObject(response);
                Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                if (jObj.getBoolean("status") == true) {
                    // A response with status true must carry record_count and info. Either one
                    // missing throws and skips the remaining delegates.
                    record_count = jObj.getInt("record_count");
                    JSONArray jArray = jObj.getJSONArray("info");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject delegateObject = jArray.getJSONObject(i);
                        Delegate delegate = new Delegate();

                        // Every field is required: one missing key in any delegate ends parsing at
                        // that delegate.
                        delegate.setId(delegateObject.getString("delegate_id"));
                        delegate.setName(delegateObject.getString("badge"));
                        delegate.setDesignation(delegateObject.getString("designation"));
                        delegate.setCompany(delegateObject.getString("company"));
                        delegate.setImage(delegateObject.getString("img_link"));
                        delegate.setFcmid(delegateObject.getString("fcm_user_id"));
                        delegate.setBlock_chat(delegateObject.getString("chat"));
                        delegate.setBlock_appointment(delegateObject.getString("appointment"));

                        list.add(delegate);
                    }
                } else {
                    // Only the invalid-token message gets handling. Any other failure message
                    // leaves the page empty and record_count unchanged.
                    if (jObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(DelegateListActivity.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // hide rather than dismiss, because the same dialog object is reused by later loads.
            progressDialog.hide();
            isLoading = false;
            // Example: with record_count 120, two pages of 50 give 100 rows, and 120 > 100 keeps
            // paging open. The third page adds 20 rows, reaching 120, which sets isLastPage.
            delegateList.addAll(list);
            // If a response fails or has status false, record_count keeps its previous value.
            // After delegateList has been cleared this can mark the list as not last even though no rows
            // arrived.
            if (record_count > delegateList.size()) isLastPage = false;
            else  isLastPage = true;
            // The adapter receives the flag on every response, so it follows the latest
            // comparison.
            adapter.setIsLastPage(isLastPage);
            adapter.notifyDataSetChanged();
        }, error -> {
            // A failed request does not touch delegateList or isLastPage. Only the page counter and the
            // loading flag are rolled back, so scrolling can trigger the same page again.
            page_no -= 1;
            isLoading = false;
            error.printStackTrace();
            adapter.notifyDataSetChanged();
            progressDialog.hide();
            Log.d("SendPatch", "error");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getParams reads the fields when Volley builds the request body, so the filters
                // and page_no in force at that time are sent.
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("page_no", String.valueOf(page_no));
                params.put("pagesize", pagesize);
                params.put("search", search);
                params.put("category_id", category_id);
                params.put("business", business_id);
                // The logged copy drops the token, so the credential never reaches the log while
                // the real map still carries it.
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("token");
                Log.d("params", " " + loggedParams.toString());
                return params;
            }
        };
        // A 5000 ms timeout with a single retry before the error handler rolls back page_no.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The "delegate_list" tag lets onDestroy cancel pending page requests, and each new request
        // cancel an earlier one, so the answer of a previous search is not added to a cleared delegateList.
        AppController.getInstance().cancelPendingRequests("delegate_list");
        AppController.getInstance().addToRequestQueue(stringRequest, "delegate_list");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both tags stops handlers from touching views and the dialog after the
        // activity is gone.
        AppController.getInstance().cancelPendingRequests("delegate_list");
        AppController.getInstance().cancelPendingRequests("delegate_cat");
        // Dismissing here keeps the dialog from outliving the activity's window.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on the first launch the network check runs
        // twice.
        if (globalStuffs.isNetworkConnected(this) == true) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(DelegateListActivity.this, Error_activity.class);
            startActivity(intent);

        }
        super.onResume();
    }
}
