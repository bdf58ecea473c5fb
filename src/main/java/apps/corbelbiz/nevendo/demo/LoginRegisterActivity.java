/*
 * Collects a spot registration form, with the email field prefilled from GlobalStuffs.SpotEmail,
 * and posts it to the spot registration endpoint. A success response stores the returned badge and
 * delegate ID in shared preferences and clears the guest flag. It then opens LoginActivity2, which
 * reads that delegate ID to finish sign-in with a code.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    EditText edt_email,edt_name,edt_phone,edt_company,edt_designation,edt_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        edt_email=findViewById(R.id.edt_email);
        edt_phone=findViewById(R.id.edt_phone);
        edt_name=findViewById(R.id.edt_name);
        edt_company=findViewById(R.id.edt_company);
        edt_designation=findViewById(R.id.edt_designation);
        edt_country=findViewById(R.id.edt_country);

        edt_email.setText(GlobalStuffs.SpotEmail);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");

        // Every field is trimmed, then checked in form order; the first empty one shows its own
        // toast and stops the submission.
        findViewById(R.id.btregister).setOnClickListener(v -> {
            String email_txt=edt_email.getText().toString().trim();
            String phn_txt=edt_phone.getText().toString().trim();
            String name_txt=edt_name.getText().toString().trim();
            String com_txt=edt_company.getText().toString().trim();
            String des_txt=edt_designation.getText().toString().trim();
            String con_txt=edt_country.getText().toString().trim();

            if (email_txt.contentEquals("")){
                Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
                return;
            }
            if (name_txt.contentEquals("")){
                Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only emptiness is checked, so any non-blank text passes as a phone number.
            if (phn_txt.contentEquals("")){
                Toast.makeText(this, "Enter Valid Phone Number", Toast.LENGTH_SHORT).show();
                return;
            }
            if (com_txt.contentEquals("")){
                Toast.makeText(this, "Enter Company Name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (des_txt.contentEquals("")){
                Toast.makeText(this, "Enter Designation", Toast.LENGTH_SHORT).show();
                return;
            }
            if (con_txt.contentEquals("")){
                Toast.makeText(this, "Enter Country Name", Toast.LENGTH_SHORT).show();
                return;
            }
            register(email_txt,name_txt,phn_txt,com_txt,des_txt,con_txt);
        });
    }

    /**
     * Posts the six fields as form parameters and parses the text response as JSON. Success
     * depends on the "status" boolean, and the server's "msg" is shown for both success and
     * failure.
     */
    public void register(String email,String name,String phone,String company,String designation,String country) {
        progressDialog.show();
        String registerUrl = GlobalStuffs.spotRegisterURL;
        Log.d("cat", "urlLogin" + registerUrl);
        StringRequest req = new StringRequest(Request.Method.POST,registerUrl,
                response -> {
                    Log.d("SendPatch", "response" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {

                            JSONArray arr = object.getJSONArray("info");

                            // The break after navigation means only the first entry of "info" is
                            // saved and acted on.
                            for (int i = 0; i < arr.length(); i++) {
                                // Retrieve the current Object:
                                JSONObject o = arr.getJSONObject(i);
                                //Save data to preferences:
                                SharedPreferences pre = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pre.edit();
                                editor.putString(GlobalStuffs.PrefBadge, o.getString("badge"));
                                editor.putString(GlobalStuffs.PrefDelegateID, o.getString("delegate_id"));
                                editor.putBoolean(GlobalStuffs.Prefguest, false);
                                // commit writes synchronously, so the delegate ID is on disk
                                // before LoginActivity2 starts and reads it in its onCreate.
                                editor.commit();
                                    Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    NextActivity();
                                    break;

                            }
                        }
                        else{
                            progressDialog.hide();
                            Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        progressDialog.hide();
                        Toast.makeText(this, "Json parse Exception", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            Log.d("SendPatch", "error");
            error.printStackTrace();
            progressDialog.hide();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_email", email);
                params.put("user_name", name);
                params.put("user_phone", phone);
                params.put("user_company", company);
                params.put("user_designation", designation);
                params.put("user_country", country);
                Log.d("params"," "+params.toString());
                return params;
            }
        };
        // One retry only: the first attempt waits 10000 ms, and the retry waits 20000 ms with
        // multiplier 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(req,"api");
    }
    /**
     * Hides the dialog before leaving. No intent flags are set, so this form stays in the back
     * stack under LoginActivity2.
     */
    private void NextActivity() {
        progressDialog.hide();
        startActivity(new Intent(this,LoginActivity2.class));
    }
}
