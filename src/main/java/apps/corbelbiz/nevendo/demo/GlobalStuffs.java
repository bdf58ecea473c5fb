/*
 * Gathers the app-wide constants and shared state that screens use to talk to the server and to
 * each other. Endpoint addresses are built once, when the class loads, by appending a type name to
 * domain, and the preference keys name entries in the single PrefName file. Screens pass values to
 * the next screen through the private static fields: the caller sets a value just before starting
 * the next activity, which reads it back. The instance methods use no instance state, so callers
 * create a new GlobalStuffs whenever they need one, and the static helpers act on the Activity
 * passed in.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.model.AppointModel;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Preference keys, server addresses, the values screens hand to each other and the small helpers
 * every screen calls.
 */
public class GlobalStuffs {

    //---------------------------Preferences----------------------------------------------------
    public static final String PrefName = "nevendo_pref";
    /**
     * Keys of entries in the PrefName preferences file; InvalidToken clears the whole file, so
     * every one of these is removed together when a session ends.
     */
    public static final String PrefToken = "token";
    public static final String Prefguest = "guest";
    public static final String PrefDelegateID = "delegate_id";
    public static final String PrefBadge = "badge";
    public static final String PrefDPImage = "dp_image";
    public static final String PrefDPImagelink = "dp_image_link";
    public static final String Pref_fullAds_pos = "full_ads_pos";
    public static final String PrefEventLat = "event_lat";
    public static final String PrefEventLong = "event_long";
    public static final String PrefEventName = "event_name";
    public static final String PrefEventVenue = "event_venue";
    public static final String PrefEventDesc = "event_desc";
    public static final String PrefEventCoreTheme = "event_core_theme";

    /** The server's msg when the token is unknown or expired. */
    public static final String Invalid_Token = "Invalid Token";

    //---------------------------Server---------------------------------------------------------
    /** The server address: BuildConfig.SERVERURL unless the system property app.server is set. */
    public static String serverURL = System.getProperty("app.server", BuildConfig.SERVERURL);
    /**
     * Every endpoint below is this prefix plus a type name, e.g. loginURL is serverURL followed by
     * api/?type=login; all are computed once at class load, so assigning serverURL or domain later
     * changes none of them.
     */
    public static String domain = serverURL + "api/?type=";

    /**
     * Requests that need a session add "&token=" and the stored token to these, as
     * NotificationActivity does with notificationListURL.
     */
    public static String validationURL = domain + "validation";
    public static String loginURL = domain + "login";
    public static String guestLoginURL = domain + "guest_login";
    public static String spotRegisterURL = domain + "spot_register";
    public static String chatRegistrationURL = domain + "chat_registration";
    public static String LogoutURL = "logout";
    public static String drawerURL = domain + "drawer_count";
    public static String settingsurl = domain + "settings";
    public static String contact_hideurl = domain + "contact_hide";
    public static String block_appointmenturl = domain + "block_appointment";
    public static String block_chaturl = domain + "block_chat";
    public static String profileURL = domain + "profile";
    public static String profileEditURL = domain + "profile_edit";
    public static String survey_statusURL = domain + "survey_status";
    public static String AdscountURL = domain + "ads_count";
    public static String eventDetailsURL = domain + "event_details";
    public static String programScheduleURL = domain + "program_schedule";
    public static String sessioncategoryListURL = domain + "session_category_list";
    public static String seminarFavourite = domain + "seminar_favourite";
    public static String session_scheduleURL = domain + "session_schedule";
    public static String seminar_query_statusURL = domain + "seminar_query_status";
    public static String seminar_rate_statusURL = domain + "seminar_rate_status";
    public static String session_queryURL = domain + "session_query";
    public static String session_ratingURL = domain + "session_rating";
    public static String speaker_listURL = domain + "speaker_list";
    public static String categoryListURL = domain + "category_list";
    public static String delegateListURL = domain + "delegate_list";
    public static String delegateProfileURL = domain + "delegate_profile";
    public static String add_favouriteURL = domain + "add_favourite";
    public static String delegate_noteURL = domain + "delegate_note";
    public static String delegate_note_detURL = domain + "delegate_note_det";
    public static String delegate_note_listURL = domain + "delegate_note_list";
    public static String contact_listURL = domain + "contact_list";
    public static String scanBadgeURL = domain + "scan_badge";
    public static String NotificationMarkreadURL = domain + "notification_markread";
    public static String notificationListURL = domain + "notification_list";
    public static String exhibitor_listURL = domain + "exhibitor_list";
    public static String getExhibitorcategoryListURL = domain + "exhibitor_category_list";
    public static String exhibitor_detURL = domain + "exhibitor_det";
    public static String exhibitor_scanned_list = domain + "exhibitor_scanned_list";
    public static String supportListURL = domain + "support_list";
    public static String logisticsURL = domain + "logistics";
    public static String delPickupURL = domain + "del_pickup";
    public static String venueNavigationURL = domain + "venue_navigation";
    public static String b2blist = domain + "b2b_list";
    public static String NewAppointAddURL = domain + "new_appointment";
    public static String AppointacceptURL = domain + "appointment_accept";
    public static String AppointcancelURL = domain + "appointment_cancel";
    public static String saveTodo = domain + "save_todo";
    public static String editTodo = domain + "edit_todo";
    public static String deleteTodo = domain + "delete_todo";
    public static String abstractListURL = domain + "abstract_list";
    public static String abstractDetailsURL = domain + "abstract_details";
    public static String videoBytesURL = domain + "video_bytes";
    /**
     * Ends in "&token=", so the caller appends the token directly.
     */
    public static String feedbackurl = serverURL + "feedback/?&token=";
    public static String registernowURL = serverURL + "register_now/";

