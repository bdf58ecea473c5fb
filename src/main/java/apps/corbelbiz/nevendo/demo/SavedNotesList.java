/*
 * Fetches delegate entries from the note list endpoint and shows them in a RecyclerView. onCreate
 * wires the toolbar and scan buttons, creates the adapter over delegateList and calls getJSON
 * once. getJSON appends one Delegate per info element and refreshes the adapter. The progress
 * dialog is shown for the request and dismissed in every callback and again in onDestroy.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedNotesList extends AppCompatActivity {
    private DelegateAdaptor adapter;
    private RecyclerView listView;
    GlobalStuffs globalStuffs;
    ArrayAdapter<String> dataAdapter;
    /**
     * The adapter holds this same list, so getJSON only appends and notifies. Nothing clears it,
     * and getJSON runs once per onCreate.
     */
    ArrayList<Delegate> delegateList= new ArrayList<Delegate>();
    ArrayList<String> ar = new ArrayList<>();
    SharedPreferences pref;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savednotes);
        ((AppCompatTextView)findViewById(R.id.tvToolbarTitle)).setText("Saved Notes");

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> {
            onBackPressed();
        });
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            Intent intent = new Intent(SavedNotesList.this,UserBadge.class);
            startActivity(intent);
        });

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        progressDialog = new ProgressDialog(SavedNotesList.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the dialog blocks the screen until a callback dismisses it.
        progressDialog.setCancelable(false);

        adapter = new DelegateAdaptor(this, delegateList);
        adapter.setIsLastPage(true);
        listView = findViewById(R.id.lvList);
        listView.setAdapter(adapter);

        findViewById(R.id.btScan).setOnClickListener(view -> globalStuffs.CaptureActivity(SavedNotesList.this));

        // Runs once per creation of the activity, and a recreated activity starts with a new empty
        // list and a new request.
        getJSON();

        GlobalStuffs.setBannerAds("notes",this);
    }

    public void getJSON() {

        // The token travels in the query string, and the POST carries no body.
        String url = GlobalStuffs.delegate_note_listURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str","url" + GlobalStuffs.delegate_note_listURL);
        progressDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, response -> {
                    Log.d("cat", "urlprDet" + GlobalStuffs.delegate_note_listURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        boolean status = response.getBoolean("status");
                        // On a false status the dialog closes and nothing else is shown, leaving
                        // the list empty.
                        if (status) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject delegateObject = jsonArray.getJSONObject(i);
                                Delegate delegate = new Delegate();
                                // The key here is "delegate_id", unlike the "delgate_id" read on
                                // the ask screen. Any entry missing a field throws; entries
                                // already added stay in the list and are shown.
                                delegate.setId(delegateObject.getString("delegate_id"));
                                delegate.setName(delegateObject.getString("badge"));
                                delegate.setDesignation(delegateObject.getString("designation"));
                                delegate.setCompany(delegateObject.getString("company"));
                                delegate.setImage(delegateObject.getString("img_link"));
                                delegateList.add(delegate);
                            }
                            // A single refresh after the whole array is read.
                            adapter.notifyDataSetChanged();
                            progressDialog.hide();
                            progressDialog.dismiss();
                        } else progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        adapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        // The toast shows the exception's own text.
                        Toast.makeText(SavedNotesList.this, "" + e.toString(), Toast.LENGTH_SHORT).show();

                    }
                }, error -> {
                    error.printStackTrace();
                    progressDialog.hide();
                    progressDialog.dismiss();

                });
        // With the default multiplier of 1, the timeout starts at 2000 ms and doubles on each of
        // up to 10 retries.
        jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity is destroyed while the request is still pending.
        // Calling dismiss on a dialog that is no longer showing does nothing.
        progressDialog.dismiss();
    }

}
