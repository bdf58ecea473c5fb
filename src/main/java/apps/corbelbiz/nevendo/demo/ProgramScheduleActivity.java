/*
 * Shows one main session's details and its sub-sessions with their speakers. onCreate fills the
 * header from GlobalStuffs static getters, binds SubSessionAdaptor to subSessionList and
 * speakerList, and ends by calling getJSON, which posts a request and appends the parsed
 * sub-sessions and speakers to those lists. The Ask and Rate buttons each post a status request.
 * On success, the handler filters the already loaded lists down to sub-sessions whose question or
 * feedback field is "10", plus the speakers whose session id matches. It hands these lists to
 * globalStuffs and opens the ask or rate activity. All three requests share one ProgressDialog and
 * the same retry policy.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.adapter.SubSessionAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramScheduleActivity extends AppCompatActivity {
    private static final String TAG = ProgramScheduleActivity.class.getSimpleName();
    ListView listSubSession;
    private ProgressDialog pDialog;
    private SubSessionAdaptor adapter;
    TextView sessionName, ssTime, ssDate;
    LinearLayout ask, rate;
    GlobalStuffs globalStuffs;
    AppCompatTextView title;
    SharedPreferences pref;
    ScrollView scrollView;
    /**
     * Filled only by getJSON, which appends without clearing, so each further call would add the
     * same sub-sessions again.
     */
    private ArrayList<ProgramSession> subSessionList = new ArrayList<ProgramSession>();
    /**
     * One flat list for all sub-sessions; a speaker belongs to a sub-session when its session id
     * equals that sub-session's id.
     */
    private ArrayList<Delegate> speakerList = new ArrayList<Delegate>();
    /**
     * Read once in onCreate and checked by each button, so a stored change is not seen while this
     * instance lives.
     */
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedule);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        // Starting the error screen does not stop onCreate, so the layout and the getJSON request
        // are still set up; onResume repeats the same check.
        if (!globalStuffs.isNetworkConnected(ProgramScheduleActivity.this)) {
            startActivity(new Intent(this, Error_activity.class));
        } else {
            globalStuffs.isInternetAvailable();
        }
        scrollView = findViewById(R.id.scrollView);

        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guest == false) {
                    Intent intent = new Intent(ProgramScheduleActivity.this, UserBadge.class);
                    startActivity(intent);
                } else {
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
                }
            }
        });

        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Session Details");
        sessionName = findViewById(R.id.tvSessionName);
        sessionName.setText(GlobalStuffs.getSessionName());
        ssTime = findViewById(R.id.tvTime);
        ssTime.setText(GlobalStuffs.getSessionTime());
        ssDate = findViewById(R.id.tvDate);
        Log.d("date", "date" + GlobalStuffs.getSessionDate());
        ssDate.setText(globalStuffs.dateFormat(GlobalStuffs.getSessionDate()));
        listSubSession = findViewById(R.id.lvSubSession);
        pDialog = new ProgressDialog(this);

        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guest == false) {
                    GlobalStuffs.CaptureActivity(ProgramScheduleActivity.this);
                } else {
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
                }
            }
        });

        // The adapter gets these same list objects, so rows appended by getJSON appear once
        // notifyDataSetChanged is called.
        adapter = new SubSessionAdaptor(this, subSessionList, speakerList);
        listSubSession.setAdapter(adapter);
        ask = findViewById(R.id.llAsk);
        rate = findViewById(R.id.llRate);
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guest == false) {
                    // Ask and Rate depend on subSessionList and speakerList, so they find nothing
                    // to offer until getJSON has returned.
                    getQueryStatus();
                } else {
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
                }
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guest == false) {
                    getRateStatus();
                } else {
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
                }
            }
        });
        // Called last so the adapter and pDialog exist before the response handler uses them.
        getJSON();

    }

    /**
     * Loads the sub-sessions and speakers of the current main session and appends them to
     * subSessionList and speakerList.
     */
    public void getJSON() {
        pDialog.setMessage("Loading...");
        String session_schedule = GlobalStuffs.session_scheduleURL;
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // Parameters are joined with '&', so the base URL constant must already hold a query
        // string; token and id travel in the URL although the request is a POST with a null body.
        String url = session_schedule + "&token=" + token + "&id=" + GlobalStuffs.getMainSessionID();
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + session_schedule + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // getBoolean throws JSONException when "status" is missing, and the
                            // catch below then only closes the dialog and leaves the lists empty.
                            boolean res = response.getBoolean("status");
                            if (res == true) {
                                JSONArray array = response.getJSONArray("info");

                                adapter.notifyDataSetInvalidated();
                                for (int i = 0; i < array.length(); i++) {
                                    ProgramSession subSession = new ProgramSession();
                                    JSONObject sessionObject = array.getJSONObject(i);
                                    subSession.setId(sessionObject.getString("id"));
                                    subSession.setName(sessionObject.getString("name"));
                                    subSession.setNote(sessionObject.getString("note"));
                                    subSession.setQuestion(sessionObject.getString("question"));
                                    subSession.setFeedback(sessionObject.getString("feedback"));
                                    subSession.setPdf(sessionObject.getString("pdf"));
                                    // A sub-session is added before its speakers are parsed, so a
                                    // missing key in one speaker leaves that sub-session in
                                    // subSessionList with only some of its speakers.
                                    subSessionList.add(subSession);

                                    // getJSONArray throws when a sub-session has no "speakers"
                                    // array. That stops parsing of all later entries and skips
                                    // notifyDataSetChanged, so rows already appended are not shown
                                    // until the adapter is next refreshed.
                                    JSONArray speakerArray =sessionObject.getJSONArray("speakers");
                                    for (int j =0;j< speakerArray.length();j++)
                                    {
                                        JSONObject speakerObject = speakerArray.getJSONObject(j);
                                        Delegate delegate = new Delegate();

                                        // "seminar_id" becomes the speaker's session id, the value
                                        // getQueryStatus and getRateStatus compare with a
                                        // sub-session's "id"; "badge" becomes the name.
                                        delegate.setId(speakerObject.getString("delgate_id"));
                                        delegate.setSessionId(speakerObject.getString("seminar_id"));
                                        delegate.setName(speakerObject.getString("badge"));
                                        delegate.setDesignation(speakerObject.getString("designation"));
                                        delegate.setCompany(speakerObject.getString("company"));
                                        delegate.setImage(speakerObject.getString("img_link"));
                                        Log.d("img_link","img_link"+speakerObject.getString("img_link"));
                                        speakerList.add(delegate);

                                    }
                                }
                                adapter.notifyDataSetChanged();
                                GlobalStuffs.setListViewHeightBasedOnChildren(listSubSession);
                                pDialog.hide();
                                pDialog.dismiss();
                            } else {
                                pDialog.hide();
                                pDialog.dismiss();
                                // A failure response without "msg" throws here, and the catch
                                // closes the dialog that was already dismissed.
                                if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                    globalStuffs.InvalidToken(ProgramScheduleActivity.this);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                            pDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // After all retries fail the lists stay empty, so a later Ask or Rate press always
                // ends in its "not allowed" toast.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
                pDialog.dismiss();
            }
        });
        // 2000 ms initial timeout and up to 10 retries. With the default multiplier of 1, Volley
        // grows the timeout by itself on each retry (2 s, 4 s, 8 s, …), so a dead server keeps the
        // dialog up for a long time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The server reply only gates the action through "status" and "msg"; which sub-sessions accept
     * questions comes from the lists getJSON loaded.
     */
    public void getQueryStatus() {
        pDialog.setMessage("Loading...");
        String seminar_query_status = GlobalStuffs.seminar_query_statusURL;
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // Same main session id as getJSON, but sent as "main_seminar_id" instead of "id".
        String url = seminar_query_status + "&token=" + token + "&main_seminar_id=" + GlobalStuffs.getMainSessionID();
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("status", "urlprDet" + seminar_query_status + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            boolean res = response.getBoolean("status");
                            if (res == true) {

                                ArrayList<ProgramSession> questionList = new ArrayList<ProgramSession>();
                                ArrayList<Delegate> questionSpeakerList = new ArrayList<Delegate>();

                                // Sub-sessions open for questions, with their speakers
                                for (int i =0;i<subSessionList.size();i++){

                                    // Exact string compare. For example, a sub-session with
                                    // question "10" and id "5" is kept, together with every
                                    // speaker whose session id is "5"; "010" or a numeric 10
                                    // written differently is skipped.
                                    if(subSessionList.get(i).getQuestion().contentEquals("10"))
                                    {
                                        questionList.add(subSessionList.get(i));

                                        // Scans the whole speaker list for each qualifying
                                        // sub-session, so speakers keep their loaded order grouped
                                        // by sub-session.
                                        for (int j=0;j<speakerList.size();j++){

                                            if(speakerList.get(j).getSessionId().contentEquals(subSessionList.get(i).getId()))
                                            {
                                                questionSpeakerList.add(speakerList.get(j));
                                            }

                                        }
                                    }
                                }

                                // Both lists must be non-empty. A single open sub-session with no
                                // speakers gives questionList size 1 and questionSpeakerList size
                                // 0, so the toast shows.
                                if(questionSpeakerList.size()>0 && questionList.size()>0){

                                    // The filtered lists reach ProgramSessionAskActivity through
                                    // these globalStuffs setters, not through intent extras.
                                    globalStuffs.setSpeakerList(questionSpeakerList);
                                    globalStuffs.setSubSessionList(questionList);
                                    Intent intent = new Intent(ProgramScheduleActivity.this, ProgramSessionAskActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(ProgramScheduleActivity.this, "Questions are not allowed for this session", Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                // A failure shows the server's "msg" first, then runs the
                                // invalid-token handling when the text matches.
                                Toast.makeText(ProgramScheduleActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                    globalStuffs.InvalidToken(ProgramScheduleActivity.this);
                                }
                            }
                            // The dialog closes after either branch; the catch below closes it
                            // when a key is missing.
                            pDialog.hide();
                            pDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                            pDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
                pDialog.dismiss();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * Same flow as getQueryStatus but filters on the feedback field and opens
     * ProgramSessionRateActivity. On failure it only shows "msg"; it makes no InvalidToken check.
     */
    public void getRateStatus() {
        pDialog.setMessage("Loading...");
        String seminar_rate_status = GlobalStuffs.seminar_rate_statusURL;
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String url = seminar_rate_status + "&token=" + token + "&main_seminar_id=" + GlobalStuffs.getMainSessionID();
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("status", "urlprDet" + seminar_rate_status + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            boolean res = response.getBoolean("status");
                            if (res == true) {
                                ArrayList<ProgramSession> rateSessionList = new ArrayList<ProgramSession>();
                                ArrayList<Delegate> rateSpeakerList = new ArrayList<Delegate>();

                                // Sub-sessions open for rating, with their speakers
                                for (int i =0;i<subSessionList.size();i++){

                                    // Same exact "10" string compare as in getQueryStatus, applied
                                    // to the feedback field.
                                    if(subSessionList.get(i).getFeedback().contentEquals("10"))
                                    {
                                        rateSessionList.add(subSessionList.get(i));

                                        for (int j=0;j<speakerList.size();j++){

                                            if(speakerList.get(j).getSessionId().contentEquals(subSessionList.get(i).getId()))
                                            {
                                                rateSpeakerList.add(speakerList.get(j));
                                            }

                                        }
                                    }
                                }

                                // Needs at least one open sub-session and at least one matching
                                // speaker, otherwise the toast below shows.
                                if(rateSpeakerList.size()>0 && rateSessionList.size()>0){

                                    globalStuffs.setSpeakerList(rateSpeakerList);
                                    globalStuffs.setSubSessionList(rateSessionList);

                                    Intent intent = new Intent(ProgramScheduleActivity.this, ProgramSessionRateActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(ProgramScheduleActivity.this, "Rating is not allowed for this session", Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                Toast.makeText(ProgramScheduleActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            pDialog.hide();
                            pDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                            pDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
                pDialog.dismiss();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * Runs every time the activity returns to the foreground, for example back from the ask or
     * rate screen. The check comes before super.onResume.
     */
    @Override
    protected void onResume() {
        if (!globalStuffs.isNetworkConnected(ProgramScheduleActivity.this)) {
            startActivity(new Intent(this, Error_activity.class));
        } else {
            globalStuffs.isInternetAvailable();
        }
        super.onResume();
    }
}
