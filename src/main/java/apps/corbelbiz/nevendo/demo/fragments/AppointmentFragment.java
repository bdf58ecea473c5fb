/*
 * Shows one day's appointments, notes and sessions split into half-hour rows, each row a time
 * label plus its own RecyclerView. onCreateView resets data to one empty list per row and posts
 * the day and saved token. The reply is parsed into AppointModel objects, which
 * isTimeWithinInterval files into every row they cover, and refreshview then rebinds each row.
 * Tapping an item opens a screen chosen by its type, and tapping a row label offers to add an
 * appointment or a note at that row's time. setDate must be called before the view is created,
 * since the request sends day.
 */
package apps.corbelbiz.nevendo.demo.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.AppointNoteViewActivity;
import apps.corbelbiz.nevendo.demo.AppointmentNewActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.adapter.AppointmentAdapter;
import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends Fragment {
    /**
     * Day sent to the server and passed to the add screens; it is also written onto type 10 items
     * before they are opened. It is sent as given, with no format check.
     */
    String day;

    public void setDate(String day) {
        this.day = day;
    }

    private ProgressDialog pDialog;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;

    /**
     * recyclerViews, timeViews and data run parallel to ids and tvs, so index i is the same
     * half-hour row in all of them.
     */
    private ArrayList<RecyclerView> recyclerViews;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<ArrayList<AppointModel>> data;
    /**
     * ids and tvs hold 34 view ids each in matching order, and tvs.length drives every per-row
     * loop, so a row added to the layout needs an entry in both.
     */
    int ids[] = {
            R.id.list700, R.id.list730, R.id.list800, R.id.list830,
            R.id.list900, R.id.list930, R.id.list1000, R.id.list1030,
            R.id.list1100, R.id.list1130, R.id.list1200, R.id.list1230,
            R.id.list1300, R.id.list1330, R.id.list1400, R.id.list1430,
            R.id.list1500, R.id.list1530, R.id.list1600, R.id.list1630,
            R.id.list1700, R.id.list1730, R.id.list1800, R.id.list1830,
            R.id.list1900, R.id.list1930, R.id.list2000, R.id.list2030,
            R.id.list2100, R.id.list2130, R.id.list2200, R.id.list2230,
            R.id.list2300, R.id.list2330
    };

    /**
     * time should line up index for index with ids and tvs, since its indexes pick the row in data
     * and the time handed to the add screens.
     */
    String time[] = GlobalStuffs.appointment_time;
    int tvs[] = {
            R.id.tv700, R.id.tv730, R.id.tv800, R.id.tv830,
            R.id.tv900, R.id.tv930, R.id.tv1000, R.id.tv1030,
            R.id.tv1100, R.id.tv1130, R.id.tv1200, R.id.tv1230,
            R.id.tv1300, R.id.tv1330, R.id.tv1400, R.id.tv1430,
            R.id.tv1500, R.id.tv1530, R.id.tv1600, R.id.tv1630,
            R.id.tv1700, R.id.tv1730, R.id.tv1800, R.id.tv1830,
            R.id.tv1900, R.id.tv1930, R.id.tv2000, R.id.tv2030,
            R.id.tv2100, R.id.tv2130, R.id.tv2200, R.id.tv2230,
            R.id.tv2300, R.id.tv2330
    };
    private ArrayList<TextView> timeViews;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");
        // The same dialog is closed by every response path in getJSON, which calls both hide and
        // dismiss on it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        // These preferences hold the token that getParams sends with the request.
        pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.PrefName, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        // Fresh lists on every view creation, so a view rebuilt from the back stack does not keep
        // rows from an earlier reply.
        recyclerViews = new ArrayList<>();
        timeViews = new ArrayList<>();
        data = new ArrayList<>();

        for (int i = 0; i < tvs.length; i++) {
            data.add(new ArrayList<AppointModel>());
        }

        // The request goes out before the view exists. Volley delivers the reply later on the main
        // thread, after onViewCreated has filled recyclerViews, which refreshview needs.
        getJSON();
        return inflater.inflate(R.layout.fragment_appointments, container, false);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");
        for (int i = 0; i < tvs.length; i++) {
            // Views are looked up through the two id arrays, so index i ties a label, a list and
            // data.get(i) together.
            recyclerViews.add(view.findViewById(ids[i]));
            timeViews.add(view.findViewById(tvs[i]));
            // Copied into a final local so that the listener captures this row's index rather than
            // the changing loop variable.
            final int index = i;
            timeViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvclick(index);
                }
            });

            recyclerViews.get(i).setHasFixedSize(true);
            // Each list gets a new LinearLayoutManager because one layout manager cannot be
            // attached to two RecyclerViews. The field keeps only the last one created.
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerViews.get(i).setLayoutManager(layoutManager);
            // The adapter wraps this row's data list while it is still empty; refreshview replaces
            // it once the reply has filled the list.
            adapter = new AppointmentAdapter(getActivity(), data.get(i), new AppointmentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    openItem(item);
                }
            });
            recyclerViews.get(i).setAdapter(adapter);
        }
    }

    public void openItem(AppointModel appointModel) {

       // Type codes select the screen: 10 opens the appointment screen, 20 the note screen and 30
       // the program schedule, while any other type does nothing. type must be non-null, or
       // contentEquals throws.
       if (appointModel.type.contentEquals("10")) {

            Intent intent = new Intent(getActivity(), AppointmentNewActivity.class);
            intent.putExtra("type", "view");
            // The item's date is overwritten with this fragment's day, and the model is then
            // handed over through GlobalStuffs rather than through the intent.
            appointModel.setDate(day);
            GlobalStuffs.setAppointModel(appointModel);
            startActivity(intent);

        } else if (appointModel.type.contentEquals("20")) {

            Intent intent = new Intent(getActivity(), AppointNoteViewActivity.class);
            intent.putExtra("type", "view");
            GlobalStuffs.setAppointModel(appointModel);
            startActivity(intent);

        } else if (appointModel.type.contentEquals("30")) {

            Log.e("erro", appointModel.getFrom() + "\n" + appointModel.getTo());
            // The session's from and to are converted with time24to12hr into one range string. It
            // is stored with the name, date and id before the schedule screen starts without
            // extras.
            String time = globalStuffs.time24to12hr(appointModel.getFrom()) + "-" + globalStuffs.time24to12hr(appointModel.getTo());
            String name = appointModel.getSeminar_name();
            globalStuffs.setSessionName(name);
            globalStuffs.setSessionTime(time);
            globalStuffs.setSessionDate(appointModel.getDate());
            globalStuffs.setMainSessionID(appointModel.getId());
            Intent intent = new Intent(getActivity(), ProgramScheduleActivity.class);
            startActivity(intent);
        }
    }

    public void tvclick(int pos) {
        // pos is the row index, later used to pick time[pos] for the new entry.
        alert(pos);

    }

    // Adds the appointment to every half-hour slot it overlaps; always returns false.
    public boolean isTimeWithinInterval(AppointModel appointModel) {
        try {
            // All three times are parsed with the same HH:mm pattern onto the same epoch day, so
            // the Calendar comparisons reduce to clock-time order. An unparsable from or to files
            // the item in no row.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Date startTimeDate = sdf.parse(appointModel.getFrom());
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startTimeDate);

            Date endTimeDate = sdf.parse(appointModel.getTo());
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endTimeDate);

            // Each string in time marks the start of row i. Rows before the item's start go
            // through the else branch. The first row at or after the start enters the inner loop,
            // which advances the same i and stops at the first row not before the end, so the
            // outer loop ends there too.
            for (int i = 0; i < time.length; i++) {

                Date rangeTimeDate = sdf.parse(time[i]);
                Calendar rangeTime = Calendar.getInstance();
                rangeTime.setTime(rangeTimeDate);

                // Example with rows 09:00, 09:30 and 10:00 at i, i+1 and i+2, and an item from
                // 09:15 to 10:00. Row 09:00 is before the start, so the else branch files the item
                // there because 09:15 is before 09:30. Row 09:30 passes this test and gets it,
                // being before 10:00. The inner loop then reaches 10:00, which is not before the
                // end, and returns.
                if (rangeTime.after(startCal) || rangeTime.equals(startCal)) {
                    // An item whose end is not after this row's time is not added here; the next
                    // row then fails too, and the method returns.
                    if (rangeTime.before(endCal)) {
                        data.get(i).add(appointModel);
                    }

                    for (i = i + 1; i < time.length; i++) {

                        rangeTimeDate = sdf.parse(time[i]);
                        rangeTime = Calendar.getInstance();
                        rangeTime.setTime(rangeTimeDate);

                        if (rangeTime.before(endCal)) {
                            data.get(i).add(appointModel);
                        } else {
                            return false;
                        }
                    }

                } else {
                    // The next row's time bounds this row. Past the last row the bound is 24:00,
                    // which lenient SimpleDateFormat parsing turns into midnight of the next day,
                    // later than any HH:mm value.
                    Date rangeDate = sdf.parse(i + 1 < time.length ? time[i + 1] : "24:00");
                    Calendar range = Calendar.getInstance();
                    range.setTime(rangeDate);

                    // Only an item that starts inside this row is filed here; one that starts
                    // later falls through to later rows.
                    if ((startCal.before(range))) {
                        data.get(i).add(appointModel);
                    }

                }
            }
        } catch (Exception e) {
            // Rows filled before the exception keep the item.
            e.printStackTrace();
        }

        return false;
    }

    public void getJSON() {
        // Each reply appends into data, so this relies on onCreateView having reset the lists just
        // before the call.
        String url = GlobalStuffs.b2blist;
        Log.d("url", " " + url);
        // The date and token go in the form body from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.d("SendPatch", "response" + response);
                // A fragment left before the answer has no activity for the toast or the login.
                if (getActivity() == null) return;

                try {
                    // Malformed JSON, or a missing status, goes to the catch below, which toasts
                    // the exception text.
                    JSONObject mainObj = new JSONObject(response);
                    boolean status = mainObj.getBoolean("status");
                    Log.d("checkPatched", "status obj" + status);

                    if (status) {

                        // A null or missing info skips parsing but still refreshes, leaving every
                        // row empty.
                        if (!mainObj.isNull("info")) {
                            JSONArray jsonArray = mainObj.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Every listed field must be present, because getString throws on
                                // a missing key. That abandons the remaining entries, while items
                                // already filed stay in their rows.
                                AppointModel appointModel = new AppointModel();
                                appointModel.setId(obj.getString("id"));
                                appointModel.setDate(obj.getString("date"));
                                appointModel.setFrom(obj.getString("from"));
                                appointModel.setTo(obj.getString("to"));
                                appointModel.setType(obj.getString("type"));
                                appointModel.setRemarks(obj.getString("remarks"));
                                appointModel.setLocation(obj.getString("location"));
                                appointModel.setDelegate_id(obj.getString("delegate_id"));
                                appointModel.setName(obj.getString("name"));
                                appointModel.setBadge(obj.getString("badge"));
                                appointModel.setCompany(obj.getString("company"));
                                appointModel.setB2b_status(obj.getString("b2b_status"));
                                appointModel.setNote(obj.getString("note"));
                                appointModel.setSeminar_name(obj.getString("seminar_name"));
                                appointModel.setSeminar_venue(obj.getString("seminar_venue"));
                                appointModel.setImg_link(obj.getString("img_link"));

                                isTimeWithinInterval(appointModel);

                            }
                        }

                        // Rebinds every row to its now filled list before the dialog is closed.
                        refreshview();
                        pDialog.hide();
                        pDialog.dismiss();

                    } else {
                        pDialog.hide();
                        pDialog.dismiss();
                        // A failure reply without msg throws here and ends in the catch's toast.
                        if (mainObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            globalStuffs.InvalidToken(getActivity());
                        } else {
                            String msg = mainObj.getString("msg");
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    pDialog.hide();
                    pDialog.dismiss();
                    Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            // On a network failure the rows stay empty under the adapters bound in onViewCreated,
            // and no message is shown.
            Log.d("SendPatch", "error");
            pDialog.hide();
            pDialog.dismiss();
        }) {
            @SuppressLint("LongLogTag")
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A token that was never saved is sent as an empty string.
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("date", day);
                Log.d("params", " date=" + day);
                return params;
            }
        };
        // 5 second timeout, one retry at twice that (backoff 1.0).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Queued on the app's shared request queue with the tag api.
        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    public void alert(int pos) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the dialog supplies its own container. The layout must
        // contain lla and llb for the listeners below to be attached.
        View mView = getLayoutInflater().inflate(R.layout.layout_new_appointment, null);
        mBuilder.setView(mView);
        mBuilder.setTitle("What you gonna add?");
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        LinearLayout appointmentOption = mView.findViewById(R.id.lla);
        LinearLayout noteOption = mView.findViewById(R.id.llb);

        // Both options cancel the dialog first, then open their add screen with the fragment's day
        // and the time of the tapped row.
        noteOption.setOnClickListener(view -> {
            dialog.cancel();
            Intent intent = new Intent(getActivity(), AppointNoteViewActivity.class);
            intent.putExtra("type", "add");
            intent.putExtra("date", day);
            intent.putExtra("time", time[pos]);
            startActivity(intent);
        });
        appointmentOption.setOnClickListener(view -> {
            dialog.cancel();
            Intent intent = new Intent(getActivity(), AppointmentNewActivity.class);
            intent.putExtra("type", "add");
            intent.putExtra("date", day);
            intent.putExtra("time", time[pos]);
            startActivity(intent);
        });

    }

    public void refreshview() {
        // Builds a new adapter per row over the same data list, then passes the row index and view
        // to setRecyclerViewHeightBasedOnChildren once the adapter is attached. Needs
        // recyclerViews already filled by onViewCreated.
        for (int i = 0; i < tvs.length; i++) {
            adapter = new AppointmentAdapter(getActivity(), data.get(i), item -> openItem(item));
            recyclerViews.get(i).setAdapter(adapter);
            globalStuffs.setRecyclerViewHeightBasedOnChildren(i, recyclerViews.get(i));
        }
    }

}
