/*
 * Runs the home screen: a navigation drawer, a menu grid, a slider that cycles bundled images, and
 * a full-screen sponsor slider built from a server list whose images are saved to local storage.
 * onCreate wires the views, starts the full-screen and banner ad requests, asks for camera and
 * phone permissions and posts a force-update check. onResume later shows the sponsor overlay if
 * ads are loaded, or fetches again once 300 seconds have passed since the last fetch. rl_home and
 * rl_sponsor swap visibility, and the last sponsor position is saved in preferences so the next
 * slider build resumes after it. Choosing chat asks for write and then read storage access, then
 * signs in to Firebase Auth before opening conversations.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apps.corbelbiz.nevendo.demo.adapter.HomeGridAdapter;
import apps.corbelbiz.nevendo.demo.chat.ConversationsActivity;
import apps.corbelbiz.nevendo.demo.drawer.NavigationDrawerFragment;
import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;
import apps.corbelbiz.nevendo.demo.slideimage.BaseSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.DescriptionAnimation;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;
import apps.corbelbiz.nevendo.demo.slideimage.TextSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.ViewPagerEx;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for sponsor slide clicks, touches and long clicks, sponsor page
 * changes, grid item clicks and the toolbar and overlay buttons.
 */
public class HomeScreenActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderTouchListener,
        BaseSliderView.OnSliderLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult, so update-flow results
     * are handled there and never forwarded to the drawer fragment.
     */
    private static final int MY_APP_UPDATE_REQUEST_CODE = 322;
    /**
     * Read once in onCreate from preferences, defaulting to false; it gates scanning, the badge
     * screen and the chat permission chain.
     */
    Boolean guest;
    HomeGridAdapter adapter;
    private SliderLayout mDemoSlider, msponsorSlider;
    NavigationDrawerFragment mDrawerFragment;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    RelativeLayout rl_home, rl_sponsor;
    /**
     * Maps each index in fullads_list to the local image file for that sponsor; rebuilt by
     * slider(), and onPageSelected compares the page position with its last index.
     */
    TreeMap<Integer, File> sponsor_maps;
    /**
     * The codes 23, 24, 34 and 35 are matched in onRequestPermissionsResult; the literal codes 5
     * and 2 used in onCreate match none of them and go to the drawer fragment.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    private int CHAT_STORAGE_PERMISSION_CODE = 34;
    private int CHAT_STORAGE_PERMISSION_CODE_READ = 35;
    private int CAMERA_PERMISSION_CODE = 24;
    /**
     * Set to true when the server rejects this version; while true, onResume only re-runs
     * checkupdate and skips every other refresh.
     */
    Boolean forceupdate = false;
    int pos_sponsor = 0;
    /**
     * True until the first onResume that finds a network connection, so that pass and HideSponsors
     * skip the fetches onCreate has already started.
     */
    boolean isFirstLoad = true;
    /**
     * Set by a long press and cleared by the click that follows it, so lifting the finger after a
     * long press does not close the sponsor overlay.
     */
    Boolean isLongclick = false;
    FirebaseAuth mAuth;
    /**
     * Built from GS.getMenus() when the activity is constructed; grid click positions index
     * straight into this list.
     */
    ArrayList<MenusModel> menus_list = GS.getMenus();
    GlobalStuffs globalStuffs = new GlobalStuffs();
    AppUpdateManager appUpdateManager;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Both timestamps are seconds since the epoch of the last successful fetch; 0 means no fetch
     * has succeeded yet. Each one is compared with a 300-second window.
     */
    long fullads_time = 0;
    long banner_time = 0;
    /**
     * Replaced as a whole on each successful fetch and holds only entries with a usable image
     * link; slider indexes and the website button depend on its order.
     */
    ArrayList<SponsorModel> fullads_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        progressDialog = new ProgressDialog(HomeScreenActivity.this);
        // Private app preferences under the GlobalStuffs keys; they hold the token, the guest
        // flag, the delegate details and the saved sponsor position.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        //Drawer------------------
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran first.
        getSupportActionBar().setHomeButtonEnabled(true);
        AppCompatTextView toolbarTitle = findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.app_name_home));