    //---------------------------Values handed between screens----------------------------------
    public static MenusModel menusModel;
    public static String SpotEmail = "";
    public static String base64Image;
    /**
     * Only the path is built here, a directory named nevendo_images inside the system temporary
     * directory; nothing here creates it.
     */
    public static String imagepath = new File(System.getProperty("java.io.tmpdir"), "nevendo_images").getPath();
    /**
     * Read by setBannerAds with the key each screen passes; a key with no entry hides that
     * screen's banner.
     */
    public static Map<String, SponsorModel> banner_ads = new HashMap<>();
    /**
     * Must be true, as well as the key having an entry, for any banner to show; getAdsavailable
     * returns it.
     */
    public static boolean bannerAdsAvailable = false;
    public static int sponsors_position = 0;
    public static String sortorder = "10";
    public static String sorttype = "10";
    /** The half-hour slots of the appointment day view. */
    public static String[] appointment_time = {"07:00", "07:30", "08:00", "08:30", "09:00", "09:30",
            "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30",
            "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30",
            "20:00", "20:30", "21:00", "21:30", "22:00", "22:30", "23:00", "23:30"};

    /**
     * These carry values from one screen to the next. They are process-wide, so the last setter
     * wins, and they go back to these initial values if the process is recreated.
     */
    private static String webViewTitle = "", webViewUrl = "";
    private static String delegateID = "", exhibitorID = "", exhibitorLogo = "", exhibitorPic = "";
    private static String abstractID = "";
    private static String sessionName = "", sessionTime = "", sessionDate = "", mainSessionID = "";
    private static AppointModel appointModel;
    /**
     * Starts as an empty list, so getSubSessionList called before any setSubSessionList returns an
     * empty list rather than null.
     */
    private static ArrayList<ProgramSession> subSessionList = new ArrayList<>();
    private static ArrayList<Delegate> speakerList = new ArrayList<>();
    /**
     * Starts true, so isInternetAvailable reports the server reachable until a check has actually
     * finished.
     */
    private static boolean internetAvailable = true;

