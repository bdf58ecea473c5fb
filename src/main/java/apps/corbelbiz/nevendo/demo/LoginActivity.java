/*
 * Shows a login screen where the user types a registered mobile number, email or ID, posts it as
 * form data to GlobalStuffs.validationURL with Volley, and on success stores the returned badge
 * and delegate id in shared preferences before opening LoginActivity2. A guest path instead posts
 * the device's Android ID to the guest URL, stores the returned token with the guest flag set and
 * profile keys blanked, then opens HomeScreenActivity as the only activity in the task. When
 * validation fails and spot registration is enabled, a dialog offers pre-registration, either in
 * LoginRegisterActivity or in a browser. Both onCreate and onResume start Error_activity whenever
 * globalStuffs.isNetworkConnected returns false. Leaving the screen needs two back presses within
 * 2000 ms.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText delegateId;
    AppCompatButton ok,btguest;
    /**
     * One dialog instance built in onCreate and reused for every attempt; the Volley callbacks
     * hide or cancel it, so it must exist before any request is sent.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate, which always runs before onResume, so the onResume network check never
     * sees null here.
     */
    GlobalStuffs globalStuffs;
    LinearLayout mainLayout;
    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.INTERNET;

    Boolean forceupdate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btguest=findViewById(R.id.tvguest);

        // Hiding the button does not decide the click handler; that depends only on the call
        // below.
        if(!GS.isGuestLoginEnabled){
            btguest.setVisibility(View.GONE);
        }
        // The click handler is attached only when GS.setGuestLogin returns false.
        if(!GS.setGuestLogin(LoginActivity.this,btguest)){
            btguest.setOnClickListener(v -> GuestLogin());
        }
        checkAppPermission();

        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        mainLayout = findViewById(R.id.ll1);


        // The activity is not finished on the offline path, so it stays under Error_activity in
        // the back stack.
        if(globalStuffs.isNetworkConnected(this))
        {
            globalStuffs.isInternetAvailable();

        }
        else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }

        delegateId = findViewById(R.id.etDelegate);

        ok = findViewById(R.id.btOk);

        ok.setOnClickListener(view -> {

            // Only an exactly empty field is rejected; input of only spaces passes and is sent
            // unchanged as delegate_id.
            if (delegateId.getText().toString().contentEquals("")) {
                Toast.makeText(LoginActivity.this, "Please enter Registered Mobile No/ Email ID / ID", Toast.LENGTH_SHORT).show();
            }
            else {
                // Any view's window token identifies the whole window, so the root layout's token
                // is enough to close the keyboard.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(),0);

                // login only queues the request; Volley delivers responses on the main thread, so
                // no callback can hide the dialog before show() below has run.
                login(delegateId.getText().toString());
                progressDialog.show();
            }
        });



    }
    public void GuestLogin() {
        // ANDROID_ID is the per-device value read from secure settings; it is appended to the URL
        // unencoded.
        @SuppressLint("HardwareIds") String deviceid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The id is joined with '&', so guestLoginURL is expected to already carry a query string,
        // e.g. "...?a=1" becomes "...?a=1&device_id=<id>".
        String urlLogin = GlobalStuffs.guestLoginURL+"&device_id=" + deviceid;
        Log.d("cat", "urlLogin" + urlLogin);
        // The body is null, so the device id travels only in the URL query.
        JsonObjectRequest guestLoginRequest = new JsonObjectRequest(Request.Method.POST, urlLogin, null,
                response -> {
                    // the response carries the session token, so it is not logged
                    Log.d("urlLogin",""+urlLogin+"  urlLogin response received");
                    progressDialog.hide();
                    try {
                        boolean status = response.getBoolean("status");
                        if(status) {
                            // Every element writes the same preference keys, so with several
                            // entries the last element's token is what remains stored.
                            JSONArray array = response.getJSONArray("info");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(GlobalStuffs.PrefToken, json.getString("token"));
                                // Badge, delegate id and image keys are blanked so values from an
                                // earlier delegate login do not carry into the guest session.
                                editor.putBoolean(GlobalStuffs.Prefguest,true);

                                editor.putString(GlobalStuffs.PrefDPImage, "");
                                editor.putString(GlobalStuffs.PrefDPImagelink, "");
                                editor.putString(GlobalStuffs.PrefDelegateID, "");
                                editor.putString(GlobalStuffs.PrefBadge, "");
                                // commit writes synchronously, so the token is stored before
                                // openHomeScreen starts the next screen.
                                editor.commit();

                                if(GlobalStuffs.getAdsavailable()){
                                    pref.getString(GlobalStuffs.PrefToken, "").contentEquals("");
                                }
                                Toast.makeText(LoginActivity.this,"Successfully  logged in....",Toast.LENGTH_SHORT).show();
                                openHomeScreen();

                            }
                        }else{
                            // A missing "msg" throws JSONException and ends in the parse-error
                            // toast instead.
                            String message= response.getString("msg");
                            Toast.makeText(LoginActivity.this,""+message,Toast.LENGTH_SHORT).show();

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat","erorr"+e);
                        Toast.makeText(LoginActivity.this,"Json parse Exception",Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            progressDialog.hide();
            VolleyLog.d("cat", "Error: " + error.getMessage());
            Toast.makeText(LoginActivity.this,"Network Error", Toast.LENGTH_SHORT).show();
        });

        // Timeout 1000 ms with up to 10 retries, so one tap can reach the server up to 11 times;
        // with the default backoff multiplier of 1 each attempt waits twice as long as the one
        // before, so a dead server keeps the dialog up a long time before the error toast.
        guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued without a tag, unlike the validation request, which is tagged "api".
        AppController.getInstance().addToRequestQueue(guestLoginRequest);
    }



    public void login(final String loginId)
    {

        // The URL carries no parameters; the typed id goes in the form body built by getParams.
        final String urlLogin = GlobalStuffs.validationURL;
        Log.d("cat", "urlLogin" + urlLogin);


        // The raw string is parsed here, so a non-JSON body and a missing key both end in the same
        // catch block.
        StringRequest validationRequest = new StringRequest(Request.Method.POST, urlLogin, response -> {
            Log.d("SendPatch", "response" + response);

            try {
                JSONObject object=new JSONObject(response);
                boolean status = object.getBoolean("status");
                if(status)
                {
                    JSONArray array = object.getJSONArray("info");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // A missing "badge" or "delegate_id" throws before apply, so none of this
                        // element's values are saved.
                        editor.putString(GlobalStuffs.PrefBadge, json.getString("badge"));
                        editor.putString(GlobalStuffs.PrefDelegateID, json.getString("delegate_id"));
                        // Marks a delegate session, clearing the guest flag left by an earlier
                        // guest login; no token is written on this path.
                        editor.putBoolean(GlobalStuffs.Prefguest,false);
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so LoginActivity2 already reads the new values.
                        editor.apply();

                        Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                        NextActivity();

                    }

                }else {
                    progressDialog.cancel();
                    if (GS.isSpotRegisterEnabled) {
                        if (!TextUtils.isEmpty(loginId) && Patterns.EMAIL_ADDRESS.matcher(loginId).matches()) {
                            SpotRegistrationAlert(loginId);
                        } else {
                            if (!GS.isSpotRegisterMatchEmail) {
                                SpotRegistrationAlert(loginId);
                            } else {
                                Toast.makeText(LoginActivity.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }


            }
            catch (JSONException e) {
                e.printStackTrace();
                progressDialog.cancel();
                Log.d("pat","erorr"+e);
                Toast.makeText(LoginActivity.this,"Json parse Exception",Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Log.d("SendPatch", "error");
            error.printStackTrace();
            progressDialog.cancel();
            Toast.makeText(LoginActivity.this,"Network Error", Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("delegate_id", loginId);
                Log.d("params", " " + params.toString());
                return params;
            }

        };
        //Set retry policy

        validationRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(validationRequest,"api");


    }
    /**
     * Offers pre-registration for an id the server did not accept; the id may be a non-email when
     * email matching is off.
     */
    private void SpotRegistrationAlert(String loginId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Have not Registered yet?");
        builder.setMessage("Pre-Register here to receive QR Code in your email. Show the Qr Code at the Registration Counter to collect your badge.");

        builder.setPositiveButton("Pre-Register", (dialog, which) -> {
            // An empty spotRegisterUrl selects the in-app form; any other value opens that URL in
            // a browser instead.
            if (GS.spotRegisterUrl.contentEquals("")) {
                dialog.dismiss();
                // The typed id is handed over through a static field set before the new activity
                // starts.
                GlobalStuffs.SpotEmail = loginId;
                Intent i = new Intent(LoginActivity.this, LoginRegisterActivity.class);
                startActivity(i);
            } else {
                globalStuffs.OpenBrowser(LoginActivity.this, GS.spotRegisterUrl);
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        // Back and outside touches cannot close it; only the two buttons can.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // Buttons are read in the show listener because getButton returns null until the dialog
        // has been shown.
        dialog.setOnShowListener(arg0 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btcolor));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.btcolor));
        });
        dialog.show();
    }

    private boolean checkAppPermission()
    {
        // Permission is requested only when it is not already granted; the answer arrives
        // asynchronously.
        if(ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{mPermission},
                    REQUEST_CODE_PERMISSION);
            Log.w("Permission settings ","Completed");
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // A second press inside the 2000 ms window performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is built on the main thread, so the reset runs there. Example: presses at 0
        // s and 1.5 s exit; presses at 0 s and 2.5 s only show the toast twice.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    public void NextActivity() {
        progressDialog.hide();
        // This activity is not finished, so back from LoginActivity2 returns to the login form.
        Intent intent = new Intent(LoginActivity.this, LoginActivity2.class);
        startActivity(intent);
    }
    public void openHomeScreen() {
        Intent intent = new Intent(LoginActivity.this, HomeScreenActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before HomeScreenActivity starts, so back from
        // the home screen cannot reach the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        // Runs on every resume, including the return from Error_activity, so Error_activity opens
        // again while the check still fails.
        if(globalStuffs.isNetworkConnected(this))
        {
            globalStuffs.isInternetAvailable();

        }
        else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