//---------------------------------------------------------
        Log.e("DEVLOG", "HOme set position " + GlobalStuffs.sponsors_position);


        AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_icon));
        ivleftIcon.setOnClickListener(this);
        AppCompatImageView userbadge = findViewById(R.id.imageView7);
        userbadge.setOnClickListener(this);

//---------------------------------------------------------
        findViewById(R.id.btScan).setOnClickListener(this);
//--------------------------------------------------------
        final GridView grid = findViewById(R.id.gridHome);
        grid.setOnItemClickListener(this);
//--Grid--------------------------./
        final LinearLayout gridLayout = findViewById(R.id.llgrid);


        // The adapter is created only after the first layout pass, when llgrid has a measured
        // height, which is logged below.
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                adapter = new HomeGridAdapter(HomeScreenActivity.this, menus_list);
                grid.setAdapter(adapter);
                Log.e("DEVLOG", "grid ==" + gridLayout.getMeasuredHeight());
            }
        });
//-------------------------------------------------------------
        mDemoSlider = findViewById(R.id.slider);
        // Keys start at 200 and follow the array order. With three images the keys are 200, 201
        // and 202, and the TreeMap iterates them in that order. Each key also serves as the slide
        // description and its "extra" value.
        TreeMap<Integer, Integer> file_maps = new TreeMap<Integer, Integer>();
        for (int i = 0; i < GS.scrollimages.length; i++) {
            file_maps.put(i + 200, GS.scrollimages[i]);
        }

        for (Integer name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        // Slides change every 4000 ms. Cycling starts in onResume and stops in onPause and onStop.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
//--------------------------------------------------------
        rl_sponsor = findViewById(R.id.rl_sponsor);
        rl_home = findViewById(R.id.rl_home);
        msponsorSlider = findViewById(R.id.sliderSponor);
        findViewById(R.id.btclose).setOnClickListener(this);
        findViewById(R.id.btwebsite).setOnClickListener(this);
        // Both requests run asynchronously. The sponsor slider is built only later, in the
        // getFullAds response, so it is empty until then.
        getFullAds();
        getBannerAds();

        // The overlay starts hidden. ShowSponsors is reached only from a later onResume, never
        // from the first one.
        rl_home.setVisibility(View.VISIBLE);
        rl_sponsor.setVisibility(View.GONE);
//--------------------------------------------------------------------------

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]
                                {Manifest.permission.CAMERA}, 5);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 2);
            }
        }

        // Runs on every creation. A rejection sets forceupdate, and the next onResume checks again
        // before doing anything else.
        checkupdate();
        // The registration link tvspot is shown and made clickable only for guests.
        if (pref.getBoolean(GlobalStuffs.Prefguest, true)) {
            findViewById(R.id.tvspot).setVisibility(View.VISIBLE);
            findViewById(R.id.tvspot).setOnClickListener(v -> globalStuffs.OpenBrowser(HomeScreenActivity.this,
                    GlobalStuffs.registernowURL));

        } else {
            findViewById(R.id.tvspot).setVisibility(View.GONE);
        }