    public static String getWebViewTitle() { return webViewTitle; }
    public static void setWebViewTitle(String title) { webViewTitle = title; }
    public static String getWebViewUrl() { return webViewUrl; }
    public static void setWebViewUrl(String url) { webViewUrl = url; }
    public static String getDelegateID() { return delegateID; }
    public static void setDelegateID(String id) { delegateID = id; }
    public static String getExhibitorID() { return exhibitorID; }
    public static void setExhibitorID(String id) { exhibitorID = id; }
    public static void setExhibitorLogo(String logo) { exhibitorLogo = logo; }
    public static void setExhibitorPic(String pic) { exhibitorPic = pic; }
    public static String getabstractID() { return abstractID; }
    public static void setabstractID(String id) { abstractID = id; }
    public static String getSessionName() { return sessionName; }
    public static void setSessionName(String name) { sessionName = name; }
    public static String getSessionTime() { return sessionTime; }
    public static void setSessionTime(String time) { sessionTime = time; }
    public static String getSessionDate() { return sessionDate; }
    public static void setSessionDate(String date) { sessionDate = date; }
    public static String getMainSessionID() { return mainSessionID; }
    public static void setMainSessionID(String id) { mainSessionID = id; }
    public static AppointModel getAppointModel() { return appointModel; }
    public static void setAppointModel(AppointModel model) { appointModel = model; }
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it are seen
     * through getSubSessionList.
     */
    public static ArrayList<ProgramSession> getSubSessionList() { return subSessionList; }
    public static void setSubSessionList(ArrayList<ProgramSession> list) { subSessionList = list; }
    public static void setSpeakerList(ArrayList<Delegate> list) { speakerList = list; }
    /**
     * Returns bannerAdsAvailable boxed as a Boolean.
     */
    public static Boolean getAdsavailable() { return bannerAdsAvailable; }

    //---------------------------Menus----------------------------------------------------------

    /**
     * Opens a home or drawer menu: a login-only menu asks a guest to log in, a gated menu asks the
     * server first, a menu with a page path opens it in ActivityWeb, any other goes to its screen.
     */
    public void OnMenuClick(Activity activity, MenusModel model, boolean guest, String token) {
        // Saved before any branch runs, so menusModel holds the tapped menu whichever path is
        // taken below.
        menusModel = model;
        // The guest test comes first, so a login-only menu (login value 20) shows the alert even
        // when it also has an API status or a page path; a logged-in user, or a menu with any
        // other login value, goes on to the next tests.
        if (guest && model.getMenusLogin() == 20) {
            GuestAlert(activity);
        } else if (!model.getMenusApiStatus().contentEquals("")) {
            // A non-empty API status sends the menu and token to GSAPI.ApiStatusCheck, and nothing
            // is opened here.
            GSAPI.ApiStatusCheck(model, activity, token);
        } else if (!model.getMenusWebviewUrl().contentEquals("")) {
            setWebViewTitle(model.getMenusName());
            // The token is joined with "&", so the page path is expected to carry its own query;
            // e.g. path "p?id=5" and token "t" give serverURL followed by "p?id=5&token=t".
            setWebViewUrl(serverURL + model.getMenusWebviewUrl() + "&token=" + token);
            activity.startActivity(new Intent(activity, ActivityWeb.class));
        } else {
            // Menus with neither an API status nor a page path go to GS's OnMenuClick with the
            // same arguments.
            new GS().OnMenuClick(activity, model, guest, token);
        }
    }

    //---------------------------Session--------------------------------------------------------

