/*
 * Shows one abstract's details. onCreate binds the views and calls getjson, which fetches the
 * record for globalStuffs.getabstractID() with a GET and fills the text views, the round photo and
 * the file image from the answer. Most text fields are rendered as HTML, and a field that is empty
 * or the text "null" leaves its view as the layout set it. Tapping the file image loads the same
 * URL into a zoom view, where double taps switch zoom levels and back closes it before leaving the
 * screen. abstractimageurl is the state the loader hands to the tap handler.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractViewActivity extends AppCompatActivity {
    /**
     * Preview of the abstract file; tapping it opens the zoom view.
     */
    AppCompatImageView imageView;
    TextView tv_heading, title, tv_theme, tv_methodology, tv_rescon, tv_obj, tv_coaff, tv_coemail, tv_organisation, tv_author;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    String abstractID = "";
    GlobalStuffs globalStuffs;
    CircleImageView img_image;
    /**
     * Set only when the answer holds a usable abstract_file; while it is null the tap on imageView
     * does nothing.
     */
    String abstractimageurl;
    /**
     * Full-size view of the file image; whether it is GONE decides what back does.
     */
    ZoomImageView zoomimageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_view);
        imageView = findViewById(R.id.imageView);
        img_image = findViewById(R.id.img_image);
        tv_author = findViewById(R.id.tvAuthor);
        tv_coaff = findViewById(R.id.tv_coaff);
        tv_organisation = findViewById(R.id.tvOrganisation);
        tv_heading = findViewById(R.id.tvHeading);
        tv_coemail = findViewById(R.id.tv_coemail);
        tv_theme = findViewById(R.id.tv_theme);
        tv_obj = findViewById(R.id.tv_obj);
        tv_methodology = findViewById(R.id.tv_methodology);
        tv_rescon = findViewById(R.id.tv_rescon);
        globalStuffs = new GlobalStuffs();
        // With no network the error screen is started, but onCreate carries on and getjson still
        // queues its request.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
        // This dialog keeps the default cancelable setting, so back can dismiss it while loading.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        findViewById(R.id.ivleftIcon).setOnClickListener(view -> {
            onBackPressed();
        });
        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Abstract");
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            startActivity(new Intent(this,UserBadge.class));
        });
        // Volley delivers the answer on the main thread after onCreate has returned, so every view
        // bound here is ready by then.
        getjson();
        // The lambda reads zoomimageview only when tapped, so assigning the field a few lines
        // below is in time.
        imageView.setOnClickListener(view -> {
            // the image url is only known once the details have loaded
            if (abstractimageurl != null && !abstractimageurl.contentEquals("") && !abstractimageurl.contentEquals("null")) {
                // Glide loads the URL already shown in imageView, and the zoom view is then shown
                // on top.
                Glide.with(AbstractViewActivity.this).load(abstractimageurl).into(zoomimageview);
                zoomimageview.setVisibility(View.VISIBLE);
            }
        });
        zoomimageview = findViewById(R.id.zoomimageview);
        zoomimageview.setOnTouchListener(new View.OnTouchListener() {
            // One detector per listener, fed every touch event, so it can match the two taps of a
            // double tap across calls.
            private GestureDetector gestureDetector = new GestureDetector(AbstractViewActivity.this, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("state===", zoomimageview.getScale() + " ");

                        // The library scale is cut to an int, so any value from 1.0 up to just
                        // under 2.0 counts as 1. Example: 1.6 becomes 1 and toggles the View scale
                        // below; 2.4 becomes 2 and calls reset().
                        if ((int) zoomimageview.getScale() == 1) {

                            // At library scale 1, a double tap switches the View's scaleX and
                            // scaleY between 1x and 3x; going back from above 1x also calls
                            // reset() first.
                            if (zoomimageview.getScaleX() > 1.0f) {
                                zoomimageview.reset();
                                zoomimageview.setScaleX(1.0f);
                                zoomimageview.setScaleY(1.0f);
                            } else {
                                zoomimageview.setScaleX(3.0f);
                                zoomimageview.setScaleY(3.0f);
                            }

                        } else {
                            zoomimageview.reset();
                        }

                    // SimpleOnGestureListener returns false here, so the double tap is not marked
                    // as consumed.
                    return super.onDoubleTap(e);
                }
            });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is ignored; returning false below lets the zoom view's own
                // onTouchEvent also get every event.
                gestureDetector.onTouchEvent(event);

 /*
               * return true indicates the event was handled and doesn't need to
               * be processed any further.
               *
               * return false indicates the event was *not* handled and should
               * continue to be processed.
               */
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Only a GONE zoom view lets back leave the screen; a VISIBLE or INVISIBLE one is hidden
        // with its View scale set back to 1, so the next open starts unscaled.
        if (zoomimageview.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            zoomimageview.setScaleX (1.0f);
            zoomimageview.setScaleY (1.0f);
            zoomimageview.setVisibility(View.GONE);
        }
    }

    private void getjson() {
        progressDialog.setMessage("Loading...");
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // The id comes from globalStuffs and the token from preferences, empty if none is stored;
        // both travel in the GET query string.
        String url = GlobalStuffs.abstractDetailsURL + "&token=" + token + "&abstract_id=" + globalStuffs.getabstractID();
        progressDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, response -> {
                    try {
                        if (response.getBoolean("status")) {
                            JSONArray array = response.getJSONArray("info");
                            // Each element overwrites the views in turn, so with several elements
                            // the last usable value of each field stays, and abstractID keeps the
                            // last id.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                abstractID = object.getString("id");
                                // org.json returns a JSON null from getString as the text "null",
                                // hence both checks. A skipped field keeps the layout's text, and
                                // a missing key throws and jumps to the catch.
                                if (!object.getString("author").contentEquals("") && !object.getString("author").contentEquals("null")) {
                                    tv_author.setText(object.getString("author"));
                                }
                                if (!object.getString("organisation").contentEquals("") && !object.getString("organisation").contentEquals("null")) {
                                    tv_organisation.setText(object.getString("organisation"));
                                }

                                // Set as plain text first, then replaced by the HTML-parsed text,
                                // with FROM_HTML_MODE_COMPACT on API 24 and up and the
                                // one-argument form below it. Author and organisation above stay
                                // plain text.
                                if (!object.getString("abstract_heading").contentEquals("") && !object.getString("abstract_heading").contentEquals("null")) {
                                    tv_heading.setText(object.getString("abstract_heading"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_heading.setText(Html.fromHtml(object.getString("abstract_heading"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_heading.setText(Html.fromHtml(object.getString("abstract_heading")));
                                    }
                                }
                                if (!object.getString("co_author").contentEquals("") && !object.getString("co_author").contentEquals("null")) {
                                    tv_coaff.setText(object.getString("co_author"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_coaff.setText(Html.fromHtml(object.getString("co_author"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_coaff.setText(Html.fromHtml(object.getString("co_author")));
                                    }
                                }

                                if (!object.getString("email").contentEquals("") && !object.getString("email").contentEquals("null")) {
                                    tv_coemail.setText(object.getString("email"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_coemail.setText(Html.fromHtml(object.getString("email"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_coemail.setText(Html.fromHtml(object.getString("email")));
                                    }
                                }

                                if (!object.getString("theme_name").contentEquals("") && !object.getString("theme_name").contentEquals("null")) {
                                    tv_theme.setText(object.getString("theme_name"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_theme.setText(Html.fromHtml(object.getString("theme_name"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_theme.setText(Html.fromHtml(object.getString("theme_name")));
                                    }
                                }

                                if (!object.getString("objective").contentEquals("") && !object.getString("objective").contentEquals("null")) {
                                    tv_obj.setText(object.getString("objective"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_obj.setText(Html.fromHtml(object.getString("objective"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_obj.setText(Html.fromHtml(object.getString("objective")));
                                    }
                                }
                                if (!object.getString("methodology").contentEquals("") && !object.getString("methodology").contentEquals("null")) {
                                    tv_methodology.setText(object.getString("methodology"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_methodology.setText(Html.fromHtml(object.getString("methodology"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_methodology.setText(Html.fromHtml(object.getString("methodology")));
                                    }
                                }

                                if (!object.getString("results_conclusions").contentEquals("") && !object.getString("results_conclusions").contentEquals("null")) {
                                    tv_rescon.setText(object.getString("results_conclusions"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_rescon.setText(Html.fromHtml(object.getString("results_conclusions"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_rescon.setText(Html.fromHtml(object.getString("results_conclusions")));
                                    }
                                }

                                // del_pic goes into the round image; an unusable value leaves the
                                // layout's image.
                                if (!object.getString("del_pic").contentEquals("") && !object.getString("del_pic").contentEquals("null")) {
                                    String picUrl = object.getString("del_pic");
                                    Glide.with(AbstractViewActivity.this).load(picUrl).into(img_image);
                                }
                                // Without a usable file the llimg container is hidden and
                                // abstractimageurl stays null, so the zoom tap does nothing.
                                if (!object.getString("abstract_file").contentEquals("") && !object.getString("abstract_file").contentEquals("null")) {
                                    String fileUrl = object.getString("abstract_file");
                                    Glide.with(AbstractViewActivity.this).load(fileUrl).into(imageView);
                                    abstractimageurl = fileUrl;
                                } else {
                                    findViewById(R.id.llimg).setVisibility(View.GONE);
                                }
                            }
                            // Hidden after the loop; a JSONException inside it jumps to the catch,
                            // which does not hide the dialog.
                            progressDialog.hide();
                        } else {
                            progressDialog.hide();
                            // The server's msg is shown as a toast whatever it says, including an
                            // invalid-token message.
                            Toast.makeText(this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Reached only when every attempt fails: with timeouts of 2, 4, 8 s and so on
                    // up to 2048 s, a server that never answers keeps the dialog up for about 68
                    // minutes.
                    progressDialog.hide();
                    Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
                });
        // Each attempt has a 2-second timeout, with up to 10 retries that double the timeout each
        // time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, and on first start right after the same check in
        // onCreate.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
        super.onResume();
    }
}
