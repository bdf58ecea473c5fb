/*
 * Completes a delegate's sign-in with a one-time code and then connects that delegate to Firebase
 * chat. The delegate ID comes from shared preferences written by an earlier screen. Tapping OK
 * posts the ID and the entered code to the login endpoint, and a success response fills the same
 * preferences with the token, badge, image links and flags. Each returned entry then starts a
 * chain of callbacks: create a Firebase Auth account, sign in, write the user record to the
 * Realtime Database, and register the Firebase UID with the backend, ending on the home screen. A
 * background task downloads the profile picture and stores it in the preferences as Base64 text.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends AppCompatActivity {
    /**
     * Read once in onCreate, so a change to the stored delegate ID after this screen opens is not
     * seen by the OK button.
     */
    String delegateId;
    AppCompatButton ok;
    EditText pass;
    SharedPreferences pref;
    boolean doubleBackToExitPressedOnce = false;
    GlobalStuffs globalStuffs;
    LinearLayout mainLayout;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Shared by every step of the login and chat chain: it is shown on OK, its message is changed
     * by the chat steps, and it is hidden on the failure paths.
     */
    ProgressDialog progressDialog;
    /**
     * The FirebaseAuth instance used by signupchat and signin; registerChatUser reads the
     * signed-in user through FirebaseAuth.getInstance() instead.
     */
    FirebaseAuth mAuth;
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * The single permission that checkAppPermission checks and requests.
     */
    String mPermission = Manifest.permission.INTERNET;
    Boolean DPpicFlag=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        // Runs before any view is set up; the permission request only opens a system prompt and
        // does not block the rest of onCreate.
        checkAppPermission();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        mAuth=FirebaseAuth.getInstance();
        mAuthListener=new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("alder", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("alder", "onAuthStateChanged:signed_out");
                }
            }
        };

        mainLayout = findViewById(R.id.ll1);
        // When there is no network, the error screen is started but onCreate still finishes, so
        // this activity stays below it in the back stack.
        if(globalStuffs.isNetworkConnected(this)){
            globalStuffs.isInternetAvailable();
        }else{
            startActivity(new Intent(this, Error_activity.class));
        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        pass = findViewById(R.id.etPassword);
        // Defaults to an empty string when no earlier screen has stored an ID; login then sends
        // that empty value.
        delegateId=pref.getString(GlobalStuffs.PrefDelegateID,"");
        ok = findViewById(R.id.btOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact empty string is rejected; a code made only of spaces is not
                // trimmed and is sent as it is.
                if (pass.getText().toString().contentEquals("")) {
                    Toast.makeText(LoginActivity2.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden through the root layout's window token before the
                    // progress dialog covers the screen.
                    InputMethodManager imm = (InputMethodManager)getSystemService(LoginActivity2.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    progressDialog.show();
                    login(delegateId,pass.getText().toString());
                }
            }
        });
    }

    /**
     * Sends the delegate ID and code as form fields of a POST, reads the response as text, and
     * parses it as JSON itself. A true "status" means success, and each object in "info" is saved
     * and passed on to signupchat. A false status hides the dialog and shows "Invalid
     * credentials". Network errors hide the dialog and show "Network Error".
     */
    public void login(String delegate,String pass) {
        String urlLogin = GlobalStuffs.loginURL;
        Log.d("cat", "urlLogin" + urlLogin);
        StringRequest req = new StringRequest(Request.Method.POST,urlLogin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A JSONException, from malformed text or from a missing key inside an
                            // entry, is only logged. It ends processing at the entry where it
                            // happened.
                            if (object.getBoolean("status")) {

                                JSONArray arr = object.getJSONArray("info");

                                // Each entry overwrites the same preference keys and starts its
                                // own chat chain, so with several entries the last one's values
                                // stay in the preferences.
                                for (int i = 0; i < arr.length(); i++) {
                                    // Retrieve the current Object:
                                    JSONObject o = arr.getJSONObject(i);
                                    //Save data to preferences:
                                    SharedPreferences pre = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pre.edit();
                                    editor.putString(GlobalStuffs.PrefToken, o.getString("token"));
                                    editor.putString("qr_image", o.getString("qr_image"));
                                    editor.putString("barcode_image", o.getString("barcode_image"));
                                    editor.putString(GlobalStuffs.PrefBadge, o.getString("badge"));
                                    editor.putString(GlobalStuffs.PrefDelegateID, o.getString("delegate_id"));
                                    editor.putString(GlobalStuffs.PrefDPImagelink,o.getString("img_link"));
                                    // The "dp" flag is false only when the image link ends with
                                    // the placeholder file name. The commit here also writes every
                                    // value put so far, including the token that registerChatUser
                                    // will read.
                                    if (((o.getString("img_link")).endsWith("noimage.jpg"))){
                                        editor.putBoolean("dp", false).commit();
                                    } else {
                                        editor.putBoolean("dp", true).commit();
                                    }
                                    // Runs on a background thread; its result is written to the
                                    // preferences later, whenever the download finishes,
                                    // independent of the chat chain.
                                    new Saveimage().execute(o.getString("img_link"));
                                    editor.putBoolean(GlobalStuffs.Prefguest, false);
                                    // This second commit writes the guest flag that was added
                                    // after the first commit.
                                    editor.commit();
                                    Toast.makeText(LoginActivity2.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();
                                    // Chat email and password are the returned delegate ID
                                    // followed by fixed suffixes. The same delegate therefore
                                    // always gets the same chat credentials, which is what lets
                                    // signin succeed later when account creation fails because the
                                    // account already exists.
                                    signupchat(o.getString("delegate_id") + "@chatf.com",o.getString("delegate_id") + "@12pwd",o.getString("img_link"));
                                }
                            }
                            else{
                                progressDialog.hide();
                                Toast.makeText(LoginActivity2.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                error.printStackTrace();
                progressDialog.hide();
                Toast.makeText(LoginActivity2.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("delegate_id", delegate);
                params.put("user_password", pass);
                // Called by Volley when it builds the request body, so the current FCM token is
                // read at send time. A token that is not yet available is put in as null.
                params.put("fcm_token", FirebaseInstanceId.getInstance().getToken());
                Log.d("params"," "+params.keySet());
                return params;
            }
        };
        // Volley starts with a 1000 ms timeout and grows it by the timeout times the multiplier on
        // each retry. With 1.0, the limits go 1000, 2000, 4000 ms and so on, for up to 11
        // attempts.
        req.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(req);
    }
    /**
     * Same response handling as login, except for three things. The fields are appended to the URL
     * as query parameters of a POST with no JSON body. The image link is stored under PrefDPImage,
     * where the Saveimage result later replaces it. The error listener only logs and hides the
     * dialog, with no toast.
     */
    public void login2(String delegate,String pass) {
        String urlLogin = GlobalStuffs.loginURL+"&delegate_id="+delegate+"&user_password="+pass+"&fcm_token="+ FirebaseInstanceId.getInstance().getToken();
        Log.d("cat", "urlLogin" + GlobalStuffs.loginURL);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlLogin, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlLogin" + GlobalStuffs.loginURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        JSONArray arr = response.getJSONArray("info");

                        for (int i = 0; i < arr.length(); i++) {
                            // Retrieve the current Object:
                            JSONObject o = arr.getJSONObject(i);
                            //Save data to preferences:
                            SharedPreferences pre = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
                            SharedPreferences.Editor editor = pre.edit();
                            editor.putString(GlobalStuffs.PrefToken, o.getString("token"));
                            editor.putString("qr_image", o.getString("qr_image"));
                            editor.putString("barcode_image", o.getString("barcode_image"));
                            editor.putString(GlobalStuffs.PrefBadge, o.getString("badge"));
                            editor.putString(GlobalStuffs.PrefDelegateID, o.getString("delegate_id"));
                            editor.putString(GlobalStuffs.PrefDPImage,o.getString("img_link"));
                            if (((o.getString("img_link")).endsWith("noimage.jpg"))){
                                editor.putBoolean("dp", false).commit();
                            } else {
                                editor.putBoolean("dp", true).commit();
                            }
                            new Saveimage().execute(o.getString("img_link"));
                            editor.putBoolean(GlobalStuffs.Prefguest, false);
                            editor.commit();
                            Toast.makeText(LoginActivity2.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();
                            GlobalStuffs.getAdsavailable().booleanValue();
                            signupchat(o.getString("delegate_id") + "@chatf.com",o.getString("delegate_id") + "@12pwd",o.getString("img_link"));
                        }
                    }
                    else{
                        progressDialog.hide();
                        Toast.makeText(LoginActivity2.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike login, no message is shown to the user here.
                progressDialog.hide();
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    //------------------------Permission Settings---------------------------

    private boolean checkAppPermission() {
        // Compares the current grant state of mPermission and asks for it with
        // REQUEST_CODE_PERMISSION only when it is not granted.
        int result = ActivityCompat.checkSelfPermission(this, mPermission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{mPermission},
                    REQUEST_CODE_PERMISSION);
            Log.w("Permission settings ","COmpleted");
        }
        // Returns true in every case, whether the permission was already granted or has only just
        // been requested.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }





    /**
     * First step of the chat chain. It tries to create a Firebase Auth account with the derived
     * credentials, and the completion listener is tied to this activity's lifecycle.
     */
    public void signupchat(String email, final String password, final String imagelink){
        progressDialog.setMessage("Registering on Chat");
        Log.e("alder","signup");
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginActivity2.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("functions", "createUserWithEmail:onComplete:" + task.isSuccessful());

                        // Sign in whether or not the account was newly created
                        if (!task.isSuccessful()) {
                            signin(email,password,imagelink);
                            Log.e("alder","signup failed");
                        } else {
                            Log.e("alder","signup success");
                            signin(email,password,imagelink);
                        }
                    }
                });
    }
    /**
     * Second step: signs in with the derived credentials. On success it moves to registerChatUser,
     * passing the image link along.
     */
    public void signin(String uname, String pwd, final String imagelink){
        progressDialog.setMessage("Signing to chat");
        Log.e("alder","signin");

        mAuth.signInWithEmailAndPassword(uname,pwd)
                .addOnCompleteListener(LoginActivity2.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("1", "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w("1", "signInWithEmail:failed", task.getException());

                            Log.e("alder","signin failed");
                            // No chat user to register: the login itself stands, so go on without chat
                            NextActivity();
                        }else{
                            Log.e("alder","signin success");
                            registerChatUser(imagelink);
                        }
                    }
                });
    }
    /**
     * Final step, run only after a successful sign-in. It writes the profile map to the Realtime
     * Database and, at the same time, posts the Firebase UID to the chat registration endpoint.
     * Only that endpoint's response decides whether the home screen opens.
     */
    public void registerChatUser(String profilePicLink){
        Log.e("alder","fbuidpass");
        // Relies on signin having just succeeded; without a current user, getCurrentUser() returns
        // null and this call throws.
        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        // Uses the token committed by login and the new UID as query parameters of the POST, which
        // has no JSON body.
        String chatRegistrationUrl = GlobalStuffs.chatRegistrationURL +"&token="+preferences.getString(GlobalStuffs.PrefToken,"")+"&fcm_user_id="+currentUserId;

        Map userMap = new HashMap();
        userMap.put("name", preferences.getString(GlobalStuffs.PrefBadge,""));
        userMap.put("email",preferences.getString(GlobalStuffs.PrefDelegateID,"")+"@chatf.com");
        userMap.put("profilePicLink",profilePicLink);
        userMap.put("device","android");
        userMap.put("os", Build.VERSION.RELEASE);
        userMap.put("model",Build.MODEL);
        // A placeholder that the Firebase server replaces with its own time when it stores the
        // record.
        userMap.put("last_login", ServerValue.TIMESTAMP);
        // setValue replaces the whole credentials node for this UID on each login. It is not
        // awaited, so it runs alongside the HTTP request below.
        FirebaseDatabase.getInstance().getReference().child("users").child(currentUserId).child("credentials").setValue(userMap);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, chatRegistrationUrl, null, response -> {
            Log.e("alder","fbuidpass response"+response.toString());
            Log.d("cat", "urlprDet" + GlobalStuffs.chatRegistrationURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());

            try {
                // Only a true status opens the home screen. A false status shows "Try Again" and
                // leaves the screen as it is.
                if (response.getBoolean("status")) {
                    NextActivity();
                } else {
                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // Starts at 2000 ms and doubles on each retry with multiplier 1.0, for up to 11 attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);



    }
    /**
     * The new-task and clear-task flags remove this login screen and everything below it from the
     * back stack, so Back on the home screen does not return here.
     */
    public void NextActivity() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Downloads the profile image from the given link on a background thread and stores it in the
     * shared preferences as Base64 text under PrefDPImage.
     */
    private class Saveimage extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... args) {

            String encodedImage = "";

            try {
                URL url = new URL(args[0]);
                // BitmapFactory returns null when the bytes are not a decodable image; compress
                // then throws, and the catch below handles that like a download failure.
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text, so anything that reads
                // this value must decode with a decoder that accepts them.
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);


            } catch (Exception e) {
                Log.e("pfimage",e.toString());
                e.printStackTrace();
            }

            // On any exception the initial empty string is returned, and onPostExecute still
            // stores it.
            return encodedImage;
        }


        @Override
        protected void onPostExecute(String imageBase64) {

            // Runs on the main thread after doInBackground and overwrites PrefDPImage, including a
            // value that login2 put there.
            SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(GlobalStuffs.PrefDPImage, imageBase64);
            editor.commit();
        }

    }
}