    /** Ends the session on this device and returns to the login screen. */
    public static void InvalidToken(Activity activity) {
        // commit writes at once, so the token and guest flag are gone before LoginActivity starts,
        // which apply would not promise.
        activity.getSharedPreferences(PrefName, Context.MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
        // screen cannot return to a screen that used the old token.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Tells a guest that the feature needs a delegate login, and offers it. */
    public void GuestAlert(Activity activity) {
        // Login runs InvalidToken, which clears the guest session and opens the login screen;
        // Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Please login as a delegate to use this feature")
                .setPositiveButton("Login", (d, which) -> InvalidToken(activity))
                .setNegativeButton("Cancel", (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    /** Opens the QR scanner. */
    public static void CaptureActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    /** Shows the screen's banner ad, if the server sent one for this key. */
    public static void setBannerAds(String key, Activity activity) {
        // The activity's layout must contain ivBannerAd; GONE hides it without leaving empty
        // space.
        ImageView banner = activity.findViewById(R.id.ivBannerAd);
        SponsorModel ad = banner_ads.get(key);
        // Both conditions are needed: e.g. bannerAdsAvailable true but no entry under this key
        // still hides the banner.
        if (!bannerAdsAvailable || ad == null) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        Glide.with(activity).load(ad.getSponsor_image()).into(banner);
        banner.setOnClickListener(v -> new GlobalStuffs().OpenBrowser(activity, ad.getSponsor_website()));
    }

    /** Opens the app's store page. */
    public static void Updateapp(Activity activity) {
        try {
            // The market: link opens the store app; with no app to take it,
            // ActivityNotFoundException is thrown and the same page opens on the web instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
        }
    }

    //---------------------------Network--------------------------------------------------------

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not connected
        // here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Checks in the background that the server answers; returns what the last check found. */
    public boolean isInternetAvailable() {
        // The check runs on its own thread because Android does not allow network access on the
        // main thread; its result reaches internetAvailable only when the thread ends.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverURL).openConnection();
                connection.setConnectTimeout(3000);
                // Any HTTP status, even an error code, counts as reachable; only an exception,
                // such as a refused connection or the 3000 ms connect timeout, sets false.
                connection.getResponseCode();
                connection.disconnect();
                internetAvailable = true;
            } catch (Exception e) {
                internetAvailable = false;
                Log.d("cat", "server not reachable " + e);
            }
        }).start();
        // Returned at once, before this call's thread has finished, so the value is what an
        // earlier check found, or true if none has finished yet.
        return internetAvailable;
    }

    //---------------------------Other apps-----------------------------------------------------

    public void OpenBrowser(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        OpenUrl(activity, url);
    }

    public void OpenUrl(Activity activity, String url) {
        try {
            // When no app can open the link the exception is caught and only logged, so the tap
            // shows nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d("cat", "no app for " + url);
        }
    }

    public void CallPhone(Activity activity, String number) {
        // ACTION_DIAL only puts the number in the dialer for the user to call, so no call
        // permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void sendEmail(Activity activity, String email) {
        try {
            // SENDTO with a mailto: address offers only mail apps; with none installed the tap is
            // only logged.
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        } catch (ActivityNotFoundException e) {
            Log.d("cat", "no mail app for " + email);
        }
    }

    //---------------------------Dates and times------------------------------------------------

    /** "14:30" or "14:30:00" becomes "02:30 PM"; anything else is returned unchanged. */
    public String time24to12hr(String time) {
        try {
            // Parsing stops after the minutes, so trailing seconds are ignored; "hh" is the
            // 12-hour clock, so "00:15" becomes "12:15 AM" and "12:05" becomes "12:05 PM".
            Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** A programme date "2027-03-04" as a tab label "04 Mar". */
    public String dateString2Tab(String date) {
        // Input that does not parse falls back to String2Date's current date, so the tab then
        // shows today's day and month.
        return new SimpleDateFormat("dd MMM", Locale.US).format(String2Date(date));
    }

    /** A date "2027-03-04" as "04 Mar 2027". */
    public String dateFormat(String date) {
        try {
            // Locale.US keeps English month names whatever the device language is.
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public Date String2Date(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            // Any text that does not parse as yyyy-MM-dd yields the current moment instead of an
            // exception.
            return new Date();
        }
    }

    //---------------------------Lists inside scrolling screens---------------------------------

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Without an adapter the list's height is left as it is.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        // Each row view is built fresh from the adapter only to be measured, so every call costs
        // one getView per item.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the gaps between them: e.g. 3 rows of 100 px with a 2 px divider give 300 + 2
        // × 2 = 304, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Sizes slot i's list to its rows, as it sits inside the day's scroll view. */
    @SuppressWarnings("unchecked")
    public void setRecyclerViewHeightBasedOnChildren(int i, RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // AT_MOST lets each row be at most as wide as the list currently is while its height is
        // left unlimited.
        int width = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int k = 0; k < adapter.getItemCount(); k++) {
            // A new holder is created and bound for every item just to measure it; the
            // RecyclerView does not display these holders.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(k));
            adapter.onBindViewHolder(holder, k);
            holder.itemView.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += holder.itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = height;
        recyclerView.setLayoutParams(params);
        // The slot index i is used only in this log line.
        Log.d("cat", "slot " + i + " height " + height);
    }

    public static String getFileNameFromUrl(String url) {
        // The text after the last "/": "a/b/c.png" gives "c.png", and a string with no "/" comes
        // back whole, since lastIndexOf gives -1 and the substring starts at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
