/*
 * Lets the user post a question on one sub-session of the current main session, addressed to one
 * of its speakers. onCreate fills the sub-session spinner from GlobalStuffs.getSubSessionList(),
 * keeping entries whose question flag equals "10" and copying their name and id into sessionList.
 * Choosing a sub-session clears the speaker names and calls getSpeaker, which rebuilds
 * speakerNames and appends to subSpeakerList from the schedule response. The OK button maps both
 * chosen names back to ids through those lists and passes them, the typed text and "10" to
 * JSONPost, whose success leads to exit(). Both requests share one progress dialog and read the
 * token from pref.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSessionAskActivity extends AppCompatActivity {

    SharedPreferences pref;
    ProgressDialog pDialog;
    AppCompatButton ok;
    EditText query;
    /**
     * A new instance is made in onCreate, and the session name, sub-session list and main session
     * id are all read from it.
     */
    GlobalStuffs globalStuffs;
    Spinner spSpeaker, spSubSession;
    /**
     * Wraps speakerNames itself, so getSpeaker only edits that list and then notifies this adapter
     * for the spinner to redraw.
     */
    ArrayAdapter<String> speakerAdapter;
    ArrayList<String> speakerNames ;
    /**
     * Kept in step with speakerNames so that a chosen speaker name can be mapped back to its id.
     * Entries are only ever added, so names from earlier sub-sessions stay in this list.
     */
    ArrayList<Delegate> subSpeakerList ;

    /**
     * Name and id pairs for the sub-sessions in spSubSession, in the same order as its items.
     * Lookups go by name, so when two entries share a name the later id is the one used.
     */
    ArrayList<ProgramSession> sessionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_session_ask);
        pDialog = new ProgressDialog(this);
        globalStuffs = new GlobalStuffs();

        // The internet check runs only when isNetworkConnected reports a connection. onResume
        // repeats the same check and adds the error screen for the offline case.
        if (globalStuffs.isNetworkConnected(ProgramSessionAskActivity.this)) {
            globalStuffs.isInternetAvailable();
        }


        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setMaxLines(1);

        tvToolbarTitle.setText(globalStuffs.getSessionName());

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> {
            onBackPressed();
        });
        findViewById(R.id.imageView7).setOnClickListener(v -> {
            Intent intent = new Intent(ProgramSessionAskActivity.this, UserBadge.class);
            startActivity(intent);
        });

        // Set before the spinner listener is attached, because getSpeaker, which that listener
        // calls, reads the token from pref.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        query = findViewById(R.id.etQuery);
        spSpeaker = findViewById(R.id.spinnerSpeaker);
        spSubSession = findViewById(R.id.spinnerSubSession);


        List<String> list = new ArrayList<String>();

        ArrayList<ProgramSession> subSessions = globalStuffs.getSubSessionList();
        Log.d("size","size" + subSessions.size());
        for (int i=0;i<subSessions.size();i++)
        {
            // With three sub-sessions flagged "10", "0" and "10", the spinner shows the first and
            // third names and sessionList holds their ids in that order.
            if(subSessions.get(i).getQuestion().contentEquals("10"))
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

        speakerNames = new ArrayList<String>();
        subSpeakerList = new ArrayList<Delegate>();
        speakerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, speakerNames);
        speakerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeaker.setAdapter(speakerAdapter);


        // Android reports the initial selection once the adapter is set, so speakers for the first
        // sub-session load without a tap, and every later choice reloads them.
        spSubSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String selectedSession = spSubSession.getSelectedItem().toString();
                String programID = "";

                // Each sessionList entry whose name matches the choice clears the names and starts
                // its own request, so two entries with the same name start two loads.
                for (int i=0; i<sessionList.size();i++)
                {
                    if(selectedSession.contentEquals(sessionList.get(i).getName()))
                    {
                        programID = sessionList.get(i).getId();
                        speakerNames.clear();
                        // Lets the spinner drop the old names at once, before the new request
                        // answers.
                        speakerAdapter.notifyDataSetInvalidated();

                        getSpeaker(programID);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ok = findViewById(R.id.btOk);
        ok.setOnClickListener(v -> {

            String speakerId = "", subSessionId ="";

            // getSelectedItem() returns null while the speaker list is empty, for example before
            // the load finishes or when no sub-session qualified; that counts as no speaker chosen.
            if(spSpeaker.getSelectedItem() == null || spSpeaker.getSelectedItem().toString().trim().equals("All"))
            {
                Toast.makeText(ProgramSessionAskActivity.this,"Please Choose a Speaker", Toast.LENGTH_SHORT).show();

            }
            else
            {
                String selectedSpeaker = spSpeaker.getSelectedItem().toString();

                // No break, so the last matching name wins. If nothing matches, speakerId stays
                // "".
                for (int i=0; i<subSpeakerList.size();i++)
                {
                    if(selectedSpeaker.contentEquals(subSpeakerList.get(i).getName()))
                    {
                        speakerId = subSpeakerList.get(i).getId();
                    }
                }
                // Only an exactly empty text is rejected. A query of spaces alone passes and is
                // posted.
                if (query.getText().toString().contentEquals("") )
                {
                    Toast.makeText(ProgramSessionAskActivity.this,"Please enter a query", Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // If no sub-session matches, subSessionId stays "" and is posted as is.
                    String selectedSession = spSubSession.getSelectedItem().toString();
                    for (int i=0; i<sessionList.size();i++)
                    {
                        if(selectedSession.contentEquals(sessionList.get(i).getName()))
                        {
                            subSessionId = sessionList.get(i).getId();
                        }
                    }
                    // The last argument is always "10" here and travels as the show_member field.
                    JSONPost(query.getText().toString(), subSessionId,speakerId,"10");
                }
            }
        });

    }

    /**
     * Loads the schedule of the main session and keeps the speakers whose seminar_id equals
     * seminar_id, the chosen sub-session's id. That argument is used only as the filter, since the
     * URL carries the token and getMainSessionID(). Each kept speaker adds its badge to
     * speakerNames and a Delegate to subSpeakerList in the same step. "All", with an empty id,
     * goes first whenever the info array has at least one entry.
     */
    public void getSpeaker(String seminar_id) {

        pDialog.setMessage("Loading...");
        String url = GlobalStuffs.session_scheduleURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "")
                + "&id=" + globalStuffs.getMainSessionID();

        pDialog.show();
        // A POST with no body, so the token and id travel only in the URL query.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, response -> {
                    Log.d("cat", "urlprDet" + GlobalStuffs.session_scheduleURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {

                            JSONArray subSessions = response.getJSONArray("info");
                            for (int i=0;i<subSessions.length();i++)
                            {
                                // "All" is added once per response, at the first element and
                                // before its speakers. An empty info array leaves speakerNames
                                // empty, which the OK button treats as no speaker chosen.
                                if(i == 0)
                                {
                                    speakerNames.add(i,"All");
                                    Delegate delegate= new Delegate();
                                    delegate.setId("");
                                    delegate.setName("All");

                                    subSpeakerList.add(delegate);
                                }
                                // Every element of info is scanned, and only the seminar_id test
                                // filters. With seminar_id "7", a speaker whose seminar_id is "7"
                                // is added and one with "8" is skipped.
                                JSONArray spArray = subSessions.getJSONObject(i).getJSONArray("speakers");
                                for (int j = 0 ;j<spArray.length();j++)
                                {
                                    JSONObject speakerObj = spArray.getJSONObject(j);
                                    if(seminar_id.contentEquals(speakerObj.getString("seminar_id"))) {
                                    Delegate delegate= new Delegate();
                                    speakerNames.add(speakerObj.getString("badge"));
                                    delegate.setId(speakerObj.getString("delgate_id"));
                                    delegate.setSessionId(speakerObj.getString("seminar_id"));
                                    delegate.setName(speakerObj.getString("badge"));
                                    delegate.setDesignation(speakerObj.getString("designation"));
                                    delegate.setCompany(speakerObj.getString("company"));
                                    delegate.setImage(speakerObj.getString("img_link"));
                                    Log.d("img_link","img_link"+speakerObj.getString("img_link"));
                                    subSpeakerList.add(delegate);
                                    }
                                }


                            }

                            // Runs once, after all names are in, so the spinner redraws a single
                            // time per response.
                            speakerAdapter.notifyDataSetChanged();

                            // On a JSONException the dialog stays shown.
                            pDialog.hide();
                        } else {
                            pDialog.hide();
                            Toast.makeText(ProgramSessionAskActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            // When the message equals GlobalStuffs.Invalid_Token, the toast is
                            // shown first and then InvalidToken is called with this activity.
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(ProgramSessionAskActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> {
                    error.printStackTrace();
                    pDialog.hide();
                });
        // With Volley's default multiplier of 1, the timeout starts at 2000 ms and doubles on each
        // of up to 10 retries: 2000, 4000, 8000 ms and so on.
        jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Posts the query to session_queryURL as form fields id, speaker, query, show_member and
     * token. The dialog is hidden before the reply is parsed. A true status calls exit(), false
     * shows "Try again...", and a reply without a boolean status is only logged.
     */
    public void JSONPost(final String msg, final String subSessionId, final String speakerId, final String showMember) {

        pDialog.setMessage("Loading...");
        String url = GlobalStuffs.session_queryURL;

        pDialog.show();
        StringRequest queryRequest = new StringRequest
                (Request.Method.POST, url, response -> {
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
                            Toast.makeText(ProgramSessionAskActivity.this,"Try again...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("SendPatch", "error>>" + e);
                    }
                }, error -> {
                    error.printStackTrace();
                    pDialog.hide();
                    Toast.makeText(ProgramSessionAskActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", subSessionId);
                params.put("speaker", speakerId);
                params.put("query", msg);
                params.put("show_member", showMember);

                Log.d("send patch", "SubSessionId>" + subSessionId + "<SpeakerID>" + speakerId + "<query>" + msg + "<show_member>" + showMember);


                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));


                return params;
            }
        };
        // A 5000 ms timeout with one retry; with the default multiplier of 1 the retry gets 10000
        // ms.
        queryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(queryRequest, "api");
    }
    /**
     * Shows the success toast, then opens ProgramScheduleActivity. With CLEAR_TOP, if that
     * activity is already in the task, the activities above it are finished and it is brought to
     * the front.
     */
    public void exit() {

        Toast.makeText(ProgramSessionAskActivity.this, "Query posted  successfully", Toast.LENGTH_LONG).show();
        Intent i = new Intent(ProgramSessionAskActivity.this,ProgramScheduleActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    @Override
    protected void onResume() {
        if (globalStuffs.isNetworkConnected(ProgramSessionAskActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));
        }
        super.onResume();
    }

}
