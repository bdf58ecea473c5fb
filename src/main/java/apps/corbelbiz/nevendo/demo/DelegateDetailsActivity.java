/*
 * Shows the profile of one delegate and lets the user call, email, chat with, bookmark, book an
 * appointment with, or save that delegate as a phone contact. onCreate binds the views and click
 * handlers, then getJSON fetches the profile for the id held in GlobalStuffs. The response fills
 * the views and the fields delegateID, imglink, toIDfcm, block_chat, block_appointment and
 * sessionList. The handlers read those fields when tapped, so the chat, appointment and image
 * actions give their real results only after the response has been parsed. onResume opens an error
 * screen when the device reports no network.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateDetailsActivity extends AppCompatActivity {
    SharedPreferences pref;
    ProgressDialog progressDialog;
    AppCompatTextView name;
    AppCompatTextView title;
    AppCompatImageView fullimage;
    AppCompatTextView desig;
    AppCompatTextView company;
    AppCompatTextView webAdd;
    /**
     * Holds the profile's "chat" value. The chat button reaches the check on it only after toIDfcm
     * is non-empty, and both fields are set in the same pass over the response.
     */
    String block_chat;
    AppCompatTextView add;
    AppCompatTextView mob;
    AppCompatTextView email;
    AppCompatImageView favourite;
    AppCompatImageView addContact;
    AppCompatTextView companyDetails;
    AppCompatButton chat;
    AppCompatButton b2b;
    AppCompatButton notes;
    LinearLayout llphone, llemail, llmap, llwebsite, llfavourites, llcontacts, llnotes;
    AppCompatTextView session_click, product_click, company_det_click;
    LinearLayout llsessions;
    /**
     * Filled from the response's session_list entries. Its size decides whether tapping the
     * sessions header can expand the section.
     */
    private ArrayList<ProgramSession> sessionList = new ArrayList<ProgramSession>();
    CardView companyCard, productCard, sessionCard;
    GlobalStuffs globalStuffs;
    CircleImageView thumbNail;
    /**
     * Empty until the response sets it from "delegate_id". It is used to build the chat address
     * and the appointment extra.
     */
    String delegateID = "";
    /**
     * Starts empty, so the appointment button shows the blocked toast until the response sets this
     * to "10".
     */
    String block_appointment = "";
    AppCompatTextView tvproducts;
    /**
     * Null until the response arrives. The thumbnail click handler checks for null before loading,
     * so a tap before the response shows the placeholder.
     */
    String imglink;

    /**
     * Set from "fcm_user_id". While it is null or empty, the chat button only shows the "Currently
     * Not Logged in" toast.
     */
    String toIDfcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_details);
        // The toolbar back icon goes through onBackPressed, so an open full-size image is closed
        // first instead of leaving the screen.
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        globalStuffs = new GlobalStuffs();
        // This store supplies the session token for both requests and the user's own delegate id
        // for the self-chat check.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // Logs only whether a token is stored, never the token itself.
        Log.d("token", "token loaded: " + !pref.getString(GlobalStuffs.PrefToken, "").isEmpty());
        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Profile");

        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(DelegateDetailsActivity.this, UserBadge.class)));

        //Open QR Scanner
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(DelegateDetailsActivity.this));

        fullimage = findViewById(R.id.fullimage);
        name = findViewById(R.id.tvName);
        desig = findViewById(R.id.tvDesignation);
        company = findViewById(R.id.tvCompany);
        mob = findViewById(R.id.tvMob);
        llnotes = findViewById(R.id.llnotes);
        llcontacts = findViewById(R.id.llcontact);
        llfavourites = findViewById(R.id.llfvorite);
        llphone = findViewById(R.id.llphone);
        llemail = findViewById(R.id.llemail);
        llwebsite = findViewById(R.id.llwebsite);
        llmap = findViewById(R.id.llmap);
        companyCard = findViewById(R.id.layout3);
        productCard = findViewById(R.id.layout4);
        sessionCard = findViewById(R.id.layout5);
        favourite = findViewById(R.id.ivFavorite);
        companyDetails = findViewById(R.id.tvCompanyDetails);
        // Dials only when the number text is non-empty. getJSON also hides this row when the
        // number is "null".
        llphone.setOnClickListener(v -> {
            if (!mob.getText().toString().contentEquals("")) {
                globalStuffs.CallPhone(DelegateDetailsActivity.this, mob.getText().toString());
            }

        });
        email = findViewById(R.id.tvEmail);
        // Same guard as the phone row. The text comes from the response, and the row is hidden
        // when it is empty or "null".
        llemail.setOnClickListener(view -> {
            if (!email.getText().toString().contentEquals("")) {
                globalStuffs.sendEmail(DelegateDetailsActivity.this, email.getText().toString());
            }

        });
        add = findViewById(R.id.tvAddress);
        webAdd = findViewById(R.id.tvWebsite);
        Log.d("email", "onCreate: " + webAdd.getText().toString());
        // Opens the browser with the website text only when it is non-empty. The log above runs
        // before any response, so it records the layout's initial text.
        llwebsite.setOnClickListener(v -> {
            Log.d("webAdd", "onCreate: " + webAdd.getText().toString());
            if (!webAdd.getText().toString().contentEquals("")) {
                globalStuffs.OpenBrowser(DelegateDetailsActivity.this, webAdd.getText().toString());
            }

        });
        chat = findViewById(R.id.btChat);
        b2b = findViewById(R.id.btb2b);
        session_click = findViewById(R.id.session_click);
        product_click = findViewById(R.id.product_click);
        company_det_click = findViewById(R.id.company_det_click);
        llsessions = findViewById(R.id.llsessions);

        // Uses the id from GlobalStuffs rather than delegateID, so the favourite request can be
        // sent even before the profile response has arrived.
        llfavourites.setOnClickListener(view -> addFavourite(GlobalStuffs.getDelegateID()));
        llcontacts.setOnClickListener(view -> addToContact());

        tvproducts = findViewById(R.id.tvpdtdetails);
        chat.setOnClickListener(view -> {
            if (delegateID.contentEquals("")) {

            }
            // The self check runs first and compares against GlobalStuffs' id, not the response.
            // Viewing one's own profile therefore always gives the "Self Chat Not Available"
            // toast.
            String ownDelegateID = pref.getString(GlobalStuffs.PrefDelegateID, "");
            if (ownDelegateID.equals(GlobalStuffs.getDelegateID())) {
                Toast.makeText(DelegateDetailsActivity.this, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
            } else if (toIDfcm == null || toIDfcm.equals("")) {
                Toast.makeText(DelegateDetailsActivity.this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
            } else if (block_chat.contentEquals("10")) {

                Log.d("toIdfcm", toIDfcm);
                Intent intent = new Intent(DelegateDetailsActivity.this, ChatActivity.class);
                intent.putExtra("chattype", "single");
                // The recipient address is the delegate id followed by a fixed suffix. The name
                // comes from the view the response filled.
                intent.putExtra("touseremail", delegateID + "@chatf.com");
                intent.putExtra("tousername", name.getText().toString());
                intent.putExtra("touserid", toIDfcm);
                startActivity(intent);
            } else {
                Toast.makeText(DelegateDetailsActivity.this, "Chat Blocked", Toast.LENGTH_SHORT).show();
            }
        });
        llnotes.setOnClickListener(view -> startActivity(new Intent(this, DelegateNotesActivity.class)));

        b2b.setOnClickListener(view -> {
            // The appointment screen receives the delegate's id, name, company, designation and
            // image link as read from the views and fields at tap time. It is started with request
            // code 100.
            if (block_appointment.contentEquals("10")) {
                Intent intent = new Intent(DelegateDetailsActivity.this, AppointmentNewActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("delegid", delegateID);
                intent.putExtra("badge", name.getText().toString());
                intent.putExtra("comp", company.getText().toString());
                intent.putExtra("design", desig.getText().toString());
                intent.putExtra("img", imglink);
                startActivityForResult(intent, 100);

            } else {
                Toast.makeText(DelegateDetailsActivity.this, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
            }
        });

        thumbNail = findViewById(R.id.ivDP);
        // Shows the full-size overlay. The local placeholder is used when no link has arrived yet
        // or the link names the no-image file.
        thumbNail.setOnClickListener(v -> {
            fullimage.setVisibility(View.VISIBLE);
            if (imglink == null || imglink.endsWith("noimage.jpg")) {
                fullimage.setImageDrawable(getResources().getDrawable(R.drawable.pfnoimage));
            } else {
                // The link is loaded first, then reloaded with "small/" removed into the same
                // view. Glide replaces an earlier request on the same target, so the second load
                // wins. For example ".../small/p.jpg" becomes ".../p.jpg".
                Glide.with(this).load(imglink).into(fullimage);
                Glide.with(this).load(imglink.replace("small/", "")).into(fullimage);
            }
        });
        // Tapping the overlay hides it again, the same effect as the back press while it is
        // visible.
        fullimage.setOnClickListener(v -> {
            Log.d("fullimage", "clicked");
            fullimage.setVisibility(View.GONE);
        });

        // This single dialog is shown by getJSON. It is cancelled after parsing or dismissed on a
        // network error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");

        // Sessions expand only when sessionList has entries. Expanding one section collapses the company
        // and product sections and resets their arrows.
        session_click.setOnClickListener(v -> {
            if (llsessions.getVisibility() == View.GONE) {
                if (sessionList.size() > 0) {
                    llsessions.setVisibility(View.VISIBLE);
                    companyDetails.setVisibility(View.GONE);
                    tvproducts.setVisibility(View.GONE);
                    company_det_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                    product_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                    session_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                }
            } else {
                llsessions.setVisibility(View.GONE);
                session_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
            }
        });
        // Called after every view is bound, because the response callback writes straight into
        // these views.
        getJSON();
        // Loads the banner ads for the delegate-profile placement into this screen.
        GlobalStuffs.setBannerAds("delegates_prof", this);

    }

    /**
     * Appends one row per entry of sessionList to llsessions and does not remove rows added earlier.
     */
    private void setSessionDetails() {
        // Each session gets its own inflated row. Calling this again adds the whole list a second
        // time below any rows already present.
        for (int i = 0; i < sessionList.size(); i++) {
            LayoutInflater mInflater = getLayoutInflater();
            View view1 = mInflater.inflate(R.layout.row_speakers_sessions, null);
            final ProgramSession modal = sessionList.get(i);
            TextView tvMainSession = view1.findViewById(R.id.tvMainSession);
            tvMainSession.setText(modal.getMainSession());

            TextView tvSubSession = view1.findViewById(R.id.tvSubSession);
            tvSubSession.setText(modal.getName());

            // Joins the converted start and end times with a hyphen. The joined string is captured
            // for the row's click handler.
            final String time = globalStuffs.time24to12hr(modal.getStart_time()) + "-" + globalStuffs.time24to12hr(modal.getEnd_time());
            // The description line is hidden when the description is null, the literal text
            // "null", or empty.
            if (modal.getDescription() == null || modal.getDescription().contentEquals("null") || modal.getDescription().contentEquals("")) {
                view1.findViewById(R.id.tvDesc).setVisibility(View.GONE);
            } else {
                TextView tvDesc = view1.findViewById(R.id.tvDesc);
                tvDesc.setText(modal.getDescription());
            }

            // The tapped session's name, time range, date and main session id are stored in
            // GlobalStuffs' static setters before ProgramScheduleActivity starts.
            view1.setOnClickListener(view -> {
                GlobalStuffs.setSessionName(modal.getMainSession());
                GlobalStuffs.setSessionTime(time);
                GlobalStuffs.setSessionDate(modal.getDate());
                GlobalStuffs.setMainSessionID(modal.getMainSessioniD());
                startActivity(new Intent(DelegateDetailsActivity.this, ProgramScheduleActivity.class));
            });
            llsessions.addView(view1);
        }

    }

    @Override
    public void onBackPressed() {
        // A visible full-size image takes the first back press. Only a back press with the image
        // hidden finishes the activity.
        if (fullimage.getVisibility() == View.VISIBLE) {
            fullimage.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // The token and delegate id are appended with "&", so the base URL is expected to already
        // carry a query string. A missing token is sent as an empty value.
        String url = GlobalStuffs.delegateProfileURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") +
                "&delegate_id=" + GlobalStuffs.getDelegateID();
        // Shown before the request is queued. Both the success and error callbacks close it.
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                response -> {
                    Log.d("cat", "urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        // A false status skips all parsing and shows the server's "msg" text.
                        if (response.getBoolean("status")) {

                            final JSONArray jsonArray = response.getJSONArray("info");
                            // Each entry of "info" overwrites the same views and fields. If there
                            // are several entries, the last one's values stay on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                                delegateID = jsonObject.getString("delegate_id");
                                name.setText(jsonObject.getString("badge"));
                                desig.setText(jsonObject.getString("designation"));
                                company.setText(jsonObject.getString("company"));
                                mob.setText(jsonObject.getString("mobile"));
                                // org.json returns "null" as text for a JSON null, so the row is
                                // hidden for both that text and an empty string.
                                if (!mob.getText().toString().contentEquals("") && !mob.getText().toString().contentEquals("null")) {
                                    llphone.setVisibility(View.VISIBLE);
                                } else {
                                    llphone.setVisibility(View.GONE);
                                }
                                email.setText(jsonObject.getString("email"));
                                if (!email.getText().toString().contentEquals("") && !email.getText().toString().contentEquals("null")) {
                                    llemail.setVisibility(View.VISIBLE);
                                } else {
                                    llemail.setVisibility(View.GONE);
                                }
                                // Only hides the company card. The header's click handler below is
                                // still attached.
                                if (jsonObject.getString("comany_description").contentEquals("") || jsonObject.getString("comany_description").contentEquals("null")) {
                                    companyCard.setVisibility(View.GONE);
                                }

                                // The handler keeps this jsonObject and reads the description
                                // again on each tap. Expanding it collapses products and sessions
                                // and points their arrows right.
                                company_det_click.setOnClickListener(v -> {
                                    try {
                                        if (companyDetails.getVisibility() == View.GONE) {
                                            // Only an empty description blocks expanding here. The
                                            // card itself was already hidden above for "null".
                                            if (!jsonObject.getString("comany_description").contentEquals("")) {
                                                companyDetails.setVisibility(View.VISIBLE);
                                                tvproducts.setVisibility(View.GONE);
                                                llsessions.setVisibility(View.GONE);
                                                company_det_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                                                product_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                                                session_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);

                                                companyDetails.setText(jsonObject.getString("comany_description"));
                                            }
                                        } else {
                                            companyDetails.setVisibility(View.GONE);
                                            company_det_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });

                                // Hides the products card for empty or "null" product text, in the
                                // same way as the company card.
                                if (jsonObject.getString("product").contentEquals("") || jsonObject.getString("product").contentEquals("null")) {
                                    productCard.setVisibility(View.GONE);

                                }
                                // Works like the company handler. Expanding products hides company
                                // details and sessions, and the text is set again on every expand.
                                product_click.setOnClickListener(v -> {
                                    try {
                                        if (tvproducts.getVisibility() == View.GONE) {
                                            if (!jsonObject.getString("product").contentEquals("")) {
                                                tvproducts.setVisibility(View.VISIBLE);
                                                llsessions.setVisibility(View.GONE);
                                                companyDetails.setVisibility(View.GONE);
                                                session_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                                                company_det_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                                                product_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);

                                                tvproducts.setText(jsonObject.getString("product"));
                                            }
                                        } else {
                                            tvproducts.setVisibility(View.GONE);
                                            product_click.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });

                                // Joins address, state and country with commas, and drops the
                                // address and its comma when the address is empty. For example
                                // address "A", state "S", country "C" gives "A,S,C", and an empty
                                // address gives "S,C".
                                String address = (jsonObject.getString("address").contentEquals("") ? "" : jsonObject.getString("address") + ",") + jsonObject.getString("state") + "," + jsonObject.getString("country");
                                add.setText(address);
                                // The state and country are always joined with a comma, so the
                                // text always holds at least one comma. The map row is therefore
                                // made visible on this path.
                                if (!add.getText().toString().contentEquals("") && !add.getText().toString().contentEquals("null")) {
                                    llmap.setVisibility(View.VISIBLE);
                                } else {
                                    llmap.setVisibility(View.GONE);
                                }
                                // Uses the same "10" rule for the star as the addFavourite
                                // response.
                                if (jsonObject.getString("favourite").contentEquals("10")) {
                                    favourite.setImageResource(R.drawable.ic_star_selected);
                                } else {
                                    favourite.setImageResource(R.drawable.ic_star_unselected);
                                }
                                Log.d("webadd", "onResponse: " + jsonObject.getString("website"));
                                webAdd.setText(jsonObject.getString("website"));
                                if (!webAdd.getText().toString().contentEquals("") && !webAdd.getText().toString().contentEquals("null")) {
                                    llwebsite.setVisibility(View.VISIBLE);
                                } else {
                                    llwebsite.setVisibility(View.GONE);
                                }

                                // A link ending in the no-image file name shows the bundled
                                // placeholder. Any other link is loaded by Glide into the
                                // thumbnail.
                                imglink = jsonObject.getString("img_link");
                                if (imglink.endsWith("noimage.jpg")) {
                                    thumbNail.setImageDrawable(getResources().getDrawable(R.drawable.pfnoimage));
                                } else {
                                    Glide.with(this).load(imglink).into(thumbNail);
                                }
                                // These three values feed the chat and appointment buttons. They
                                // are set only here, near the end of the entry, so a missing key
                                // earlier leaves them at their previous values.
                                toIDfcm = jsonObject.getString("fcm_user_id");
                                block_chat = jsonObject.getString("chat");
                                block_appointment = jsonObject.getString("appointment");

                                // Sessions are parsed into sessionList before setSessionDetails() runs,
                                // because that method builds its rows from sessionList. When the list is
                                // empty the whole sessions card is hidden.
                                final JSONArray jArrSession = jsonObject.getJSONArray("session_list");
                                // With at least one session, each one is parsed and appended to
                                // sessionList and then the rows are built. With none, the whole
                                // sessions card is hidden.
                                if (jArrSession.length() > 0) {
                                    for (int j = 0; j < jArrSession.length(); j++) {
                                        ProgramSession session = new ProgramSession();
                                        JSONObject jObj = jArrSession.getJSONObject(j);
                                        // Only id, topics, date and times are copied. The
                                        // description that setSessionDetails checks is not set
                                        // here.
                                        session.setMainSessioniD(jObj.getString("id"));
                                        session.setMainSession(jObj.getString("main_topic"));
                                        session.setName(jObj.getString("topic"));
                                        session.setDate(jObj.getString("date"));
                                        session.setStart_time(jObj.getString("start_time"));
                                        session.setEnd_time(jObj.getString("end_time"));
                                        sessionList.add(session);
                                    }
                                    setSessionDetails();
                                } else {
                                    sessionCard.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            Toast.makeText(DelegateDetailsActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        Toast.makeText(DelegateDetailsActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the status-false and the exception paths, so the dialog
                    // never stays open after a response.
                    progressDialog.cancel();
                }, error -> {
            // On a network error the dialog is closed and the error text is shown. The views keep
            // their layout defaults.
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.dismiss();
            Toast.makeText(DelegateDetailsActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
        });
        // The timeout starts at 2000 ms with up to 10 retries. A backoff multiplier of 1.0 doubles
        // the timeout on each retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void addFavourite(String spID) {
        // The delegate id is passed by the caller. The server's reply decides the new star state,
        // not the current icon.
        String url = GlobalStuffs.add_favouriteURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&delegate_id=" + spID;
        Log.d("cat", "urlLogin delegate_id=" + spID);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                response -> {
                    Log.d("cat", "urlLogin response>>>>>>>>>>>>" + response.toString());
                    try {
                        // With a true status the message is shown and the star follows the
                        // returned "favourite" value. With a false status only the message is
                        // shown and the star is left as it was.
                        if (response.getBoolean("status")) {
                            Toast.makeText(DelegateDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (response.getString("favourite").contentEquals("10")) {
                                favourite.setImageResource(R.drawable.ic_star_selected);
                            } else {
                                favourite.setImageResource(R.drawable.ic_star_unselected);
                            }
                        } else {
                            Toast.makeText(DelegateDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }

                }, error -> {
            VolleyLog.d("cat", "Error: " + error.getMessage());
            error.printStackTrace();
        });
        // A 5000 ms timeout and no retry: the request toggles, so it is sent only once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void addToContact() {

        // requestPermissions returns at once and the user answers later. The batch below therefore
        // runs in this same call, whether or not the permissions have been granted yet.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {

            } else {
                // Request code 5 is for reading contacts and code 2, below, is for writing them.
                // The two are requested separately.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 5);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
            }
        }

        // All rows are applied together by applyBatch. The raw contact at index 0 has to come
        // first, because every later operation points back to its id.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Null account type and name create a raw contact that is not tied to any sync account.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (name.getText() != null) {
            // The display name is taken from whatever the name view shows at tap time.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name.getText().toString())
                    .build());
        }
        if (mob.getText() != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mob.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        // The same number is inserted a second time with the home type, so the saved contact has
        // two phone rows holding one number.
        if (mob.getText() != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mob.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
        }
        // The email is saved as a work address. The view's text is used as it stands, including
        // "null" if the server sent a null.
        if (email.getText() != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                            email.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
        }
        // The organisation row is added only when both company and designation are non-empty. Both
        // are stored with the work type.
        if (!company.getText().toString().contentEquals("") && !desig.getText().toString().contentEquals("")) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                            company.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                            desig.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // On any failure, such as contacts permission not yet granted, the exception is printed
        // and its text shown; the success toast appears only after applyBatch returns.
        try {
            // Executing all the insert operations as a single database transaction
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // Reached only when applyBatch returns without throwing.
            Toast.makeText(DelegateDetailsActivity.this, "Contact added to Phone succesfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DelegateDetailsActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // With a connection, isInternetAvailable is called. Without one, the error screen is
        // opened on top of this activity, which stays in the back stack.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(DelegateDetailsActivity.this, Error_activity.class));

        }

        // super.onResume runs after the network check, so the error screen is started before the
        // activity finishes resuming.
        super.onResume();
    }
}
