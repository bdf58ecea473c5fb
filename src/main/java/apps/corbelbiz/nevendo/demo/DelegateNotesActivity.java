/*
 * Lets the user view and save a free-text note for one delegate. onCreate loads the shared
 * preferences. getJSONNOTE then sends the token and GlobalStuffs.getDelegateID() in the query
 * string and copies a non-empty stored note into the text field. Pressing OK sends the field's
 * text through JSONPost as a form body. On a true status the server's msg is shown and the screen
 * finishes; on a false status the msg is shown and the user stays. setJSONNote saves through the
 * query string instead and shows msg only on success, and connectivity is checked in both onCreate
 * and onResume.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegateNotesActivity extends AppCompatActivity{

    private ListView listView;
    /**
     * Holds the login token read by getJSONNOTE and setJSONNote; JSONPost declares a local of the
     * same name instead.
     */
    SharedPreferences pref;
    /**
     * Supplies the network check and the delegate id that every request here sends.
     */
    GlobalStuffs globalStuffs;
    EditText notes;
    AppCompatButton ok;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_notes);
        globalStuffs= new GlobalStuffs();

        // When offline, Error_activity is started on top, but the rest of onCreate still runs, so
        // the note fetch is queued either way.
        if (globalStuffs.isNetworkConnected(DelegateNotesActivity.this)) {
            globalStuffs.isInternetAvailable();
        }else {
            Intent intent = new Intent(DelegateNotesActivity.this, Error_activity.class);
            startActivity(intent);
        }

        // pref must be set before getJSONNOTE() below, which reads the token from it.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);



        AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatTextView tvToolbarTitle= findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Notes");

        notes= findViewById(R.id.etNotes);
        // Must follow the lookup of notes, because the fetch's response writes into that field.
        getJSONNOTE();

        ok=findViewById(R.id.btOk);

        progressDialog = new ProgressDialog(DelegateNotesActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // Only a truly empty field is refused; whitespace-only text such as "  " passes
                // the check and is posted.
                if(notes.getText().toString().contentEquals("")){
                    Toast.makeText(DelegateNotesActivity.this, "Pls enter notes to be saved", Toast.LENGTH_SHORT).show();
                }else {
                    JSONPost(notes.getText().toString());
                }
            }
        });


    }
    /**
     * Shows a success toast and opens DelegateDetailsActivity with CLEAR_TOP, which, if that
     * activity is already in the task, closes the activities stacked above it, including this one.
     */
    public void exit(){
        Toast.makeText(this, "Updated successfully",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, DelegateDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Posts the note as form fields rather than in the URL. Every outcome ends in a toast: the
     * server's msg on either status, the exception text on unreadable JSON, or the Volley error
     * text.
     */
    public void JSONPost(final String note){
        // These locals shadow the fields and are what the getParams override below captures.
        GlobalStuffs globalStuffs=new GlobalStuffs();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        String postUrl = GlobalStuffs.delegate_noteURL;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("SendPatch", "respone" + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean also accepts the strings "true"/"false", so this string
                            // compare only sees "true" or "false"; a missing key throws and its
                            // text is shown.
                            String str_status = jsonObject.getBoolean("status") + "";
                            Log.d("checkPatched","status obj"+jsonObject.getBoolean("status"));
                            if (str_status.contentEquals("true")) {

                                Toast.makeText(DelegateNotesActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The screen closes only after the server reports status true, so
                                // a rejected save keeps the typed text on screen for another try.
                                finish();
                            } else {
                                Toast.makeText(DelegateNotesActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("SendPatch", "error>>" + e);
                            Toast.makeText(DelegateNotesActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        Toast.makeText(DelegateNotesActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String token = pref.getString(GlobalStuffs.PrefToken, "");
                params.put("token", token);
                params.put("note", note);
                params.put("delegate_id", globalStuffs.getDelegateID());
                // Logs only the parameter names, not the token or note values.
                Log.d("params",params.keySet().toString());
                return params;
            }
        };
        // 5000 ms first timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    /**
     * Sends the note with POST and a null body, so all three values travel in the URL. A false
     * status and network errors are only logged, and unlike JSONPost this never finishes the
     * screen.
     */
    public void setJSONNote(String note){
        String url = "";
        String noteUrl = GlobalStuffs.delegate_noteURL;
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // Only the note is passed through Uri.encode; for example "a b&c" becomes "a%20b%26c", so
        // its '&' cannot split off a new parameter. The token and delegate id are appended as they
        // are.
        url=noteUrl+"&token="+token+"&note="+Uri.encode(note)+"&delegate_id="+ globalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + noteUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlLogin" + noteUrl+"  urlLogin response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean status = response.getBoolean("status");

                            if (status) {
                                Toast.makeText(DelegateNotesActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });

        // 1 second initial timeout, up to 10 retries, backoff multiplier 1 so the timeout doubles
        // on each try.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * Fetches the saved note for the current delegate. The answer arrives asynchronously, so a
     * non-empty stored note replaces anything typed into the field before it arrived. JSON and
     * network errors are only logged and leave the field as it is.
     */
    public void getJSONNOTE(){
        String url = "";
        String noteDetailUrl = GlobalStuffs.delegate_note_detURL;
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        url=noteDetailUrl+"&token="+token+"&delegate_id="+ globalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + noteDetailUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlLogin" + noteDetailUrl+"  urlLogin response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean status = response.getBoolean("status");

                            if (status) {
                                // An empty stored note leaves the field untouched; a false status
                                // skips this block entirely.
                                if (!response.getString("note").contentEquals("")){
                                    notes.setText(response.getString("note"));
                                }


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });

        // With a 1000 ms start and multiplier 1, the eleven attempts wait 1 s, 2 s, 4 s and so on
        // up to 1024 s, about 2047 s in the worst case.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Also runs right after onCreate, so on first launch the connectivity check happens twice. On
     * every return to the screen it reopens Error_activity when still offline.
     */
    @Override
    protected void onResume() {

        if (globalStuffs.isNetworkConnected(DelegateNotesActivity.this)) {
            globalStuffs.isInternetAvailable();
        }else {
            Intent intent = new Intent(DelegateNotesActivity.this, Error_activity.class);
            startActivity(intent);
        }

        super.onResume();
    }
}
