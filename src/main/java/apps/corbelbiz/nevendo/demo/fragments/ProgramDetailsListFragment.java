/*
 * Shows one day's program sessions in a list, filtered by a category chosen from a spinner, using
 * JSON fetched through the app's shared Volley queue. onCreate starts the category request through
 * getCat. Its answer fills the spinner, and each spinner selection sets category_id and calls
 * getJSON. getCat instead calls getJSON directly when there are no categories or the category
 * request fails. getJSON sends the stored token with the day and category_id, then binds a freshly
 * parsed session list and a new adapter to the ListView.
 */
package apps.corbelbiz.nevendo.demo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.LoginActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.adapter.ProgramSessionAdaptor;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsListFragment extends Fragment {
    /**
     * Backing list of the current adapter; getJSON points this field at a new list on each
     * successful response, so nothing should keep a reference to the old list.
     */
    private ArrayList<ProgramSession> sessionList = new ArrayList<>();
    /**
     * Sent as the date parameter of every schedule request; setDate has to run before getJSON,
     * otherwise the text "null" goes into the URL.
     */
    String day;
    private ProgressDialog pDialog;
    private ListView listView;
    private ProgramSessionAdaptor adapter;
    SharedPreferences pref;
    ArrayList<Category> catList = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();
    AppCompatSpinner spinner;
    ArrayAdapter<String> dataAdapter;
    /**
     * Category filter sent with the schedule request; it stays empty until a spinner selection
     * matches a category name, and keeps its last value when no name matches.
     */
    String category_id = "";

    public void setDate(String date) {
        day = date;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(getContext());
        // Both requests read the token from these private preferences; a missing token is sent as
        // an empty string.
        pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        // Created before the view exists so onViewCreated can bind it; it wraps the same list
        // object that sessionList points to.
        adapter = new ProgramSessionAdaptor(getActivity(), sessionList);
        // The category answer arrives asynchronously and its handler uses dataAdapter, which is
        // only created in onViewCreated.
        getCat();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_details_list, container, false);


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lvList);
        listView.setFastScrollEnabled(false);

        listView.setAdapter(adapter);

        spinner = view.findViewById(R.id.spinner);
        // The spinner shows categoryNames itself, so getCat only has to add to that list and
        // notify this adapter.
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, categoryNames);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Empties the visible list at once, so sessions of the previous category are not
                // shown while the new request is pending.
                sessionList.clear();
                adapter.notifyDataSetChanged();
                // Maps the selected text back to an id by name: with categories A (id 3) and B (id
                // 7), picking B sets category_id to 7; with duplicate names the last match wins.
                String item = spinner.getSelectedItem().toString();
                for (int j = 0; j < catList.size(); j++) {
                    if (item.contentEquals(catList.get(j).getName())) {
                        category_id = catList.get(j).getId();
                    }
                }
                // Each selection sends a new request, and whichever successful response arrives
                // last fills the list.
                getJSON();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }//End of onViewCreated

    /**
     * Fetches the sessions for day and category_id and shows them when status is true; when status
     * is false it shows the server message, and also opens LoginActivity if that message equals
     * the invalid-token text.
     */
    public void getJSON() {
        // Sessions are built into this local list, and are only swapped into the field once
        // parsing of a successful response finishes.
        final ArrayList<ProgramSession> sessions = new ArrayList<>();

        // Parameters are appended as raw text after "&", with no URL encoding.
        String url = GlobalStuffs.programScheduleURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&date=" + day + "&category=" + category_id;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                response -> {
                    Log.d("catssss", "urlprDet" + GlobalStuffs.programScheduleURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        // A missing status key throws here and lands in the catch, which only
                        // dismisses the dialog.
                        boolean status = response.getBoolean("status");

                        if (status) {
                            // A null or absent info still counts as success and shows an empty
                            // list.
                            if (!response.isNull("info")) {
                                JSONArray jsonArray = response.getJSONArray("info");


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ProgramSession ps = new ProgramSession();
                                    JSONObject jsonObject;
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // Each getString throws if its key is missing, which aborts
                                    // the whole parse and leaves sessionList as it was.
                                    ps.setId(jsonObject.getString("id"));
                                    ps.setName(jsonObject.getString("name"));
                                    ps.setStart_time(jsonObject.getString("start_time"));
                                    ps.setEnd_time(jsonObject.getString("end_time"));
                                    ps.setDescription(jsonObject.getString("description"));
                                    ps.setVenue(jsonObject.getString("venue"));
                                    ps.setType(jsonObject.getString("type"));
                                    ps.setDate(jsonObject.getString("date"));
                                    ps.setFavorite(jsonObject.getString("favorite"));
                                    sessions.add(ps);
                                }
                            }
                            // Clearing the old list also empties the adapter still bound to it,
                            // before the field is pointed at the new list.
                            sessionList.clear();
                            sessionList = sessions;
                            // A new adapter is bound instead of notifying the old one, because the
                            // field now refers to a different list object.
                            adapter = new ProgramSessionAdaptor(getActivity(), sessionList);
                            listView.setAdapter(adapter);
                            pDialog.hide();
                            pDialog.dismiss();
                        } else {
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {

                                Intent i = new Intent(getContext(), LoginActivity.class);
                                startActivity(i);

                            }
                            // The toast appears in every status-false case, including after the
                            // login screen is started.
                            Toast.makeText(getActivity(), " " + response.getString("msg"), Toast.LENGTH_SHORT).show();
                            pDialog.hide();
                            pDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        pDialog.hide();
                        pDialog.dismiss();
                    }
                }, error -> {
            // Network failures only hide the dialog; the list stays as it was, already empty if a
            // spinner selection cleared it.
            VolleyLog.d("cat", "urlEveDet Error: "
                    + error.getMessage());
            pDialog.hide();
        });

        // Starts with a 2000 ms timeout and allows up to 10 retries; Volley adds the timeout times
        // the 1.0 multiplier on each retry, so the timeout doubles to 4 s, then 8 s, and so on.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    } //End Of getJson

    /**
     * Loads the session categories into catList and categoryNames, and calls getJSON itself when
     * the list is empty, the status is false, or the request or parsing fails, so the schedule
     * still loads with the current category_id.
     */
    public void getCat() {
        String url = GlobalStuffs.sessioncategoryListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        // No method is given and the body is null, so Volley sends this request as a GET, unlike
        // the POST in getJSON.
        JsonObjectRequest categoryRequest = new JsonObjectRequest(url, null, response -> {
            Log.d("cat", "urlCAt" + GlobalStuffs.sessioncategoryListURL + "  Cat response>>>>>>>>>>>>" + response.toString());
            try {
                boolean status = response.getBoolean("status");
                if (status) {

                    JSONArray jsonArray = response.getJSONArray("info");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject;
                        jsonObject = jsonArray.getJSONObject(i);
                        // Names go into categoryNames and categories into catList in the same
                        // order, so the spinner text can be matched back to an id.
                        categoryNames.add(i, jsonObject.getString("name"));
                        Category cat = new Category();
                        cat.setId(jsonObject.getString("id"));
                        cat.setName(jsonObject.getString("name"));
                        catList.add(cat);

                    }
                    // Once names are present the schedule loads through the spinner's selection
                    // callback, which is why getJSON is called here directly only for an empty
                    // list.
                    dataAdapter.notifyDataSetChanged();
                    if (jsonArray.length() == 0) {
                        getJSON();
                    }
                } else {
                    // The schedule still loads, unfiltered; its own answer shows the message.
                    getJSON();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
                // A parse error partway through keeps the categories added so far and still loads
                // the schedule.
                getJSON();
            }


        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: "
                    + error.getMessage());
            getJSON();
        });
        // Same timeout and retry policy as the schedule request in getJSON.
        categoryRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(categoryRequest);

    } //End Of getCat

} //End File