//--------------------------------------------------------------------------------------------------------------------------------
    }

    /**
     * Pairs each ad with the file named after its sponsor under GlobalStuffs.imagepath. The
     * DownloadImage tasks started in the same response may still be writing these files when the
     * slides are created.
     */
    private void slider() {
        sponsor_maps = new TreeMap<>();
        for (int i = 0; i < fullads_list.size(); i++) {
            File file = new File(GlobalStuffs.imagepath, fullads_list.get(i).getSponsor_name());
            sponsor_maps.put(i, file);
        }
        // Clearing first makes a refetch replace the slides instead of adding to them.
        msponsorSlider.removeAllSliders();
        for (final Integer name : sponsor_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout
            textSliderView
                    .description(name)

                    .image(sponsor_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this)
                    .setOnSliderTouchListener(this)
                    .setOnSliderLongClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("extra", name);

            msponsorSlider.addSlider(textSliderView);

        }

        msponsorSlider.addOnPageChangeListener(this);
        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        msponsorSlider.setDuration(2000);


        // Resumes one past the saved position, wrapping around. With 4 ads and a saved 2, i = 3
        // gives slide 3; a saved 3 gives 4 % 4 = 0. With nothing saved, -1 + 1 gives 0.
        int i = pref.getInt(GlobalStuffs.Pref_fullAds_pos, -1) + 1;

        // The size check avoids a modulo by zero when no ad has a usable image.
        if (fullads_list.size() > 0)
            msponsorSlider.setCurrentPosition(i % fullads_list.size());
    }

    /**
     * Posts the token with fixed version values. A true status clears forceupdate. A false status
     * whose msg equals GlobalStuffs.Invalid_Token goes to GlobalStuffs.InvalidToken and stops
     * there. Any other false status sets forceupdate and shows a dialog that only its buttons can
     * close. Update calls GlobalStuffs.Updateapp, and only type "20" adds a Cancel button.
     */
    private void checkupdate() {
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String forceUpdate_url = GlobalStuffs.domain + "forceupdate&token=" + token + "&version_code=2.0&version_type=10";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                forceUpdate_url, null,
                response -> {
                    try {
                        Log.d("forceUpdate", "onResponse: " + response.toString());
                        Boolean status = response.getBoolean("status");
                        if (status) {
                            forceupdate = false;
                        } else {
                            final String errorMsg = response.getString("msg");
                            if (errorMsg.contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(HomeScreenActivity.this);
                                return;
                            }
                            // Set before the dialog shows, so a later onResume calls this method
                            // again even if the user cancelled.
                            forceupdate = true;
                            String type = response.getString("type");
                            String msg = response.getString("msg");
                            final AlertDialog forcealertDialog = new AlertDialog.Builder(HomeScreenActivity.this).setTitle(R.string.app_name).
                                    setMessage(msg).create();
                            forcealertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", (dialog, which) -> GlobalStuffs.Updateapp(HomeScreenActivity.this));
                            if (type.contentEquals("20")) {
                                forcealertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> forcealertDialog.dismiss());
                            }
                            // A dialog's buttons can be reached only once it is shown, so their
                            // colors are set in the show listener.
                            forcealertDialog.setOnShowListener(dialog -> {
                                forcealertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.Black));
                                forcealertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.Black));
                            });
                            forcealertDialog.setCancelable(false);
                            forcealertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
        });
        // 1000 ms initial timeout, up to 10 retries, with the default backoff multiplier applied
        // on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Asks Play Core whether an update is available and, if so, starts an immediate update flow.
     * Its result comes back to onActivityResult under MY_APP_UPDATE_REQUEST_CODE.
     */
    private void downloadAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(HomeScreenActivity.this);

