/*
 * Lets the user view and edit their profile. onCreate shows a progress dialog and calls getJSON,
 * which posts to the profile URL with the token and delegate id. It fills the read-only name,
 * phone and email and the editable company, designation and bio. The Update button calls PostEdit,
 * which posts a form of the current field values plus, only after the change-password button was
 * pressed, the new password. A successful save shows the server message and closes the screen.
 * Invalid-token replies from either request go to GlobalStuffs.InvalidToken.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileditActivity extends AppCompatActivity {

    TextView tvname, tvphone, tvemail, title;
    EditText etcompany, etdesignation, etbio, etpwd;
    LinearLayout llpwd, llpwdbt;
    AppCompatButton btpwd, btupdate;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Starts false and only ever becomes true, once the password area has been opened; PostEdit
     * reads it to decide whether to send a password.
     */
    Boolean changepwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiledit);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // The dialog is shown before the request is sent and dismissed when any answer or error
        // comes back.
        progressDialog.show();

        // The views are looked up after this call, but Volley posts the response to the main
        // thread, so it cannot run until onCreate has returned and every field is assigned.
        getJSON();
        tvname = findViewById(R.id.tvname);
        tvphone = findViewById(R.id.tvphone);
        tvemail = findViewById(R.id.tvemail);
        etbio = findViewById(R.id.etbio);
        etpwd = findViewById(R.id.etPassword);
        etcompany = findViewById(R.id.etcompany);
        etdesignation = findViewById(R.id.etdesignation);
        llpwdbt = findViewById(R.id.llpwdbt);
        llpwd = findViewById(R.id.llpwd2);
        btpwd = findViewById(R.id.btpwd);
        btupdate = findViewById(R.id.btupdate);
        // Swaps the button row for the password input and marks the password as one to be sent.
        btpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llpwdbt.setVisibility(View.GONE);
                llpwd.setVisibility(View.VISIBLE);
                changepwd = true;
            }
        });

        btupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostEdit();
            }
        });
        // This check runs after the profile request is already queued, so a missing connection
        // shows Error_activity while the request fails or retries in the background.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent error_intent = new Intent(ProfileditActivity.this, Error_activity.class);
            startActivity(error_intent);
        }


        title = findViewById(R.id.tvToolbarTitle);
        title.setText("My Profile");


// user badge
        ImageView badge = findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileditActivity.this, UserBadge.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btScan).setOnClickListener(v -> {
            GlobalStuffs.CaptureActivity(ProfileditActivity.this);
        });
        // iconleft back
        ImageView ivBack = findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // The token and delegate id go in the query string, each empty when not stored.
        String url = GlobalStuffs.profileURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&delegate_id=" + pref.getString(GlobalStuffs.PrefDelegateID, "");
        Log.d("profileURL", "getJSON: " + GlobalStuffs.profileURL);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + GlobalStuffs.profileURL + "  urlprDe response>>>>>>>>>>>>"
                        + response.toString());
                progressDialog.dismiss();

                try {
                    boolean success = response.getBoolean("status");
                    if (success) {
                        JSONArray profileInfo = response.getJSONArray("info");
                        // Each entry writes to the same views, so with several entries the last
                        // one's values are what the user sees.
                        for (int i = 0; i < profileInfo.length(); i++) {
                            JSONObject jsonObject = profileInfo.getJSONObject(i);
                            tvname.setText(jsonObject.getString("badge"));
                            tvphone.setText(jsonObject.getString("mobile"));
                            tvemail.setText(jsonObject.getString("email"));
                            // org.json returns a JSON null as the text "null", so that text, like
                            // an empty string, leaves designation blank.
                            if (jsonObject.getString("designation") == null || jsonObject.getString("designation").contentEquals("") || jsonObject.getString("designation").contentEquals("null")) {
                                etdesignation.setText("");
                            } else {
                                etdesignation.setText(jsonObject.getString("designation"));
                            }
                            if (jsonObject.getString("company").contentEquals("") || jsonObject.getString("company") == null || jsonObject.getString("company").contentEquals("null")) {
                                etcompany.setText("");
                            } else {
                                etcompany.setText(jsonObject.getString("company"));
                            }
                            // The bio is read from the "comany_description" key; only an empty
                            // string clears it.
                            if (!jsonObject.getString("comany_description").contentEquals("")) {
                                etbio.setText(jsonObject.getString("comany_description"));
                            } else {
                                etbio.setText("");
                            }
                        }
                    } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(ProfileditActivity.this);
                    } else {
                        Toast.makeText(ProfileditActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, error -> {
            // A failed request only closes the dialog, leaving the fields empty with no message.
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.dismiss();
        });
        // The timeout doubles on each retry, from 2000 ms upward, for up to 11 attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, (float) 1));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends the edits as form fields in the request body instead of the URL. No progress dialog is
     * shown, and the screen closes only on a true status.
     */
    public void PostEdit() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String profileEditUrl = GlobalStuffs.profileEditURL;
        Log.d("profileEditURL", "PostEdit: " + profileEditUrl);
        StringRequest sr = new StringRequest(Request.Method.POST, profileEditUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "respone" + response);
                try {
                    Log.d("SendPatch", "response" + response);

                    JSONObject getResponse = new JSONObject(response);

                    Boolean status = getResponse.getBoolean("status");
                    Log.d("checkPatched", "status obj" + status);

                    if (status) {
                        Toast.makeText(ProfileditActivity.this, getResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Closing happens only on success; on failure the user stays on the screen
                        // with their edits intact.
                        finish();
                    } else if (getResponse.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(ProfileditActivity.this);
                    } else {
                        Toast.makeText(ProfileditActivity.this, getResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("SendPatch", "error>>" + e);
                }
            }
        }, error -> {
            // Network errors are only logged, so the user sees no feedback and the screen stays
            // open.
            Log.d("SendPatch", "error");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                // Phone and email are sent back unchanged, as loaded from the profile response.
                params.put("phone", tvphone.getText().toString());
                params.put("email", tvemail.getText().toString());
                params.put("bio", etbio.getText().toString());
                params.put("member_designation", etdesignation.getText().toString());
                params.put("member_company", etcompany.getText().toString());
                // The password is included only after the change was requested. An empty field
                // then sends an empty string rather than leaving the key out.
                if (changepwd) {
                    params.put("password", etpwd.getText().toString());
                }
                return params;
            }
        };
        // 5000 ms, then one retry at 10000 ms, as the multiplier of 1 doubles the timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
                (float) 1));
        AppController.getInstance().addToRequestQueue(sr, "api");
    }
}
