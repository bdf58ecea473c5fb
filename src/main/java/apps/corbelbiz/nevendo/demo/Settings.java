/*
 * Loads three account switches from the server, then saves each later toggle back to it. onCreate
 * builds the screen with the switches disabled and calls getstatus. getstatus sets each switch
 * from the server's codes, then enables the switches and attaches this activity as their listener
 * through setSwitch. Each toggle then goes through onCheckedChanged to one of three save methods,
 * which post the new code with the stored token. On a refusal or a failure, the save method flips
 * its switch back with the listener detached. All requests share one progress dialog and the same
 * retry policy.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for three server-side flags: appointment, chat and contact hiding. Each switch
 * change is sent to the server, and the switch is flipped back if the server answers with status
 * false or cannot be reached.
 */
public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Looked up in onCreate. Their checked state is the only copy of the three settings this
     * screen keeps, because nothing is written to preferences here.
     */
    Switch switch1appo,switch2chat,switch3contact;
    /**
     * One dialog is shared by the status load and all three saves, and every response and error
     * path hides it.
     */
    ProgressDialog progressDialog;
    /**
     * Private app preferences. Only the stored login token is read here, and it is sent in each
     * request URL.
     */
    SharedPreferences pref;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ((AppCompatTextView)findViewById(R.id.tvToolbarTitle)).setText("Settings");
        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, UserBadge.class);
                startActivity(intent);
            }
        });
        globalStuffs = new GlobalStuffs();
        // Without a network, the error screen is started on top, but the rest of onCreate still
        // runs and the status request is still queued.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);

        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the back key does not close it while a request is pending.
        progressDialog.setCancelable(false);
        switch1appo=findViewById(R.id.switch1appo);
        switch2chat=findViewById(R.id.switch2chat);
        switch3contact=findViewById(R.id.switch3contact);
        // The switches stay disabled until getstatus has applied the server values, so the user
        // cannot toggle one before its real state is known.
        switch1appo.setEnabled(false);
        switch2chat.setEnabled(false);
        switch3contact.setEnabled(false);
        pref = this.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        getstatus();
    }

    /**
     * Called only from the success path of getstatus, after the switches have been set. Attaching
     * the listener after those setChecked calls keeps the loaded values from being sent back to
     * the server as changes.
     */
    public void setSwitch() {
        switch1appo.setEnabled(true);
        switch2chat.setEnabled(true);
        switch3contact.setEnabled(true);
        switch1appo.setOnCheckedChangeListener(this);
        switch2chat.setOnCheckedChangeListener(this);
        switch3contact.setOnCheckedChangeListener(this);
    }

    public void getstatus() {
        // The request is a POST with no body, so the token travels in the URL. An empty string is
        // sent when no token is stored.
        String url = GlobalStuffs.settingsurl+ "&token=" + pref.getString(GlobalStuffs.PrefToken,"");
        Log.d("str","url"+GlobalStuffs.settingsurl);
        progressDialog.show();
        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + GlobalStuffs.settingsurl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // getString throws if any of the three keys is missing. That skips
                            // setSwitch and leaves all switches disabled.
                            String appointment = response.getString("appointment");
                            String chat = response.getString("chat");
                            String contact = response.getString("contact_hide");
                            // Appointment and chat map 10 to off and 20 to on. Any other code
                            // leaves the switch in its layout state.
                            if (appointment.contentEquals("10")) {
                                switch1appo.setChecked(false);
                            } else {
                                if (appointment.contentEquals("20")) {
                                    switch1appo.setChecked(true);
                                }
                            }
                            if (chat.contentEquals("10")) {
                                switch2chat.setChecked(false);
                            } else {
                                if (chat.contentEquals("20")) {
                                    switch2chat.setChecked(true);
                                }
                            }
                            // Contact is inverted: 10 turns the switch on and 20 turns it off,
                            // which matches the codes setchangeContact sends.
                            if (contact.contentEquals("10")) {
                                switch3contact.setChecked(true);
                            } else {
                                if (contact.contentEquals("20")) {
                                    switch3contact.setChecked(false);
                                }
                            }
                            // Enables and wires the switches only now, after the values above are
                            // in place.
                            setSwitch();
                            progressDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat","erorr"+e);
                        }
                    }
                }, error -> {
            // On a failed load the dialog closes but the switches stay disabled, because getstatus
            // runs only from onCreate. Nothing can be changed until the screen is opened again.
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
        });
        // Each attempt times out after 2000 ms with up to 10 retries and a backoff multiplier of
        // 1.0, which doubles the timeout on each retry. The dialog can therefore stay up for a long
        // time.
        jObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jObjReq);
    }

        /**
         * Fires for user taps and for programmatic setChecked calls alike; the rollback in the
         * response handlers detaches it first.
         */
        @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id. isChecked is not used, because each save method reads its
        // switch's state itself.
        switch (buttonView.getId()) {
            case R.id.switch1appo:
                setchangeAppoint();
                break;
            case R.id.switch2chat:
                setchangeChat();
                break;
            case R.id.switch3contact:
                setchangeContact();
                break;
        }
    }

    private void setchangeContact() {
        // Checked sends 10 and unchecked sends 20, which is the reverse of the other two switches.
        String status="10";
        if (switch3contact.isChecked()){
            status="10";
        }else {
            status="20";
        }
        // The code is sent as contact_hide, while the other two saves send it as status.
        String url =GlobalStuffs.contact_hideurl+ "&token=" + pref.getString(GlobalStuffs.PrefToken,"")+"&contact_hide="+status;
        Log.d("str","url"+GlobalStuffs.contact_hideurl);
        progressDialog.show();
        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + GlobalStuffs.contact_hideurl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // A missing status key throws, so neither the toast nor the rollback
                            // happens and only the dialog is hidden.
                            boolean status=response.getBoolean("status");
                            if (status){
                                String msg=response.getString("msg");
                                Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                // Rollback to the previous state, without sending it again.
                                switch3contact.setOnCheckedChangeListener(null);
                                // isChecked is read when the response arrives, so this flips
                                // whatever the switch shows at that moment. For example, the user
                                // turns it on, 10 is sent, the server refuses, and the switch goes
                                // back off.
                                if (switch3contact.isChecked()){
                                    switch3contact.setChecked(false);
                                }else {
                                    switch3contact.setChecked(true);
                                }
                                switch3contact.setOnCheckedChangeListener(Settings.this);
                            }
                            progressDialog.hide();
                            // "msg" is read again on both paths and shown here for a refusal;
                            // success has shown it above. If "msg" is missing, the exception
                            // handler hides the dialog.
                            String msg=response.getString("msg");
                            if (!status) Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat","erorr"+e);
                        }
                    }
                }, error -> {
            error.printStackTrace();
            progressDialog.hide();
            // Not saved: back to the previous state, without sending it again.
            switch3contact.setOnCheckedChangeListener(null);
            switch3contact.setChecked(!switch3contact.isChecked());
            switch3contact.setOnCheckedChangeListener(Settings.this);
            // The toast shows the Volley error text, such as a timeout once the retries run out.
            Toast.makeText(Settings.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });
        jObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jObjReq);

    }

    public void setchangeAppoint(){
        // Checked sends 20 and unchecked sends 10, the same codes getstatus reads back for this
        // switch.
        String status="10";
        if (switch1appo.isChecked()){
            status="20";
        }else {
            status="10";
        }
        String url =GlobalStuffs.block_appointmenturl+ "&token=" + pref.getString(GlobalStuffs.PrefToken,"")+"&status="+status;
        Log.d("str","url"+GlobalStuffs.block_appointmenturl);
        progressDialog.show();
        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + GlobalStuffs.block_appointmenturl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // As in the contact save, a missing status key throws, and the catch
                            // only hides the dialog.
                            boolean status=response.getBoolean("status");
                            if (status){
                                String msg=response.getString("msg");
                                Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                // Rollback to the previous state, without sending it again.
                                switch1appo.setOnCheckedChangeListener(null);
                                // Example: the user turns the switch on, 20 is sent, and the
                                // server answers with status false. The switch is set back off,
                                // and the refusal message is shown as a toast below.
                                if (switch1appo.isChecked()){
                                    switch1appo.setChecked(false);
                                }else {
                                    switch1appo.setChecked(true);
                                }
                                switch1appo.setOnCheckedChangeListener(Settings.this);
                            }
                            progressDialog.hide();
                            // This second read of msg is used only for the refusal toast on the
                            // next line. On success it repeats the read done above.
                            String msg=response.getString("msg");
                            if (!status) Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat","erorr"+e);
                        }
                    }
                }, error -> {
                    error.printStackTrace();
                    progressDialog.hide();
                    // Not saved: back to the previous state, without sending it again.
                    switch1appo.setOnCheckedChangeListener(null);
                    switch1appo.setChecked(!switch1appo.isChecked());
                    switch1appo.setOnCheckedChangeListener(Settings.this);
                    Toast.makeText(Settings.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });
        jObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jObjReq);
    }

    public void setchangeChat(){
        // Uses the same codes as the appointment switch: checked sends 20 and unchecked sends 10.
        String status="10";
        if (switch2chat.isChecked()){
            status="20";
        }else {
            status="10";
        }
        // Sends the code under the status parameter name, as the appointment save does.
        String url =GlobalStuffs.block_chaturl+ "&token=" + pref.getString(GlobalStuffs.PrefToken,"")+"&status="+status;
        Log.d("str","url"+GlobalStuffs.block_chaturl);
        progressDialog.show();
        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + GlobalStuffs.block_chaturl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            boolean status=response.getBoolean("status");
                            if (status){
                                String msg=response.getString("msg");
                                Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                // Rollback to the previous state, without sending it again.
                                switch2chat.setOnCheckedChangeListener(null);
                                if (switch2chat.isChecked()){
                                    switch2chat.setChecked(false);
                                }else {
                                    switch2chat.setChecked(true);
                                }
                                switch2chat.setOnCheckedChangeListener(Settings.this);
                            }
                            progressDialog.hide();
                            String msg=response.getString("msg");
                            // Only a refusal shows msg here, because the success branch has
                            // already shown it.
                            if (!status) Toast.makeText(Settings.this,msg,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat","erorr"+e);
                        }
                    }
                }, error -> {
            error.printStackTrace();
            progressDialog.hide();
            // Not saved: back to the previous state, without sending it again.
            switch2chat.setOnCheckedChangeListener(null);
            switch2chat.setChecked(!switch2chat.isChecked());
            switch2chat.setOnCheckedChangeListener(Settings.this);
            Toast.makeText(Settings.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });
        jObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jObjReq);

    }
}