// Returns an intent object that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.e("DEVLOG", "UPDATE AVAILABLE");

                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("DEVLOG", "UPDATE NOT AVAILABLE");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("VERSION Re", "" + Build.MODEL);
        Log.e("VERSION SDK", "" + Build.VERSION.SDK_INT);
        // When offline, this opens Error_activity and returns without any refresh, and isFirstLoad
        // keeps its value.
        if (!globalStuffs.isNetworkConnected(this)) {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Error_activity.class));
        } else {
            // A pending forced update blocks the sponsor overlay, the ad refresh and the demo
            // slider cycling.
            if (forceupdate) {
                checkupdate();
                return;
            }
            // The else pairs with the size check. If ads are loaded the overlay is shown;
            // otherwise they are fetched when none has been fetched yet or more than 300 s have
            // passed. Last fetch at t=1000 s: a resume at 1200 does nothing, one at 1301 fetches
            // again.
            if (!isFirstLoad)
                if (fullads_list.size() > 0)
                    ShowSponsors();
                else if (fullads_time == 0 || System.currentTimeMillis() / 1000L > fullads_time + 300)
                    getFullAds();

            // Banner ads use the same 300-second window, and each banner refresh also repeats the
            // force-update check.
            if (!isFirstLoad)
                if (banner_time == 0 || System.currentTimeMillis() / 1000L > banner_time + 300) {
                    checkupdate();
                    getBannerAds();
                }
            isFirstLoad = false;
            // Resumes cycling the bundled images; onPause and onStop stop it.
            mDemoSlider.startAutoCycle();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDemoSlider.stopAutoCycle();
        msponsorSlider.stopAutoCycle();
    }


    /**
     * The request is always made with CAMERA_PERMISSION_CODE. A grant then opens
     * GlobalStuffs.CaptureActivity from onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA);
        // And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    /**
     * First step of the chat chain. A grant under CHAT_STORAGE_PERMISSION_CODE leads to the
     * read-storage request.
     */
    private void requestStoragePermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(HomeScreenActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                CHAT_STORAGE_PERMISSION_CODE);


    }

    /**
     * Dispatches on the request code. 23 shows a toast on denial. 24 opens capture when granted.
     * 34 moves on to the read-storage request. 35 goes to chat. 105 opens chat when granted. Any
     * other code goes to the drawer fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is not granted
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }


        } else {
            if (requestCode == CAMERA_PERMISSION_CODE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GlobalStuffs.CaptureActivity(this);
                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
            } else {
                if (requestCode == CHAT_STORAGE_PERMISSION_CODE) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Asks for read access under its own code, so the next result lands in the
                        // CHAT_STORAGE_PERMISSION_CODE_READ branch.
                        ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                        ActivityCompat.requestPermissions(HomeScreenActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CHAT_STORAGE_PERMISSION_CODE_READ);
                    } else {

                        Toast.makeText(this, "Chat requires storage permission", Toast.LENGTH_LONG).show();

                    }
                } else

                if (requestCode == CHAT_STORAGE_PERMISSION_CODE_READ) {
                    // This branch does not check grantResults: it goes to chat whether read access
                    // was granted or not. A signed-in Firebase user opens chat at once; otherwise
                    // an account is created from the stored delegate ID and the stored profile
                    // picture link.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        openChat();
                    } else
                        signupchat(pref.getString(GlobalStuffs.PrefDelegateID, "") + "@chatf.com",
                                pref.getString(GlobalStuffs.PrefDelegateID, "") + "@12pwd",
                                pref.getString(GlobalStuffs.PrefDPImagelink, "http://media.example/delegate_pic/small/noimage.jpg"));

                } else {
                    if (requestCode == 105) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            openChat();
                        } else {

                            Toast.makeText(this, "Chat requires storage permission", Toast.LENGTH_LONG).show();

                        }

                    } else {
                        // The null check keeps results from reaching a drawer fragment that was
                        // never found.
                        if (mDrawerFragment != null)
                            mDrawerFragment.onRequestPermissionsResult(requestCode, permissions,
                                    grantResults);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first finishes the activity. The posted runnable
        // clears the flag after that delay.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * The reverse of HideSponsors: it shows the overlay over the home content and starts auto
     * cycling.
     */
    private void ShowSponsors() {
        rl_home.setVisibility(View.GONE);
        rl_sponsor.setVisibility(View.VISIBLE);
        msponsorSlider.startAutoCycle();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Pages are counted only while the overlay is visible. With 4 sponsors, reaching position
        // 3 (size - 1) calls AdsCount, and it does so on every arrival at that page.
        if (rl_sponsor.getVisibility() == View.VISIBLE) {
            Log.d("onPageSelected", position + "");
            pos_sponsor = position;
            if (pos_sponsor == (sponsor_maps.size() - 1)) {
                AdsCount();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Only clicks on the sponsor slider's current slide count. A click right after a long
        // press only clears the flag; any other click closes the overlay.
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!isLongclick) {

                HideSponsors();
                Log.e("slider click ", slider.getBundle().get("extra") + "");

            }    Log.e("slider click ", " isLongclick false");
            isLongclick = false;


        }

    }



    /**
     * Saves the current position so the next slider() build starts one past it. It then refreshes
     * the ads when past the first load and the 300-second window has expired.
     */
    public void HideSponsors() {
        rl_home.setVisibility(View.VISIBLE);
        rl_sponsor.setVisibility(View.GONE);
        Log.e("getCurrentPosition", "" + msponsorSlider.getCurrentPosition());

        pref.edit().putInt(GlobalStuffs.Pref_fullAds_pos, msponsorSlider.getCurrentPosition()).apply();
        msponsorSlider.stopAutoCycle();

        if (!isFirstLoad && (fullads_time == 0 || System.currentTimeMillis() / 1000L > fullads_time + 300))
            getFullAds();
    }

    @Override
    public void onSliderLongClick(BaseSliderView slider) {
        Log.e("onSliderLongClick", "true");
        // onSliderClick reads this flag and resets it.
        isLongclick = true;
    }

    /**
     * Only reacts for the sponsor slider's current slide: cycling starts when isTouchdown is true
     * and stops when it is false.
     */
    @Override
    public void onSliderTouch(BaseSliderView slider, Boolean isTouchdown) {
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!isTouchdown) {
                Log.e("onSliderTouch!", "stopAutoCycle ");


                msponsorSlider.stopAutoCycle();
            } else {

                Log.e("onSliderTouch", "startAutoCycle ");
                msponsorSlider.startAutoCycle();
            }
        }

    }

    /**
     * Posts the token as a form parameter and ignores the response body. It uses a 5000 ms timeout
     * with one retry and is queued under the tag "api".
     */
    private void AdsCount() {
        String adscount_url = GlobalStuffs.AdscountURL;
        StringRequest adsCountRequest = new StringRequest(Request.Method.POST,
                adscount_url, response -> {
        }, error -> Log.d("SendPatch", "error")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                String token = pref.getString(GlobalStuffs.PrefToken, "");
                params.put("token", token);
                return params;
            }
        };
        adsCountRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(adsCountRequest, "api");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a non-guest choosing the "chat" item starts the storage permission chain. Every
        // other item, and chat for guests, goes to GlobalStuffs.OnMenuClick with the guest flag
        // and token.
        if (menus_list.get(position).getMenusNameId().contentEquals("chat") && !guest)
            requestStoragePermission();
        else

            globalStuffs.OnMenuClick(HomeScreenActivity.this,
                    menus_list.get(position), guest, pref.getString(GlobalStuffs.PrefToken, ""));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btScan:
                // Guests get GlobalStuffs.GuestAlert instead of the camera permission request.
                if (!guest)
                    requestCameraPermission();
                else
                    globalStuffs.GuestAlert(this);
                break;
            case R.id.ivleftIcon:
                mDrawerFragment.openDrawer();
                break;
            case R.id.imageView7:
                if (!guest)
                    startActivity(new Intent(this, UserBadge.class));
                else
                    globalStuffs.GuestAlert(this);

                break;
            case R.id.btclose:
                HideSponsors();
                break;

            case R.id.btwebsite:
                // The slider position is taken modulo the list size to pick the ad: position 5
                // with 4 ads gives ad 1.
                int pos = msponsorSlider.getCurrentPosition();
                String url = fullads_list.get(pos % fullads_list.size()).getSponsor_website();
                Log.e("website", pos + " --> ><" + url);
                // The browser opens only for a real link, not for null, the text "null" or an
                // empty string. The overlay closes in every case.
                if (url != null && !url.contentEquals("null") && !url.contentEquals(""))
                    globalStuffs.OpenBrowser(this, url);

                HideSponsors();

                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        msponsorSlider.stopAutoCycle();
        mDemoSlider.stopAutoCycle();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Update-flow results are consumed here; anything other than RESULT_OK is only logged.
        if (requestCode == MY_APP_UPDATE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e("DEVLOG", "Update flow failed! Result code: " + resultCode);
            }
            return;
        }

        // Every other result goes to the drawer fragment, which may have started the activity.
        mDrawerFragment.onActivityResult(
                requestCode, resultCode, data);
    }


    /**
     * Replaces progressDialog with one that stays up through sign-in. Sign-in is attempted whether
     * account creation succeeds or fails, so an account made on an earlier run can still be used.
     */
    public void signupchat(String email, String password, String picurl) {
        mAuth = FirebaseAuth.getInstance();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registering on Chat");
        progressDialog.show();
        Log.e("devlog", "signup");
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    Log.d("functions", "createUserWithEmail:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        signin(email, password, picurl);
                        Log.e("devlog", "signup failed");
                    } else {
                        Log.e("devlog", "signup success");
                        signin(email, password, picurl);
                    }

                });
    }

    /**
     * Relies on mAuth and the progressDialog set by signupchat, its only caller here. On failure
     * it hides the dialog and asks the user to try again.
     */
    public void signin(String email, String password, String picurl) {

        progressDialog.setMessage("Signing to Chat");


        Log.e("devlog", "signin");
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    Log.d("1", "signInWithEmail:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        Log.w("1", "signInWithEmail:failed", task.getException());
                        Log.e("devlog", "signin failed");
                        progressDialog.hide();
                        Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("devlog", "signin success");

                        registerChatUser(picurl);
                    }

                });
    }

    /**
     * Needs a signed-in Firebase user, since getCurrentUser() is dereferenced; its callers reach
     * it only after a successful sign-in or with a user already present. It writes the profile and
     * then posts the uid with the token.
     */
    public void registerChatUser(String picurl) {
        Log.e("devlog", "fbuidpass");
        String firebaseUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String chaturlreg = GlobalStuffs.chatRegistrationURL + "&token=" +
                preferences.getString(GlobalStuffs.PrefToken, "")
                + "&fcm_user_id=" + firebaseUserId;
        Map<String, Object> map = new HashMap<>();
        map.put("name", preferences.getString(GlobalStuffs.PrefBadge, ""));
        map.put("email", preferences.getString(GlobalStuffs.PrefDelegateID, "") + "@chatf.com");
        map.put("profilePicLink", picurl);
        map.put("device", "android");
        map.put("os", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        // ServerValue.TIMESTAMP is replaced by the database server's clock when the write is
        // applied.
        map.put("last_login", ServerValue.TIMESTAMP);

        // The write is not awaited; the registration request is sent without waiting for it to
        // finish.
        FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUserId).child("credentials").setValue(map);
        JsonObjectRequest chatreg = new JsonObjectRequest(Request.Method.POST,
                chaturlreg, null, response -> {
            Log.e("devlog", "fbuidpass response" + response.toString());
            Log.d("cat", "urlprDet" + GlobalStuffs.chatRegistrationURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {
                boolean status = response.getBoolean("status");
                // Chat opens whatever the status; a false status also shows "Try Again".
                if (status) {
                    openChat();

                } else {
                    openChat();
                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            // On a network error only the dialog is hidden, so the user stays on the home screen.
            progressDialog.hide();
        });
        // 2000 ms initial timeout with up to 10 retries.
        int socketTimeout = 2000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        chatreg.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(chatreg);
    }

    public void openChat() {


        // progressDialog is created in onCreate, so hiding it works even when chat opens without a
        // dialog being shown.
        progressDialog.hide();
        startActivity(new Intent(this, ConversationsActivity.class));
    }

    /**
     * Fetches the full-screen sponsor list. A false status or a JSONException leaves fullads_list
     * and fullads_time as they were, so the next onResume or HideSponsors tries again.
     */
    private void getFullAds() {

        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String url_sponsor = GlobalStuffs.domain + "sponsors_ad&token=" + token;
        Log.d("sponsors_ad", "getjson: " + GlobalStuffs.domain + "sponsors_ad");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url_sponsor,
                null, response -> {
            Log.d("getFullAds", response.toString());
            try {
                Boolean status = response.getBoolean("status");
                if (status) {
                    ArrayList<SponsorModel> fads_list = new ArrayList<>();
                    SponsorModel sponsors_model;

                    JSONArray sponsorsarray = response.getJSONArray("info");

                    for (int i = 0; i < sponsorsarray.length(); i++) {
                        JSONObject sponsors = sponsorsarray.getJSONObject(i);
                        sponsors_model = new SponsorModel();
                        sponsors_model.setSponsor_name(sponsors.getString("name"));
                        // isNull is true both for a missing key and for a JSON null, and in either
                        // case "link" is used.
                        if (!sponsors.isNull("img_link"))
                            sponsors_model.setSponsor_image(sponsors.getString("img_link"));
                        else
                            sponsors_model.setSponsor_image(sponsors.getString("link"));
                        sponsors_model.setSponsor_website(sponsors.getString("web_link"));
                        // Ads with an empty or "null" image link are dropped, so indexes in
                        // fullads_list can differ from those in the server array.
                        if (!sponsors_model.getSponsor_image().contentEquals("") &&
                                !sponsors_model.getSponsor_image().contentEquals("null")) {
                            fads_list.add(sponsors_model);
                            // The sponsor name is used as the file name, which slider() looks for
                            // under the same folder.
                            new DownloadImage().execute(sponsors_model.getSponsor_name(), sponsors_model.getSponsor_image());
                        }
                    }

                    // The list is replaced only after the whole array parses, and the slider is
                    // rebuilt from it right away.
                    fullads_list = fads_list;
                    fullads_time = System.currentTimeMillis() / 1000L;
                    slider();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> error.printStackTrace());

        //set retry time
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Fetches the banner list into a map keyed by sponsor name. With duplicate names the later
     * entry wins. Entries without a usable link are left out.
     */
    private void getBannerAds() {
        String token = pref.getString(GlobalStuffs.PrefToken, "");

        String url_ads = GlobalStuffs.domain + "ads_list&token=" + token;
        Log.d("ads_list", "getjson: " + GlobalStuffs.domain + "ads_list");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url_ads,
                null, response -> {
            Log.d("getBannerAds", response.toString());
            try {
                Boolean status = response.getBoolean("status");
                if (status) {
                    Map<String, SponsorModel> bannerAds = new HashMap<>();
                    SponsorModel sponsors_model;

                    JSONArray sponsorsarray = response.getJSONArray("info");

                    for (int i = 0; i < sponsorsarray.length(); i++) {
                        JSONObject sponsors = sponsorsarray.getJSONObject(i);
                        sponsors_model = new SponsorModel();
                        sponsors_model.setSponsor_name(sponsors.getString("name"));
                        sponsors_model.setSponsor_image(sponsors.getString("link"));
                        sponsors_model.setSponsor_website(sponsors.getString("web_link"));
                        if (!sponsors_model.getSponsor_image().contentEquals("") &&
                                !sponsors_model.getSponsor_image().contentEquals("null"))
                            bannerAds.put(sponsors_model.getSponsor_name(), sponsors_model);
                    }
                    // The map and its availability flag are stored in GlobalStuffs.
                    GlobalStuffs.banner_ads = bannerAds;
                    banner_time = System.currentTimeMillis() / 1000L;

                    // An empty list marks banners unavailable rather than leaving the previous
                    // flag in place.
                    GlobalStuffs.bannerAdsAvailable = bannerAds.size() != 0;
                    setBannerAds();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> error.printStackTrace());

        //set retry time
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    private void setBannerAds() {
        // Hands the banner display to GlobalStuffs under the key "home_screen".
        GlobalStuffs.setBannerAds("home_screen", this);


    }

    /**
     * Takes url[0] as the file name and url[1] as the image link, and returns null in every case.
     * An existing file is kept. Otherwise the image is written to a ".part" file and renamed once
     * the copy finishes.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private boolean checkFilestatus(String sponsorname) {
            Log.d("filename", "checkFilestatus: " + sponsorname);
            // A file already present is reused as is, whatever link the ad now has.
            File imagefile = new File(GlobalStuffs.imagepath, sponsorname);
            if (imagefile.exists()) {
                return true;
            }
            Log.e("file Not found", " >>");
            return false;
        }

        /**
         * Compares canonical paths and adds a trailing separator to the base, so "/img" does not
         * match "/img2/a". A target "/img/../a" resolves to "/a" and fails the check.
         */
        private boolean isInsideFolder(File folder, File target) throws IOException {
            String base = new File(folder, ".").getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }


        @Override
        protected String doInBackground(String... url) {


            File file = new File(GlobalStuffs.imagepath);
            URL myfileUrl = null;
            String fileName = url[0];
            String imageUrl = url[1];

            if (checkFilestatus(fileName))
                return null;
            try {

                // Only spaces are encoded; every other character is passed to URL as given.
                myfileUrl = new URL(imageUrl.replace(" ", "%20"));
                if (!file.exists())
                    file.mkdirs();
                int count;
                // Download into a temporary .part file and rename it once complete
                File filepart = new File(file, fileName + ".part");
                File imageFile = new File(file, fileName);
                // Names that resolve outside the image folder, through ".." or separators, are
                // skipped with no download.
                if (!isInsideFolder(file, filepart) || !isInsideFolder(file, imageFile))
                    return null;
                Log.e("file", fileName + " ");
                // The connection is used only to read the content length; the bytes come from a
                // separate stream opened by openStream.
                URLConnection conexion = myfileUrl.openConnection();
                DataOutputStream fout = new DataOutputStream(new FileOutputStream(filepart));
                int lenghtOfFile = conexion.getContentLength();
                InputStream in = new BufferedInputStream(myfileUrl.openStream(), 8192);
                byte data[] = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = in.read(data)) != -1) {
                    fout.write(data, 0, count);
                }
                fout.flush();
                fout.close();
                in.close();
                // The final name appears only after the full copy, so slider() never shows a
                // partly written image. After an IOException the ".part" file may remain, and a
                // later download truncates it on open.
                filepart.renameTo(imageFile);

            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
