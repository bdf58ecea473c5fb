/*
 * Shows one to-do note for a date and time and sends it to the server as a new note, an edit or a
 * delete. onCreate reads the intent's "type" extra. The value "add" takes date and time from the
 * extras and starts ready to type, while any other value loads the shared AppointModel from
 * GlobalStuffs, locks the text field and offers deletion. The button's label doubles as the mode
 * flag, so its click picks saveNote, editNote or deleteNote. Each of those posts form parameters
 * through Volley, reads a JSON reply carrying "status" and "msg", and on success leaves the
 * screen.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointNoteViewActivity extends AppCompatActivity {

    /**
     * Tapped to unlock an existing note for editing; it is hidden in add mode and after its first
     * use.
     */
    TextView tvedit;
    TextView tvdate;
    EditText editText;
    /**
     * The field's original key listener, kept so that setting it to null can later be undone to
     * make the field editable again.
     */
    KeyListener listener;
    TextView tvtime;
    /**
     * Mode taken from the intent: "add" means a new note, and any other value views an existing
     * one that can be edited or deleted.
     */
    String type = "";
    String date = "";
    String time = "";
    /**
     * Server id of the note being viewed; it stays empty in add mode and is sent only by editNote
     * and deleteNote.
     */
    String id = "";

    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    AppCompatButton bt1;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_note_view);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());


        tvedit = findViewById(R.id.imageView7);
        // Restores the saved key listener so the locked field accepts typing again, and relabels
        // the button so its next click updates instead of deleting. The lambda uses editText and
        // bt1, which are assigned further down; it can only run after onCreate has set them.
        tvedit.setOnClickListener(v -> {
            tvedit.setVisibility(View.GONE);
            editText.setKeyListener(listener);
            bt1.setText("Save");
        });

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("To Do");

        tvdate = findViewById(R.id.tvDate);
        tvtime = findViewById(R.id.tvtime);

        editText = findViewById(R.id.editText);
        // Must be captured before the view branch below sets the listener to null, otherwise the
        // edit tap would have nothing to restore.
        listener = editText.getKeyListener();
        bt1 = findViewById(R.id.bt1);
        bt1.setOnClickListener(v -> {
            // The label is the state: "Save" with type "add" creates a note, "Save" with any other
            // type updates the note by id, and any other label, such as "Delete this event",
            // deletes it.
            if (bt1.getText().toString().contentEquals("Save")) {
                if (type.contentEquals("add")) {
                    saveNote();
                } else {
                    editNote();
                }
            } else {
                deleteNote();
            }
            Log.e("bt1 click", bt1.getText().toString());
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the user cannot dismiss it by hand while a request is pending; the
        // response and error handlers below close it.
        progressDialog.setCancelable(false);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            type = (String) b.get("type");

            if (type.contentEquals("add")) {
                date = (String) b.get("date");
                time = (String) b.get("time");
                tvedit.setVisibility(View.GONE);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Save");
            } else {
                // The existing note comes through a static holder in GlobalStuffs rather than the
                // intent, and its start time ("from") becomes the time that is shown and later
                // sent.
                AppointModel am = GlobalStuffs.getAppointModel();
                date = am.getDate();
                time = am.getFrom();
                // A null key listener makes the field read-only while still showing the note text.
                editText.setKeyListener(null);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Delete this event");
                editText.setText(am.getNote());
                id = am.getId();
            }
        }
    }

    /**
     * Posts a new note with the current text, date and time to saveTodo. On status true it shows
     * the server's msg and goes back. On false it either hands an invalid-token msg to
     * GlobalStuffs.InvalidToken or shows the msg. A reply that is not JSON, or that lacks status
     * or msg, goes to the JSONException branch.
     */
    public void saveNote() {
        progressDialog.show();
        String url = GlobalStuffs.saveTodo;
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("SendPatch", "response" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                        if (jsonObject.getBoolean("status")) {
                            progressDialog.dismiss();
                            Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {

                            // msg is compared exactly to GlobalStuffs.Invalid_Token; only that
                            // text triggers the token handling, and any other failure text is
                            // simply shown.
                            if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(this);
                            } else {
                                Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                progressDialog.hide();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> {

            Log.d("SendPatch", "error");
            progressDialog.hide();
            Toast.makeText(this, "" + error.toString(), Toast.LENGTH_SHORT).show();


        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the request body, so the note text is read at
                // send time, not when saveNote was called. A token missing from preferences is
                // sent as an empty string.
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("note", editText.getText().toString());
                params.put("date", date);
                params.put("time", time);
                Log.d("params", " " + params.toString());
                return params;
            }
        };

        // 5000 ms timeout, one retry at 10000 ms (backoff 1.0): about 15 s at worst before the error
        // listener runs, and the server may see the POST twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));

        // Queued on the shared AppController queue under the "api" tag; Volley runs the listeners
        // above later on the main thread.
        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    /**
     * Posts only the token and the note id to deleteTodo; the reply is handled the same way as in
     * saveNote.
     */
    public void deleteNote() {
        progressDialog.show();
        String url = GlobalStuffs.deleteTodo;
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("SendPatch", "response" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                        if (jsonObject.getBoolean("status")) {
                            progressDialog.dismiss();
                            Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {

                            if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(this);
                            } else {
                                Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                progressDialog.hide();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> {

            Log.d("SendPatch", "error");
            progressDialog.hide();
            Toast.makeText(this, "" + error.toString(), Toast.LENGTH_SHORT).show();


        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("id", id);
                Log.d("params", " " + params.toString());
                return params;
            }
        };

        // Same retry policy as saveNote: a 5000 ms timeout with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));

        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    /**
     * Sends the edited text together with the note's id and its original date and time to
     * editTodo; the reply is handled the same way as in saveNote.
     */
    public void editNote() {
        progressDialog.show();
        String url = GlobalStuffs.editTodo;
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("SendPatch", "response" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                        if (jsonObject.getBoolean("status")) {
                            progressDialog.dismiss();
                            Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {

                            if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(this);
                            } else {
                                Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                progressDialog.hide();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> {

            Log.d("SendPatch", "error");
            progressDialog.hide();
            Toast.makeText(this, "" + error.toString(), Toast.LENGTH_SHORT).show();


        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("note", editText.getText().toString());
                params.put("date", date);
                params.put("time", time);
                // id comes from the AppointModel loaded in onCreate; this is what separates this
                // request's parameters from those of saveNote.
                params.put("id", id);
                Log.d("params", " " + params.toString());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));

        AppController.getInstance().addToRequestQueue(stringRequest, "api");

    }


}
