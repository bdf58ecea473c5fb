/*
 * Collects a star rating and an optional note for one sub-session and posts them to the server.
 * onCreate fills the sub-session spinner with entries whose feedback flag equals "10" and keeps
 * their name and id pairs in sessionList. The OK handler requires a non-zero rating and a selected
 * sub-session, maps the chosen name to an id and calls JSONPost. A true status in the reply leads
 * to exit(), which returns to ProgramScheduleActivity, and a false one shows the server's message.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSessionRateActivity extends AppCompatActivity {

    SharedPreferences pref;
    ProgressDialog pDialog;
    AppCompatButton ok;
    EditText note;
    GlobalStuffs globalStuffs;
    RatingBar ratingBar;
    Spinner spSpeaker, spSubSession;
    /**
     * Holds the same entries as the spinner, in the same order. The OK handler searches it by name
     * to find the id to post.
     */
    ArrayList<ProgramSession> sessionList = new ArrayList<>();
    String sessionID ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_rate);

        pDialog = new ProgressDialog(this);

        globalStuffs = new GlobalStuffs();

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);


        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProgramSessionRateActivity.this,UserBadge.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                globalStuffs.CaptureActivity(ProgramSessionRateActivity.this);
            }
        });

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Session Feedback");

        note = findViewById(R.id.etNote);
        spSpeaker = findViewById(R.id.spinnerSpeaker);
        spSubSession = findViewById(R.id.spinnerSubSession);
        ratingBar = findViewById(R.id.ratingBarSession);


        List<String> list = new ArrayList<String>();

        ArrayList<ProgramSession> subSessions = globalStuffs.getSubSessionList();

        Log.d("size","size" + subSessions.size());


        // Only sub-sessions with feedback flag "10" appear, and the name-to-id pairs are kept in
        // sessionList.
        for (int i=0;i<subSessions.size();i++)
        {
            // With flags "0", "10" and "10", only the second and third sub-sessions are listed and
            // stored.
            if(subSessions.get(i).getFeedback().contentEquals("10"))
            {
                list.add(subSessions.get(i).getName());
                ProgramSession ss = new ProgramSession();
                ss.setId(subSessions.get(i).getId());
                ss.setName(subSessions.get(i).getName());
                sessionList.add(ss);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubSession.setAdapter(dataAdapter);



        ok = findViewById(R.id.btOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rate = ratingBar.getRating();
                // getRating() is 0 when no star is set, so a post without a rating is blocked. Any
                // value above 0 passes, a half star included.
                if (rate == 0){
                    Toast.makeText(ProgramSessionRateActivity.this, "Pls rate the session", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    String subSessionId ="";

                    // The spinner has no selected item when no sub-session qualified.
                    if (spSubSession.getSelectedItem() == null) {
                        Toast.makeText(ProgramSessionRateActivity.this, "Rating is not allowed for this session", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String selectedSession = spSubSession.getSelectedItem().toString();

                    // No break, so when names repeat the last matching id is posted. With no match
                    // subSessionId stays "".
                    for (int i=0; i<sessionList.size();i++)
                    {
                        if(selectedSession.contentEquals(sessionList.get(i).getName()))
                        {
                            subSessionId = sessionList.get(i).getId();
                        }
                    }
                    // String.valueOf on the float gives "4.0" for four stars and "3.5" for three
                    // and a half, and that text is sent as rate.
                    String r = String.valueOf(ratingBar.getRating());
                    // The note is not checked, so an empty note is posted as an empty field.
                    JSONPost(note.getText().toString(), subSessionId, r);

                }
            }
        });

    }
    /**
     * Sends id, note, rate and token as form fields to session_ratingURL. onResponse hides the
     * dialog before parsing, so the dialog ends up hidden in every outcome. A reply that is not
     * JSON, or has no boolean status, falls into the catch and shows "Try again...".
     */
    public void JSONPost(final String msg, final String subSessionId, final String rate) {

        pDialog.setMessage("Loading...");
        String url = GlobalStuffs.session_ratingURL;

        pDialog.show();
        StringRequest ratingRequest = new StringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        Log.d("SendPatch", "respone" + response);


                        try {
                            Log.d("SendPatch", "response" + response);

                            JSONObject object = new JSONObject(response);
                            boolean status = false;
                            status = object.getBoolean("status");
                            Log.d("checkPatched", "status obj" + status);
                            if (status) {
                                exit();
                            } else {
                                // getString throws if "msg" is missing. That exception is caught
                                // below.
                                Toast.makeText(ProgramSessionRateActivity.this,object.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Invalid_Token is a static field read through the instance. On a
                                // match, InvalidToken is called with this activity after the
                                // toast.
                                if (object.getString("msg").contentEquals(globalStuffs.Invalid_Token))
                                {
                                    globalStuffs.InvalidToken(ProgramSessionRateActivity.this);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("SendPatch", "error>>" + e);
                            Toast.makeText(ProgramSessionRateActivity.this, "Try again...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SendPatch", "error");
                        pDialog.hide();
                        Toast.makeText(ProgramSessionRateActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("id", subSessionId);
                params.put("note", msg);
                params.put("rate", rate);
                Log.d("send patch", "SubSessionId>" + subSessionId+ "<note>" + msg + "<rate>" + rate);


                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));


                return params;

            }
        };
        // A 5000 ms timeout with one retry; with the default multiplier of 1 the retry gets 10000
        // ms.
        ratingRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(ratingRequest, "api");
    }

    /**
     * Dismisses the dialog that onResponse already hid, then returns to ProgramScheduleActivity
     * with the same flags as the ask screen.
     */
    public void exit() {

        Toast.makeText(ProgramSessionRateActivity.this, "Feedback posted successfully", Toast.LENGTH_LONG).show();
        pDialog.dismiss();
        Intent i = new Intent(ProgramSessionRateActivity.this,ProgramScheduleActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }
}
