/*
 * Runs a screen for requesting a new meeting with a delegate, or for viewing, confirming,
 * rejecting or cancelling an existing one. onCreate picks the mode from the launching extras. In
 * add mode the date and a 15-minute slot are prefilled from the clock or the extras, the delegate
 * comes back from a picker through onActivityResult, and the date and time dialogs rewrite the
 * shared Sdate, Sfrom and Sto strings that JSONPost later sends. In view mode the fields are
 * filled from the model kept by GlobalStuffs and locked, and the buttons post accept or cancel
 * calls for the model's id. Button labels double as state, because onClick chooses the action by
 * comparing their text.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six form buttons, while the badge and back icons get their
 * own anonymous listeners. Requests go through the Volley queue held by AppController, and the
 * delegate photo is loaded by the inner AsyncTask.
 */
public class AppointmentNewActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatButton btdelegate, btdate, btfrom, btto, btreq, btcancel;
    EditText etremarks, etlocation;
    /**
     * Sdate holds year-month-day and Sfrom and Sto hold HH:mm; these are the values posted to the
     * server. deleid, badgedele, comp, img and design describe the chosen delegate and are filled
     * from extras, the model or the picker result. deleid stays null until a delegate is known,
     * which onClick checks before posting.
     */
    String Sdate, Sfrom, Sto, Sloc, deleid, badgedele, comp, img, design;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    Calendar myCalendar;
    /**
     * type is "add" for a new request; any other value from the extras shows the appointment held
     * in GlobalStuffs.
     */
    String type = "", date = "", time = "";
    ProgressDialog progressDialog;
    /**
     * Event days read from a string resource. Index 0 is used as the first day and the last index
     * as the final day, both to gate add mode and to bound the date picker.
     */
    String[] pgm_dates;
    ScrollView scroll;
    /**
     * Stays null in add mode, and onClick uses that to decide whether the delegate button opens
     * the picker or the delegate details.
     */
    AppointModel model;
    AppCompatImageView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_new);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        scroll = findViewById(R.id.scroll);
        AppCompatTextView tvTitle = findViewById(R.id.tvToolbarTitle);

        tvTitle.setText("New Appointments");
        btdelegate = findViewById(R.id.btdelegate);
        btdate = findViewById(R.id.btdate);
        btfrom = findViewById(R.id.btfrom);
        btto = findViewById(R.id.btto);
        btreq = findViewById(R.id.btreq);
        btcancel = findViewById(R.id.btcancel);
        etremarks = findViewById(R.id.etremarks);
        etlocation = findViewById(R.id.etloc);
        badge = findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentNewActivity.this, UserBadge.class);
                startActivity(intent);
            }
        });

        AppCompatImageView ivback = findViewById(R.id.ivleftIcon);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pgm_dates = getResources().getStringArray(R.array.pgm_dates);
        final Intent intent = getIntent();
        final Bundle bundle = getIntent().getExtras();
        myCalendar = Calendar.getInstance();

        // In add mode, once the event has begun, the screen closes if more than 24 hours (86400000
        // ms) have passed since the start of the last listed day. Before the event starts, the
        // calendar is moved forward to the first day so that the defaults fall inside the event.
        if (bundle != null) {
            type = (String) bundle.get("type");
            if (type.contentEquals("add")) {
                if (new Date().after(globalStuffs.String2Date(pgm_dates[0]))) {
                    if (new Date().after(new Date(globalStuffs.String2Date(pgm_dates[pgm_dates.length - 1]).getTime() + 86400000))) {
                        Toast.makeText(this, "Can't create new appointments now ", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    if (myCalendar.getTime().before(globalStuffs.String2Date(pgm_dates[0])))
                        myCalendar.setTime(globalStuffs.String2Date(pgm_dates[0]));
                }
            }
        }


        // Default date as year-month-day, with one added to the month because Calendar months
        // start at zero, so MONTH 2 and day 5 give -03-05.
        Sdate = myCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", myCalendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", myCalendar.get(Calendar.DAY_OF_MONTH));

        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        // round the current minute down to a quarter hour
        int min = myCalendar.get(Calendar.MINUTE) - myCalendar.get(Calendar.MINUTE) % 15;

        if (min > 59) {
            min = min - 60;
            hour = hour + 1;
        }


        Sfrom = String.format("%02d:%02d", hour, min);
        // End defaults to 15 minutes after the start, carrying the hour when the minutes reach 60.
        // A start of 10:45 gives (45+15)/60 = 1 hour carried and (45+15)%60 = 0 minutes, so the
        // end is 11:00.
        Sto = String.format("%02d:%02d", hour + (min + 15) / 60, (min + 15) % 60);

        btfrom.setText(Sfrom);
        btto.setText(Sto);

        btdate.setText(Sdate);

        btdelegate.setOnClickListener(this);
        btdate.setOnClickListener(this);
        btfrom.setOnClickListener(this);
        btto.setOnClickListener(this);
        btreq.setOnClickListener(this);
        btcancel.setOnClickListener(this);


        // An explicit delegate in the extras takes priority. The screen is prefilled with that
        // delegate and the add/view branch below is skipped, so the default date and times above
        // stay in place.
        if (intent.hasExtra("delegid")) {

            deleid = bundle.getString("delegid");
            badgedele = bundle.getString("badge");
            comp = bundle.getString("comp");
            img = bundle.getString("img");
            design = bundle.getString("design");
            setData();
        } else {
            if (bundle != null) {
                type = (String) bundle.get("type");
                if (type.contentEquals("add")) {
                    // In add mode the extras date and time replace the defaults computed above.
                    // The calendar is reset so that only the parsed time drives the end time.
                    date = (String) bundle.get("date");
                    time = (String) bundle.get("time");
                    Sdate = date;
                    btdate.setText(Sdate);
                    Sfrom = time;
                    btfrom.setText(Sfrom);
                    myCalendar = Calendar.getInstance();
                    try {
                        Log.e("date", "" + time);
                        // Parses the start as HH:mm and adds 15 minutes, carrying into the hour.
                        // 09:50 gives 65 minutes, which becomes 5 with the hour raised to 10,
                        // shown as 10:05.
                        Date startTime = new SimpleDateFormat("HH:mm").parse(time);
                        myCalendar.setTime(startTime);
                        int minutes = myCalendar.get(Calendar.MINUTE) + 15;
                        int endHour = myCalendar.get(Calendar.HOUR_OF_DAY);


                        if (minutes > 59) {
                            minutes = myCalendar.get(Calendar.MINUTE) + 15 - 60;
                            endHour = endHour + 1;
                        }

                        Sto = endHour + ":" + minutes;

                        btto.setText(String.format("%02d", endHour) + ":" + String.format("%02d", minutes));
                    } catch (Exception e) {
                        // A parse failure leaves the end time at the default computed earlier and
                        // shows the exception text.
                        Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // Any type other than add shows the stored appointment. Remarks lose their
                    // keyboard input, location loses its key listener, and the date and time
                    // buttons are disabled, so none of them can be changed here.
                    model = GlobalStuffs.getAppointModel();
                    tvTitle.setText("View Appointment");
                    etremarks.setInputType(InputType.TYPE_NULL);
                    deleid = model.getDelegate_id();
                    badgedele = model.getBadge();
                    comp = model.getCompany();
                    img = model.getImg_link();
                    design = "";
                    setData();
                    btdate.setText(model.getDate());
                    btfrom.setText(model.getFrom());
                    btto.setText(model.getTo());
                    etremarks.setText(model.getRemarks());
                    etlocation.setText(model.getLocation());
                    btdate.setEnabled(false);
                    btfrom.setEnabled(false);
                    btto.setEnabled(false);
                    etlocation.setKeyListener(null);

                    // When the model's b2b status is "20", the two buttons become Confirm and
                    // Reject. For any other status only the cancel button shows, labelled Cancel
                    // Appointment.
                    if (model.getB2b_status().contentEquals("20")) {
                        btreq.setVisibility(View.VISIBLE);
                        btcancel.setVisibility(View.VISIBLE);
                        btreq.setText("Confirm Appointment");
                        btcancel.setText("Reject Appointment");
                    } else {
                        btreq.setVisibility(View.GONE);
                        btcancel.setVisibility(View.VISIBLE);
                        btcancel.setText("Cancel Appointment");
                    }

                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Buttons are dispatched by view id, and the request and cancel buttons are dispatched
        // again by their current label. Changing a label's text therefore changes which call runs.
        switch (v.getId()) {
            case R.id.btdelegate:
                // Without a model this is add mode: the delegate list opens with request code 100,
                // whose result onActivityResult reads. In view mode the delegate id is stored in
                // GlobalStuffs and the details screen opens.
                if (model == null) {
                    Intent intent = new Intent(AppointmentNewActivity.this, DelegateListActivity.class);
                    intent.putExtra("Appoint", true);
                    startActivityForResult(intent, 100);
                } else {

                    GlobalStuffs.setDelegateID(model.getDelegate_id());
                    startActivity(new Intent(this, DelegateDetailsActivity.class));
                }
                break;
            case R.id.btdate:
                datepick();
                break;
            case R.id.btfrom:
                timepicker("from");
                break;
            case R.id.btto:
                timepicker("to");
                break;
            case R.id.btreq:
                // Only the label Request Appointment runs the validations and JSONPost. The other
                // labels map to the accept and cancel calls.
                if (btreq.getText().toString().contentEquals("Request Appointment")) {
                    if (deleid == null) {
                        Toast.makeText(this, "Select a Delegate", Toast.LENGTH_SHORT).show();

                    } else if (etlocation.getText().toString().contentEquals("")) {
                        Toast.makeText(this, "Please mention a location", Toast.LENGTH_SHORT).show();
                    } else if (Double.valueOf(Sfrom.replace(":", ".")) >= Double.valueOf(Sto.replace(":", "."))) {
                        Toast.makeText(this, "Error: Check the time of meeting", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONPost();
                    }
                } else if (btreq.getText().toString().contentEquals("Cancel Appointment")) {
                    cancelAppointment();
                } else if (btreq.getText().toString().contentEquals("Reject Appointment")) {
                    cancelAppointment();
                } else if (btreq.getText().toString().contentEquals("Confirm Appointment")) {
                    acceptAppointment();
                }
                break;
            case R.id.btcancel:
                if (btcancel.getText().toString().contentEquals("Cancel Appointment")) {
                    cancelAppointment();
                } else if (btcancel.getText().toString().contentEquals("Reject Appointment")) {
                    cancelAppointment();
                } else if (btcancel.getText().toString().contentEquals("Confirm Appointment")) {
                    acceptAppointment();
                }
                break;


        }
    }

    /**
     * Posts the new request as form parameters. These are read at send time from the shared fields
     * and the two text boxes, along with the saved token. A true status closes the screen, while a
     * false status or an unreadable reply shows the message or exception and keeps the form open.
     * Network errors only hide the dialog.
     */
    public void JSONPost() {

        progressDialog.setMessage("Loading...");
        String url = GlobalStuffs.NewAppointAddURL;
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "respone" + response);

                        try {
                            Log.d("SendPatch", "response" + response);
                            JSONObject obj = new JSONObject(response);

                            Log.d("checkPatched", "status obj" + obj.getBoolean("status"));
                            // The dialog is hidden on both outcomes, and on a JSON parse failure,
                            // whose text is then shown.
                            if (obj.getBoolean("status")) {

                                progressDialog.hide();
                                Toast.makeText(AppointmentNewActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                progressDialog.hide();
                                Toast.makeText(AppointmentNewActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException error) {
                            error.printStackTrace();
                            Log.d("SendPatch", "error>>" + error);
                            progressDialog.hide();
                            Toast.makeText(AppointmentNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        progressDialog.hide();
                        Log.d("SendPatch", "error");
                    }
                }) {
            //Overriding getParams() to pass our parameters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("delegate_id", deleid);
                params.put("date", Sdate);
                params.put("from", Sfrom);
                params.put("to", Sto);
                params.put("location", etlocation.getText().toString());
                params.put("remarks", etremarks.getText().toString());
                // A copy without the token is what gets logged, while the full map is returned as
                // the request body.
                Map<String, String> logged = new HashMap<>(params);
                logged.remove("token");
                Log.d("params", " " + logged.toString());
                return params;
            }
        };

        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    /**
     * Alternative create call that puts the parameters in the query string of a JSON POST instead
     * of a form body. Location and remarks are not included. Only a true status is acted on, by
     * closing the screen; a false status and errors are just logged.
     */
    private void callApi() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String url = GlobalStuffs.NewAppointAddURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&delegate_id=" + deleid + "&date=" + Sdate + "&from=" + Sfrom + "&to=" + Sto;

        Log.d("cat", "urlLogin" + GlobalStuffs.NewAppointAddURL);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlLogin" + GlobalStuffs.NewAppointAddURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // With a backoff multiplier of 1.0, Volley adds the current timeout to itself on each
        // retry, so the 10 retries wait 1000, 2000, 4000 ms and so on.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 from the delegate list is handled. A null data intent leaves the
        // previously chosen delegate in place, and the result code is not checked.
        if (requestCode == 100) {
            Log.d("code 100", "appointment");
            if (data != null) {
                deleid = data.getStringExtra("delegid");
                badgedele = data.getStringExtra("badge");
                design = data.getStringExtra("design");
                comp = data.getStringExtra("comp");
                img = data.getStringExtra("img");
                Log.e(deleid + " " + badgedele, " " + comp + "\n" + img);
                setData();
            }
        }
    }

    /**
     * Shows badge, designation and company on three lines of the delegate button. In view mode
     * design is empty, so the middle line is blank. A non-empty image link starts the photo
     * download.
     */
    public void setData() {
        btdelegate.setText(badgedele + "\n" + design + "\n" + comp);
        if (!img.contentEquals(""))
            new MyDownloader().execute("");
    }

    public void datepick() {
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker month is zero-based, so one is added. The button pads month and day
                // to two digits, while Sdate stores them as plain numbers.
                btdate.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
                Sdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                Log.d("Sdate", " " + Sdate);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.calender, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        // When event dates exist, the picker is limited to the range from the first to the last of
        // them. It opens on myCalendar's date, which onCreate may have moved to the first event
        // day.
        if (pgm_dates.length > 0) {
            datePickerDialog.getDatePicker().setMinDate(globalStuffs.String2Date(pgm_dates[0]).getTime());
            datePickerDialog.getDatePicker().setMaxDate(globalStuffs.String2Date(pgm_dates[pgm_dates.length - 1]).getTime());
        }
        datePickerDialog.show();

    }

    /**
     * Both the start and end dialogs are seeded from the current Sfrom. If Sfrom cannot be split
     * and parsed, they fall back to the clock. The final false argument gives a 12-hour display.
     */
    public void timepicker(final String s) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        try {
            hour = Integer.valueOf(Sfrom.split(":")[0]);
            minute = Integer.valueOf(Sfrom.split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TimePickerDialog tpd = new TimePickerDialog(this, R.style.calender, (view, hourOfDay, minute1) -> {
            // Hours below 7 are refused with a message, and the fields keep their current values.
            if (hourOfDay < 7) {
                Toast.makeText(this, "Time Should be After 7 AM", Toast.LENGTH_SHORT).show();
            } else if (hourOfDay > 23) {
                Toast.makeText(this, "Time Should be Before 12 AM", Toast.LENGTH_SHORT).show();
            } else {
                // Minutes are rounded down to a multiple of five, so 37 becomes 35.
                minute1 = minute1 - (minute1 % 5);
                if (minute1 < 1)
                    minute1 = 0;
                // Setting the start also moves the end to 15 minutes later with an hour carry, so
                // 10:50 gives 11:05. Setting the end alone leaves the start untouched, and the
                // order check waits for onClick.
                if (s.equals("from")) {
                    btfrom.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute1));
                    Sfrom = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute1);
                    int tomin = minute1 + 15;
                    int tohr = hourOfDay;
                    if (tomin > 59) {
                        tomin = tomin - 60;
                        tohr++;
                    }

                    // keep the end time within the same day
                    if (tohr == 24) {
                        // From 23:50, 50+15 = 65 carries to hour 24, so the end is pinned at
                        // 23:59.
                        tohr = 23;
                        tomin = 59;
                    }

                    btto.setText(String.format("%02d", tohr) + ":" + String.format("%02d", tomin));
                    Sto = String.format("%02d", tohr) + ":" + String.format("%02d", tomin);

                    Log.e("JOHN DOE FROM", String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute1));
                    Log.e("JOHN DOE TO", String.format("%02d", tohr) + ":" + String.format("%02d", tomin));

                } else {
                    btto.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute1));
                    Sto = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute1);
                }
            }
        }, hour, minute, false);
        tpd.setTitle("Select Time");
        tpd.show();


    }

    /**
     * Posts the model's id with the token in the query string, so the model must be set, as it is
     * in view mode. On success the request button is hidden and the other button becomes Cancel
     * Appointment, so a later tap on it runs cancelAppointment. A false status only shows the
     * server message.
     */
    private void acceptAppointment() {
        progressDialog.show();
        String url = GlobalStuffs.AppointacceptURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + model.getId();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + GlobalStuffs.AppointacceptURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    progressDialog.hide();
                    if (response.getBoolean("status")) {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        btreq.setVisibility(View.GONE);
                        btcancel.setVisibility(View.VISIBLE);
                        btcancel.setText("Cancel Appointment");
                    } else {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointmentNewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
                Toast.makeText(AppointmentNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // 2000 ms initial timeout with 10 retries, and the 1.0 multiplier doubles the timeout on
        // each retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Same call pattern as acceptAppointment but against the cancel URL, and it serves both the
     * Reject and Cancel labels. On a true status onBackPressed leaves the screen and the server
     * message is toasted. Otherwise the message is shown and the screen stays.
     */
    private void cancelAppointment() {
        progressDialog.show();
        String url = GlobalStuffs.AppointcancelURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + model.getId();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                Log.d("cat", "urlprDet" + GlobalStuffs.AppointcancelURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        onBackPressed();
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointmentNewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hide();
                Toast.makeText(AppointmentNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the delegate photo off the main thread and sets it as the start drawable of the
     * delegate button. A failed download returns null, which makes the toString call in
     * onPostExecute throw. The catch there logs it and leaves the button unchanged.
     */
    public class MyDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                Log.d("bitmap222222", bitmap.toString());
                Drawable icon = new BitmapDrawable(getResources(), bitmap);
                btdelegate.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);

            } catch (Exception e) {
                Log.e("post execute", "" + e.toString());
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap;
            try {

                // The string passed to execute is ignored; the img field is read when the task
                // runs, so it reflects the delegate chosen at that moment.
                URL url = new URL(img);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                // Scales to a fixed 90 by 90 pixels, ignoring aspect ratio and without filtering.
                // A stream that fails to decode makes this call throw, and the catch below turns
                // that into a null result.
                bitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, false);
            } catch (Exception e) {
                bitmap = null;
                Log.e("img excep", e.toString());
            }
            return bitmap;
        }
    }
}
