/*
 * Shows a paged, searchable list of exhibitors and reloads it whenever the keyword, category or
 * sort choice changes. onCreate wires the views, then starts two requests. getCat fills the
 * category spinner. getJSON posts the page number, keyword, category id and sort pair, then
 * appends the parsed exhibitors to exhibitorList, which the RecyclerView adapter reads directly.
 * Scrolling to the end of a full list asks for the next page, while isLoading and isLastPage hold
 * back duplicate or needless requests. Each filter change follows one order: reset page_no, clear
 * the list, attach a fresh adapter over it, then call getJSON.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ExhibitorsAdaptor;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorListActivity extends AppCompatActivity {

    RelativeLayout relative_main, sort_layout;
    LinearLayout linearLayout;
    ProgressDialog progressDialog;
    AppCompatButton bt_ok;
    AppCompatEditText edt_keyword;
    /**
     * Shared by every adapter this screen creates; it is cleared and refilled in place and never
     * reassigned, so each new adapter sees the same list.
     */
    ArrayList<Exhibitor> exhibitorList = new ArrayList<>();
    /**
     * list view adapter
     */
    private ExhibitorsAdaptor adapter;

    //search
    ArrayList<Category> catList = new ArrayList<>();
    /**
     * Spinner labels, kept at the same indexes as catList so a selected name can be mapped back to
     * its id.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    Spinner spinner;
    ArrayAdapter<String> dataAdapter;
    AppCompatTextView tvSort;
    GlobalStuffs globalStuffs;
    PopupWindow popUp_sort;

    String category_id = "", businessId = "";
    String search = "";
    SharedPreferences pref;
    Boolean guest;
    private RecyclerView listView;
    /**
     * Lets the spinner's first selection callback pass without a reload, since onCreate has
     * already requested the unfiltered first page.
     */
    boolean firstload = true;
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Number of the last page requested; getJSON raises it before sending, so the first request
     * asks for page 1, and a failed request steps it back.
     */
    int page_no = 0;
    /**
     * Kept as a string because it goes straight into the POST parameters; the scroll listener
     * parses it so paging starts only after a full first page of 100 rows.
     */
    String pagesize = "100";
    /**
     * Total reported by the server; compared with exhibitorList's size to decide whether more
     * pages remain.
     */
    int record_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_list);
        globalStuffs = new GlobalStuffs();


        // Being offline at start opens Error_activity but does not finish this screen, so the
        // setup below still runs.
        if (!globalStuffs.isNetworkConnected(this)) {
            startActivity(new Intent(ExhibitorListActivity.this, Error_activity.class));
        } else {
            globalStuffs.isInternetAvailable();
        }

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // Guests cannot open the badge screen or the scanner; both buttons show GuestAlert
        // instead.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                startActivity(new Intent(ExhibitorListActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(ExhibitorListActivity.this);
            }
        });
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Exhibitors");
        edt_keyword = findViewById(R.id.etKeyword);
        progressDialog = new ProgressDialog(ExhibitorListActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        // The adapter and list are linked here; later resets swap in a new adapter but keep the
        // same list.
        adapter = new ExhibitorsAdaptor(this, exhibitorList);
        listView = findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Assumes the RecyclerView's layout manager is a LinearLayoutManager; any other
                // type would make this cast throw.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (!isLoading && !isLastPage) {
                    // Example: with 100 rows loaded and 8 visible starting at position 92, 8 + 92
                    // >= 100 and 100 >= 100, so page 2 is requested. With fewer rows than pagesize
                    // nothing more is fetched, and a first position of -1 (no visible item) is
                    // ignored.
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0 && totalItemCount >= Integer.valueOf(pagesize)) {

                        getJSON();
                    }
                }


            }

        });


        findViewById(R.id.btScan).setOnClickListener(v -> {

            if (!guest) {
                GlobalStuffs.CaptureActivity(ExhibitorListActivity.this);
            } else {
                globalStuffs.GuestAlert(ExhibitorListActivity.this);
            }

        });

        tvSort = findViewById(R.id.tvSort);
        tvSort.setOnClickListener(v -> showpopupsort());

        // search for records that contain the keyword
        bt_ok = findViewById(R.id.btOk);
        bt_ok.setOnClickListener(v -> {
            // Order matters: the list is cleared and the old adapter notified before a new adapter
            // is attached. Only then is getJSON called, and its increment makes page_no 1 again.
            exhibitorList.clear();
            search = edt_keyword.getText().toString();
            page_no = 0;
            adapter.notifyDataSetChanged();
            adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, exhibitorList);
            listView.setAdapter(adapter);
            getJSON();

        });

        // /*****sending http request*********/
        getJSON();
        // getCat runs before dataAdapter is created on the next lines; this works because its
        // response is delivered on the main thread after onCreate returns.
        getCat();
        spinner = findViewById(R.id.spinner);
        dataAdapter = new ArrayAdapter<>(ExhibitorListActivity.this, android.R.layout.simple_spinner_item, categoryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View selectedItemView, int position, long id) {

                // The spinner reports an initial selection once it is laid out; skipping it avoids
                // loading the first page a second time.
                if (firstload) {
                    firstload = false;
                    return;
                }
                page_no = 0;
                exhibitorList.clear();
                search = edt_keyword.getText().toString();
                adapter.notifyDataSetChanged();
                adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, exhibitorList);
                listView.setAdapter(adapter);
                // Matches by name with no break, so the last category with that name wins; if none
                // matches, category_id keeps its earlier value.
                String categoryName = spinner.getSelectedItem().toString();//getting the category name on selection change
                for (int j = 0; j < catList.size(); j++) {

                    if (categoryName.contentEquals(catList.get(j).getName())) {
                        category_id = catList.get(j).getId();
                    }

                }
                getJSON();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        GlobalStuffs.setBannerAds("exhi_list", ExhibitorListActivity.this);
    }

    /**
     * Builds the sort popup and shows it at the bottom. It pre-checks the radio button for the
     * current static sort pair and reloads from page 1 whenever the user picks another button.
     */
    private void showpopupsort() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.layout_filter_sort, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        popUp_sort = new PopupWindow(customView, width, height, focusable);
        popUp_sort = new PopupWindow(ExhibitorListActivity.this);
        popUp_sort.setContentView(customView);
        popUp_sort.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popUp_sort.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popUp_sort.setFocusable(true);
        popUp_sort.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popUp_sort.showAtLocation(customView, Gravity.BOTTOM, 0, 0);

        RadioGroup radiogroup = customView.findViewById(R.id.radiogroup);
        RadioButton booth_rb1 = customView.findViewById(R.id.booth_rb1);
        RadioButton booth_rb2 = customView.findViewById(R.id.booth_rb2);
        RadioButton name_rb1 = customView.findViewById(R.id.name_rb1);
        RadioButton name_rb2 = customView.findViewById(R.id.name_rb2);

        // The four pairs of sortorder and sorttype map to the four buttons; any other pair leaves
        // none checked. The check is set before the change listener is attached, so it does not
        // trigger a reload.
        if (GlobalStuffs.sortorder.contentEquals("10") && GlobalStuffs.sorttype.contentEquals("10")) {

            booth_rb1.setChecked(true);

        } else if (GlobalStuffs.sortorder.contentEquals("10") && GlobalStuffs.sorttype.contentEquals("20")) {

            booth_rb2.setChecked(true);

        } else if (GlobalStuffs.sortorder.contentEquals("20") && GlobalStuffs.sorttype.contentEquals("10")) {

            name_rb1.setChecked(true);

        } else if (GlobalStuffs.sortorder.contentEquals("20") && GlobalStuffs.sorttype.contentEquals("20")) {

            name_rb2.setChecked(true);

        }


        // Each new choice clears the list and resets paging before storing the new pair, so the
        // request below asks for page 1 in the new order.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            page_no = 0;
            exhibitorList.clear();
            adapter.notifyDataSetChanged();
            adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, exhibitorList);
            listView.setAdapter(adapter);

            switch (group.getCheckedRadioButtonId()) {
                case R.id.booth_rb1:
                    GlobalStuffs.sortorder = "10";
                    GlobalStuffs.sorttype = "10";

                    break;
                case R.id.booth_rb2:
                    GlobalStuffs.sortorder = "10";
                    GlobalStuffs.sorttype = "20";

                    break;


                case R.id.name_rb1:
                    GlobalStuffs.sortorder = "20";
                    GlobalStuffs.sorttype = "10";
                    break;
                case R.id.name_rb2:
                    GlobalStuffs.sortorder = "20";
                    GlobalStuffs.sorttype = "20";
                    break;
            }


            // Also runs when the checked id matches no case, and then the previous sort pair is
            // sent.
            getJSON();


        });

    }

    /**
     * Requests the next page and appends it. page_no is raised before the request is queued, and
     * the error path lowers it again so a later scroll retries the same page. On success the new
     * rows are added after parsing, and isLastPage is then recomputed from record_count.
     */
    public void getJSON() {


        // A new search, category or sort drops the answer of a page still loading.
        AppController.getInstance().cancelPendingRequests("exhibitor_list");
        isLoading = true;
        page_no++;
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String url = GlobalStuffs.exhibitor_listURL;
        ArrayList<Exhibitor> data = new ArrayList<>();
        Log.d("exhibitor_listURL", " " + url);
        // Rows are first collected in the local data list and appended to exhibitorList only after
        // parsing; a JSONException partway through still appends the rows parsed before it.
        StringRequest sr = new StringRequest(Request.Method.POST, url, response -> {
            Log.d("SendPatch", "respone" + response);

            Log.d("SendPatch", "response" + response);

            JSONObject main = null;
            try {
                main = new JSONObject(response);

                Log.d("checkPatched", "status obj" + main.getBoolean("status"));
                if (main.getBoolean("status")) {
                    JSONArray jsonArray = main.getJSONArray("info");
                    // Without record_count, the total is taken as this page's length; because the
                    // list then holds at least that many rows, this page is treated as the last.
                    if (!main.isNull("record_count")) {
                        record_count = main.getInt("record_count");

                    } else {
                        record_count = jsonArray.length();
                        adapter.setIsLastPage(true);


                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        Exhibitor exhibitor = new Exhibitor();
                        exhibitor.setId(c.getString("id"));
                        exhibitor.setName(c.getString("name"));
                        exhibitor.setLogo(c.getString("logo"));
                        exhibitor.setAddress(c.getString("about"));
                        exhibitor.setPic(c.getString("pic"));
                        exhibitor.setBooth(c.getString("exhibitor_stall_no"));
                        data.add(exhibitor);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the dialog that getCat showed, in case the list answers first.
                    progressDialog.hide();
                } else {

                    // Only the invalid-token message is handled; any other failure adds no rows
                    // and only resets the loading flags.
                    if (main.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(ExhibitorListActivity.this);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);

            }
            // Runs for both status values and after parse errors, so paging is unblocked whatever
            // the body held.
            isLoading = false;
            exhibitorList.addAll(data);
            // Example: record_count 250 arrives as pages of 100, 100 and 50; after the third page,
            // 250 is not greater than 250, so isLastPage becomes true and scrolling stops
            // requesting.
            if (record_count > exhibitorList.size()) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            adapter.setIsLastPage(isLastPage);

            adapter.notifyDataSetChanged();
        }, error -> {
            Log.e("BIBIN 1", page_no + " ");
            // Undoes the increment, so page_no again names the last page that loaded.
            page_no--;
            isLoading = false;
            Log.e("BIBIN 2", page_no + " ");
            error.printStackTrace();
            Log.d("SendPatch", "error");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("page_no", String.valueOf(page_no));
                params.put("pagesize", pagesize);
                params.put("search", search);
                params.put("category", category_id);
                params.put("business", businessId);
                params.put("order_by", GlobalStuffs.sortorder);
                params.put("order_type", GlobalStuffs.sorttype);


                // keep the token out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("token");
                Log.d("params", " " + logParams.toString());
                return params;
            }

        };

        // Timeout of 5 seconds and one retry; a backoff multiplier of 1 doubles the timeout for the
        // retry.
        sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000,
                1, 1.0f));
        // Tagged so that the next getJSON call can cancel this request while it is still pending.
        AppController.getInstance().addToRequestQueue(sr, "exhibitor_list");
    }

    /**
     * Loads the exhibitor categories for the spinner and sends the token as a query parameter. The
     * progress dialog shown here is closed on every outcome. The retry policy starts with a 2
     * second timeout and allows up to 10 retries with a multiplier of 1, so each retry doubles the
     * wait: 2, 4, 8 seconds and so on.
     */
    public void getCat() {
        String categoryUrl = GlobalStuffs.getExhibitorcategoryListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + GlobalStuffs.getExhibitorcategoryListURL);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                categoryUrl, null, response -> {
            Log.d("cat", "urlCAt" + GlobalStuffs.getExhibitorcategoryListURL + "  Cat response>>>>>>>>>>>>" + response.toString());
            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = response.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Names are inserted by index in server order, so categoryNames and catList
                        // stay aligned only if the lists start empty. A second call would shift the
                        // earlier entries instead of replacing them.
                        categoryNames.add(i, c.getString("name"));
                        Category category = new Category();
                        category.setId(c.getString("id"));
                        category.setName(c.getString("name"));
                        catList.add(category);
                    }

                    // The spinner adapter wraps categoryNames, so notifying it makes the new names
                    // appear.
                    dataAdapter.notifyDataSetChanged();
                    progressDialog.hide();
                    progressDialog.dismiss();
                } else {

                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
                progressDialog.hide();
                progressDialog.dismiss();
            }

        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2000, 10, 1f));

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {

        // Checked again on each return to the screen, so losing the network while away opens
        // Error_activity again.
        if (!globalStuffs.isNetworkConnected(this)) {
            startActivity(new Intent(ExhibitorListActivity.this, Error_activity.class));
        } else {
            globalStuffs.isInternetAvailable();
        }
        super.onResume();
    }
}
