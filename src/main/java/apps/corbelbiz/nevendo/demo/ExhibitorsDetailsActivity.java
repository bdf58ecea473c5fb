/*
 * Shows one exhibitor's profile, fetched from the server for the ID returned by
 * GlobalStuffs.getExhibitorID() and the stored session token. onCreate binds the views and click
 * handlers, then getJSON posts the request. Its response fills the text views, copies link, booth,
 * delegate and block values into fields, and fills four RecyclerViews through showItems. The click
 * handlers read those fields only when tapped, so until the response arrives they see the values
 * set at declaration. Guest users, read once from shared preferences, get an alert instead of the
 * badge screen or the scanner.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ExhibitorProductAdapter;
import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.model.ExhibitorModelData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsDetailsActivity extends AppCompatActivity {
    AppCompatImageView icon, image, img_dir;
    TextView about, name, address, email, phone, webAdd, certification, products, contactName, contactNumber, tvBoothno;
    AppCompatButton brochure, chat, b2b;
    SharedPreferences pref;
    TextView title;
    GlobalStuffs globalStuffs;
    ImageView ivVideo;
    /**
     * An empty string means not provided. The click handlers and the end of getJSON test for "" to
     * show a toast, grey out the brochure button or hide the directions icon.
     */
    String brochureURL = "", videoURL = "", boothID = "";
    ProgressDialog progressDialog;
    Boolean guest;
    /**
     * Only delegateFcmUserId starts as ""; the other three start as null. getJSON fills them from
     * the exhibitor's linked delegate.
     */
    String delegateId, delegateName, delegateImage, delegateFcmUserId = "";
    /**
     * These are server flags kept as strings. Both "" (never set) and "10" allow the action, and
     * any other value blocks it.
     */
    String block_chat = "", block_appointment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        img_dir = findViewById(R.id.img_dir);
        // Stays hidden until getJSON finds a booth ID, so the empty-ID toast below is only
        // reachable if the icon is shown some other way.
        img_dir.setVisibility(View.GONE);
        img_dir.setOnClickListener(view -> {
            if (boothID.contentEquals("")) {
                Toast.makeText(this, "No Directions Found", Toast.LENGTH_SHORT).show();
            } else {
                GS.BoothDirectionToID(boothID, this);
            }
        });

        //------internet check------//
        if (globalStuffs.isNetworkConnected(this)) {
            // When there is no connection, Error_activity is started on top, but setup here still
            // runs to the end, including the request.
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));
        }
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(ExhibitorsDetailsActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(this);
            }
        });
        Log.d("token", "token" + pref.getString(GlobalStuffs.PrefToken, ""));
        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Exhibitor Details");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        tvBoothno = findViewById(R.id.tvBoothno);
        image = findViewById(R.id.imageView3);
        icon = findViewById(R.id.imageView4);
        name = findViewById(R.id.tvExhibitorName);

        address = findViewById(R.id.tvExhibitorAddress);
        email = findViewById(R.id.tvExhibitorEmail);
        email.setOnClickListener(view -> {
            // The view keeps its layout text until getJSON sets a value. A tap acts only when the
            // text is neither empty nor the literal word "null".
            if (!email.getText().toString().contentEquals("") && !email.getText().toString().contentEquals("null"))
                globalStuffs.sendEmail(this, email.getText().toString());
        });
        phone = findViewById(R.id.tvExhibitorNo);
        phone.setOnClickListener(view -> {
            if (!phone.getText().toString().contentEquals("") && !phone.getText().toString().contentEquals("null"))
                globalStuffs.CallPhone(this, phone.getText().toString());
        });
        webAdd = findViewById(R.id.tvExhibitorWebAddress);
        webAdd.setOnClickListener(view -> {
            if (!webAdd.getText().toString().contentEquals("") && !webAdd.getText().toString().contentEquals("null"))
                globalStuffs.OpenBrowser(this, webAdd.getText().toString());
        });
        about = findViewById(R.id.tvExhibitorAboutTheCompany);
        products = findViewById(R.id.tvExhibitorProducts);
        contactName = findViewById(R.id.tvExhibitorContactName);
        contactNumber = findViewById(R.id.tvExhibitorContactNo);
        contactNumber.setOnClickListener(v -> {
            if (!contactNumber.getText().toString().contentEquals("") && !contactNumber.getText().toString().contentEquals("null"))
                globalStuffs.CallPhone(this, contactNumber.getText().toString());
        });
        certification = findViewById(R.id.tvCertifications);
        brochure = findViewById(R.id.btBrochure);
        brochure.setOnClickListener(view -> {
            // brochureURL is "" unless the response carried a non-null "brochure" value, so a tap
            // before or without data only shows the toast.
            if (brochureURL.contentEquals("")) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Brochure not available", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(brochureURL));
                startActivity(intent);
            }
        });
        ivVideo = findViewById(R.id.ivVideo);
        ivVideo.setOnClickListener(view -> {
            if (videoURL.contentEquals("")) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Video not available", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoURL));
                startActivity(intent);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(view -> {
            //scanner
            if (!guest) GlobalStuffs.CaptureActivity(this);
            else globalStuffs.GuestAlert(this);
        });
        chat = findViewById(R.id.btChat);
        b2b = findViewById(R.id.btb2b);
        // Volley delivers the response later on the main thread, so the chat and b2b listeners
        // below are attached before it fills the delegate fields.
        getJSON();

        GlobalStuffs.setBannerAds("exhi_det", this);
        chat.setOnClickListener(v -> {
            // The first check stops a user from chatting with their own delegate record. Next
            // comes the login check on the FCM ID, and the block flag is checked last.
            if (pref.getString(GlobalStuffs.PrefDelegateID, "").contentEquals(delegateId)) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
            } else if (delegateFcmUserId.contentEquals("")) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
            } else {
                // For example, block_chat "10" or "" opens the chat, while "1" shows "Chat
                // Blocked".
                if (!block_chat.contentEquals("10") && !block_chat.contentEquals("")) {
                    Toast.makeText(this, "Chat Blocked", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("toIdfcm", delegateFcmUserId);
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    chatIntent.putExtra("chattype", "single");
                    chatIntent.putExtra("touseremail", delegateId + "@chatf.com");
                    chatIntent.putExtra("tousername", delegateName);
                    chatIntent.putExtra("touserid", delegateFcmUserId);
                    startActivity(chatIntent);
                }
            }

        });
        b2b.setOnClickListener(v -> {
            if (pref.getString(GlobalStuffs.PrefDelegateID, "").contentEquals(delegateId)) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Self B2b Not Available", Toast.LENGTH_SHORT).show();
            } else if (block_appointment.contentEquals("10") || block_appointment.contentEquals("")) {

                Intent appointmentIntent = new Intent(ExhibitorsDetailsActivity.this, AppointmentNewActivity.class);
                appointmentIntent.putExtra("type", "add");
                appointmentIntent.putExtra("delegid", delegateId);
                appointmentIntent.putExtra("badge", delegateName);
                appointmentIntent.putExtra("comp", name.getText().toString());
                appointmentIntent.putExtra("design", "");
                appointmentIntent.putExtra("img", delegateImage);
                startActivityForResult(appointmentIntent, 100);

            } else {
                Toast.makeText(this, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * Posts one request for the current exhibitor and applies the result to the views and fields.
     * The progress dialog is shown before sending and dismissed on every path: success, a failure
     * message, a JSON error or a network error.
     */
    public void getJSON() {
        progressDialog.setMessage("Loading...");

        // The token and exhibitor ID are appended with "&", so exhibitor_detURL is expected to end
        // in a query string already. The POST itself sends no JSON body.
        String url = GlobalStuffs.exhibitor_detURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + GlobalStuffs.getExhibitorID();
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {
                if (response.getBoolean("status")) {


                    JSONArray info = response.getJSONArray("info");

                    // Every entry in "info" overwrites the same fields, so if the server sends
                    // more than one, the last entry wins.
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject jsonObject = info.getJSONObject(i);
                        // getString throws JSONException when a key is absent. That ends the loop
                        // in the catch below, leaving fields set so far in place and the later
                        // views untouched.
                        if (!jsonObject.getString("name").contentEquals("") && !jsonObject.getString("name").contentEquals("null")) {
                            name.setText(jsonObject.getString("name"));
                        }
                        if (!jsonObject.getString("address").contentEquals("") && !jsonObject.getString("address").contentEquals("null")) {
                            address.setText(jsonObject.getString("address"));
                        }
                        if (!jsonObject.getString("certifications").contentEquals("") && !jsonObject.getString("certifications").contentEquals("null")) {
                            certification.setText(jsonObject.getString("certifications"));
                        }
                        if (!jsonObject.getString("email").contentEquals("") && !jsonObject.getString("email").contentEquals("null")) {
                            email.setText(jsonObject.getString("email"));
                        }
                        if (!jsonObject.getString("phone").contentEquals("") && !jsonObject.getString("phone").contentEquals("null")) {
                            phone.setText(jsonObject.getString("phone"));
                        }
                        if (!jsonObject.getString("web").contentEquals("") && !jsonObject.getString("web").contentEquals("null")) {
                            webAdd.setText(jsonObject.getString("web"));
                        }
                        if (!jsonObject.getString("about").contentEquals("") && !jsonObject.getString("about").contentEquals("null")) {
                            about.setText(jsonObject.getString("about"));
                        }
                        if (!jsonObject.getString("products").contentEquals("") && !jsonObject.getString("products").contentEquals("null")) {
                            products.setText(jsonObject.getString("products"));
                        }
                        if (!jsonObject.getString("contact_name").contentEquals("") && !jsonObject.getString("contact_name").contentEquals("null")) {
                            contactName.setText(jsonObject.getString("contact_name"));
                        }
                        if (!jsonObject.getString("contact_no").contentEquals("") && !jsonObject.getString("contact_no").contentEquals("null")) {
                            contactNumber.setText(jsonObject.getString("contact_no"));
                        }

                        if (!jsonObject.getString("exhibitor_stall_no").contentEquals("") && !jsonObject.getString("exhibitor_stall_no").contentEquals("null")) {
                            // For example, a stall number of "B12" is shown as "Stall No: B12".
                            tvBoothno.setText("Stall No: " + jsonObject.getString("exhibitor_stall_no"));
                        }
                        // isNull is true for both a missing key and a JSON null, so these optional
                        // delegate fields never throw. They also keep their old value when the
                        // server sends "" or "null".
                        if (!jsonObject.isNull("delgate_id")) {
                            if (!jsonObject.getString("delgate_id").contentEquals("") && !jsonObject.getString("delgate_id").contentEquals("null")) {
                                delegateId = jsonObject.getString("delgate_id");
                            }
                        }

                        if (!jsonObject.isNull("delegate_name")) {
                            if (!jsonObject.getString("delegate_name").contentEquals("") && !jsonObject.getString("delegate_name").contentEquals("null")) {
                                delegateName = jsonObject.getString("delegate_name");
                            }
                        }

                        if (!jsonObject.isNull("delegate_image_link")) {
                            if (!jsonObject.getString("delegate_image_link").contentEquals("") && !jsonObject.getString("delegate_image_link").contentEquals("null")) {
                                delegateImage = jsonObject.getString("delegate_image_link");
                            }
                        }
                        if (!jsonObject.isNull("fcm_user_id")) {
                            if (!jsonObject.getString("fcm_user_id").contentEquals("") && !jsonObject.getString("fcm_user_id").contentEquals("null")) {
                                delegateFcmUserId = jsonObject.getString("fcm_user_id");
                            }
                        }

                        if (!jsonObject.isNull("block_chat")) {
                            if (!jsonObject.getString("block_chat").contentEquals("") && !jsonObject.getString("block_chat").contentEquals("null")) {
                                block_chat = jsonObject.getString("block_chat");
                            }
                        }

                        if (!jsonObject.isNull("block_appoint")) {
                            if (!jsonObject.getString("block_appoint").contentEquals("") && !jsonObject.getString("block_appoint").contentEquals("null")) {
                                block_appointment = jsonObject.getString("block_appoint");
                            }
                        }
                        // Only JSON null is filtered here, so an empty "brochure" value stays ""
                        // and counts as no brochure.
                        if (!jsonObject.isNull("brochure")) brochureURL = jsonObject.getString("brochure");
                        try {
                            if (!jsonObject.isNull("video")) {
                                videoURL = (jsonObject.getString("video"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!jsonObject.isNull("booth_id")) {
                            boothID = (jsonObject.getString("booth_id"));
                        }
                        // logo, pic and the four list arrays are required keys, and a missing one
                        // throws into the catch below.
                        Glide.with(this).load(jsonObject.getString("logo")).into(icon);
                        Glide.with(this).load(jsonObject.getString("pic")).into(image);
                        // Each call replaces that RecyclerView's adapter and hides the view when
                        // its array is empty.
                        showItems(R.id.rvProducts, jsonObject.getJSONArray("product_list"));
                        showItems(R.id.rvFiles, jsonObject.getJSONArray("file_list"));
                        showItems(R.id.rvLinks, jsonObject.getJSONArray("link_list"));
                        showItems(R.id.rvDelegates, jsonObject.getJSONArray("delegate_list"));
                    }
                    // These run once after the loop, turning the collected values into UI state.
                    if (videoURL.contentEquals("")) {
                        ivVideo.setImageResource(R.drawable.z_novideo);
                    }
                    if (brochureURL.contentEquals("")) {
                        brochure.setBackground(getResources().getDrawable(R.drawable.shape_button_grey));
                    }
                    if (boothID.contentEquals("")) {
                        img_dir.setVisibility(View.GONE);
                    } else {
                        img_dir.setVisibility(View.VISIBLE);
                    }
                    // The buttons are only ever made visible here and never hidden, so without a
                    // linked delegate their visibility is whatever the layout gives them.
                    if (delegateId != null && !delegateId.contentEquals("")) {
                        chat.setVisibility(View.VISIBLE);
                        b2b.setVisibility(View.VISIBLE);
                    }
                } else {

                    // For an invalid token, the session handling goes to
                    // GlobalStuffs.InvalidToken, and the early return skips the message toast.
                    if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {


                        GlobalStuffs.InvalidToken(this);
                        progressDialog.hide();
                        progressDialog.dismiss();
                        return;
                    }
                    // Any other failure message is shown. "No data found" also closes the screen,
                    // since there is no exhibitor to display.
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                    if (response.getString("msg").contentEquals("No data found")) {
                        finish();
                    }

                }
                progressDialog.hide();
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hide();
                progressDialog.dismiss();
                Log.d("pat", "erorr" + e);
            }
        }, error -> {
            // Network errors are only logged, so the screen keeps its layout text and default
            // fields.
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
        });
        // The timeout starts at 2000 ms and, with Volley's default multiplier of 1, doubles on
        // each of up to 10 retries (2000, 4000, 8000 ms and so on). The dialog stays up for that
        // whole time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * One of the exhibitor's lists (products, files, links or delegates), each holding one type,
     * as ExhibitorProductAdapter picks the row layout from the first item.
     */
    private void showItems(int id, JSONArray rows) throws JSONException {
        // Each row must carry all six keys. A missing one throws out of showItems into getJSON's
        // catch, so lists after it in the call order stay unfilled.
        ArrayList<ExhibitorModelData> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ExhibitorModelData item = new ExhibitorModelData();
            item.setId(row.getString("id"));
            item.setType(row.getString("type"));
            item.setImg(row.getString("img"));
            item.setTitle(row.getString("title"));
            item.setSubtitle(row.getString("subtitle"));
            item.setFile(row.getString("file"));
            list.add(item);
        }
        RecyclerView recycler = findViewById(id);
        recycler.setAdapter(new ExhibitorProductAdapter(this, list));
        recycler.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The network check repeats every time the screen returns to the foreground, but the exhibitor
     * data is not fetched again.
     */
    @Override
    protected void onResume() {
        // ------internet check---//
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();

        } else {
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));

        } // ------internet check end---//
        super.onResume();
    }

}
