/*
 * Robolectric tests that drive the home screen and the screens reached from it: drawer and toolbar
 * menus, badge and scanner, settings, profile and photo, sponsor and banner ads, the update
 * prompt, guest mode and the chat hand-over. They run through an AppDriver and against the rows of
 * AppDriver.server. The static helpers seed rows for fresh delegates, count recorded scans, answer
 * dialogs and read bitmaps back. State shared across tests (the server data, the static serial,
 * GlobalStuffs URLs and prefs) is changed under the server's monitor, and most tests that change
 * shared fixtures restore them in a finally block.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.answer;
import static apps.corbelbiz.nevendo.demo.AppDriver.answerLast;
import static apps.corbelbiz.nevendo.demo.AppDriver.drawerCount;
import static apps.corbelbiz.nevendo.demo.AppDriver.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.camera.ScanCamera;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Home: the drawer and toolbar menus, settings, profile, photo, scanner, ads, update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each test gets its own driver; tests that need a second home screen build another AppDriver
     * rather than reusing this one.
     */
    final AppDriver app = new AppDriver();
    /**
     * Static and only advanced under the server lock, so ids never repeat within a run; starting
     * at 1900 keeps generated ids (D1901, D1902, …) apart from fixture delegates such as
     * D1001–D1004.
     */
    static int serial = 1900;

    /** A delegate of this test's own, so its rows and settings start empty. */
    static String newDelegate() throws Exception {
        // Locking on the server object, as the other writes here do, keeps the serial bump and the
        // row insert together.
        synchronized (AppDriver.server) {
            String id = "D" + (++serial);
            // chat and appointment start at "10" and contact_hide at "20"; the settings tests read
            // these as the initial switch states, and user_type 20 hides the Dashboard entry.
            AppDriver.server.rows("delegates").put(new JSONObject().put("delegate_id", id).put("badge", "Test " + id)
                    .put("designation", "Engineer").put("company", "Test Co").put("mobile", "80000" + id)
                    .put("email", id + "@test.example").put("password", "1111").put("photo", "")
                    .put("comany_description", "").put("chat", "10").put("appointment", "10")
                    .put("contact_hide", "20").put("user_type", 20));
            return id;
        }
    }

    /**
     * Appends a row to a named server list, for seeding counts, notes, scans and appointments
     * before a screen loads.
     */
    static void addRow(String list, JSONObject row) {
        synchronized (AppDriver.server) {
            AppDriver.server.rows(list).put(row);
        }
    }

    /**
     * Reads the session token from prefs; "" means no session, which the logout and expiry tests
     * assert.
     */
    static String token() {
        return prefs().getString(GlobalStuffs.PrefToken, "");
    }

    /** The home screen of a delegate who answers the camera prompt it shows at start (code 5). */
    HomeScreenActivity homeAnswered(String id, boolean camera) {
        // Answers the start-up camera request (request code 5) so later permission prompts can be
        // told apart from it.
        HomeScreenActivity home = app.home(id);
        answer(home, 5, new String[]{Manifest.permission.CAMERA}, camera);
        return home;
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    static void press(int button) {
        // The click is delivered through the main looper, so idling it afterwards makes the
        // button's listener run before the test goes on.
        latestAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last intent of this action the screen started for a result. */
    static Intent startedForResult(Activity activity, String action) {
        // Drains every intent started for a result and keeps the last whose action matches;
        // earlier matches are overwritten and non-matching ones leave found unchanged.
        Intent found = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            found = action.equals(i.intent.getAction()) ? i.intent : found;
        }
        return found;
    }

    /**
     * Returns null while the view holds no bitmap drawable, so polling conditions read "not ready
     * yet" instead of failing on a cast.
     */
    static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Copies the bitmap into an ARGB int array of width × height (a 60 × 30 image gives 1800 ints)
     * and hands it to ZXing's multi-format reader, so the same call decodes both QR codes and
     * barcodes; decode throws if no code is found.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A picture the gallery or the camera hands over. */
    static Uri picture() throws Exception {
        // A 60 × 30 solid-blue PNG written to a temp file; being wider than tall gives the cropper
        // something to square off.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Casts the most recent dialog; callers use it right after an action that shows an
     * AlertDialog.
     */
    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    //---------------------------Web-page menus---------------------------------------------------

    @Test
    public void drawerPagesAndDashboardOpenWithToken() throws Exception {
        // This fixture delegate is user_type 10, so the drawer shows a Dashboard entry; an
        // empty-string count means the entry is present with no number.
        HomeScreenActivity home = app.home("D1001"); // user_type 10
        app.until("the dashboard", () -> "".equals(drawerCount(home, "Dashboard")));
        app.drawerItem("Dashboard");
        ActivityWeb web = app.until(ActivityWeb.class);
        // The dashboard URL is the server base plus a page path and "?&token=" with the current
        // session token appended.
        String url = GlobalStuffs.serverURL + "session_report/?&token=" + token();
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Dashboard", ((TextView) web.findViewById(R.id.tvToolbarTitle)).getText().toString());
        web.finish();
        app.until(HomeScreenActivity.class);
        app.drawerItem("Place of Interest");
        app.until(ActivityWeb.class);
        // Pages opened from the drawer leave their URL in GlobalStuffs, so it can be checked
        // without reading the web view.
        assertEquals(GlobalStuffs.serverURL + "layout/place_interest.php?&token=" + token(), GlobalStuffs.getWebViewUrl());

        // A fresh delegate is user_type 20; once its counts arrive, a null count shows the
        // Dashboard entry is absent.
        HomeScreenActivity other = new AppDriver().home(newDelegate()); // user_type 20
        app.until("the drawer counts", () -> "0".equals(drawerCount(other, "Notifications")));
        assertNull(drawerCount(other, "Dashboard"));
        assertEquals(GS.getDrawerMenus().size(), ((RecyclerView) other.findViewById(R.id.lvdrawerList)).getAdapter().getItemCount());
    }

    //---------------------------Quiz, poll, feedback----------------------------------------------

    @Test
    public void gatedPagesOpenOnlyWhileTheServerSaysSo() throws Exception {
        // The live_status object is shared server state that decides which gated pages open.
        JSONObject live = AppDriver.server.data.getJSONObject("live_status");
        app.home("D1002");
        app.menu("quiz");
        app.until(ActivityWeb.class).finish();
        assertEquals(GlobalStuffs.serverURL + "session_quiz/?&token=" + token(), GlobalStuffs.getWebViewUrl());
        assertEquals("Quiz", GlobalStuffs.getWebViewTitle());
        app.until(HomeScreenActivity.class);
        // Poll and feedback are closed in the fixture, so each tap only toasts and the home screen
        // stays in front.
        app.menu("opinion_poll");
        app.untilToast("Opinion Poll is not Opened Now");
        app.menu("event_feedback");
        app.untilToast("Event feedback opens after the last session");
        assertTrue(app.current() instanceof HomeScreenActivity);
        // Opening feedback on the server; the finally block puts it back so other tests see it
        // closed again.
        synchronized (AppDriver.server) {
            live.put("feedback", true);
        }
        try {
            app.menu("event_feedback");
            app.until(ActivityWeb.class);
            assertEquals(GlobalStuffs.serverURL + "feedback/?&token=" + token(), GlobalStuffs.getWebViewUrl());
        } finally {
            synchronized (AppDriver.server) {
                live.put("feedback", false);
            }
        }
    }

    //---------------------------Badge-------------------------------------------------------------

    @Test
    public void badgeShowsTheIdAsQrCodeAndBarcode() throws Exception {
        app.home("D1003");
        // imageView7 opens the delegate's own badge.
        app.click(R.id.imageView7);
        UserBadge badge = app.until(UserBadge.class);
        assertEquals("D1003", app.text(R.id.tvDelegateID));
        assertEquals("Carla Jensen", app.text(R.id.tvDelegateName));
        ImageView qr = badge.findViewById(R.id.ivQRCode), bar = badge.findViewById(R.id.ivBarCode);
        // The codes are drawn after the screen appears, so the test waits until both image views
        // hold bitmaps.
        app.until("the codes", () -> bitmapOf(qr) != null && bitmapOf(bar) != null);
        // Both images must decode back to the delegate id, which shows the QR code and the barcode
        // carry the same content.
        assertEquals("D1003", decode(bitmapOf(qr)));
        assertEquals("D1003", decode(bitmapOf(bar)));
    }

    //---------------------------QR scan-----------------------------------------------------------

    @Test
    public void scannedBadgeIsRecordedCountedAndOpensTheProfile() throws Exception {
        String me = newDelegate();
        // The start-up camera request is granted; tapping Scan still asks for the camera again,
        // which the next lines check and answer.
        HomeScreenActivity home = homeAnswered(me, true);
        app.click(R.id.btScan);
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answerLast(home, true);
        app.until(ScanActivity.class);
        // Showing a delegate id to the fake camera makes the scanner open that delegate's profile
        // and record the scan.
        ScanCamera.show("D1004");
        DelegateDetailsActivity profile = app.until(DelegateDetailsActivity.class);
        assertEquals("D1004", GlobalStuffs.getDelegateID());
        // Exactly one row for this pair shows the scan was stored once.
        assertEquals(1, scans(me, "D1004"));

        profile.finish();
        app.until(HomeScreenActivity.class);
        // Back on the home screen the drawer's scanned-contacts count is reloaded and should read
        // 1.
        app.until("the scanned count", () -> "1".equals(drawerCount(home, "My Scanned Contacts")));
    }

    @Test
    public void scannedExhibitorOpensItsDetailsAndIsListedOnce() throws Exception {
        String me = newDelegate();
        HomeScreenActivity home = homeAnswered(me, true);
        // The same exhibitor code is scanned twice; each pass opens its details, waits for the
        // name, then returns home.
        for (int i = 0; i < 2; i++) {
            app.click(R.id.btScan);
            answerLast(home, true);
            app.until(ScanActivity.class);
            ScanCamera.show("E2");
            app.until(ExhibitorsDetailsActivity.class);
            app.until("the details", () -> app.text(R.id.tvExhibitorName).equals("Greenfield Ltd"));
            app.current().finish();
            app.until(HomeScreenActivity.class);
        }
        // Two scans of one exhibitor still give a count of 1 and a single list row, so repeat
        // scans are not listed twice.
        app.until("the exhibitor count", () -> "1".equals(drawerCount(home, "My Scanned Exhibitors")));
        app.drawerItem("My Scanned Exhibitors");
        RecyclerView list = app.until(ExhibitorsMyScanned.class).findViewById(R.id.listView);
        app.until("the scanned exhibitor", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Greenfield Ltd", AppDriver.text(AppDriver.row(list, 0), R.id.tvName));
    }

    /** How often the server holds that this delegate scanned that code. */
    static int scans(String me, String code) throws Exception {
        // Reads under the server lock so the count is taken against a stable list.
        synchronized (AppDriver.server) {
            JSONArray rows = AppDriver.server.rows("scans");
            int n = 0;
            for (int i = 0; i < rows.length(); i++) {
                // Adds 1 for each row whose delegate_id and scanned_id both match; rows lacking
                // either field read as "" and do not match.
                n += rows.getJSONObject(i).optString("delegate_id").equals(me)
                        && rows.getJSONObject(i).optString("scanned_id").equals(code) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void scannerRecordsNothingWithoutABadgeOrForAnotherCode() throws Exception {
        String me = newDelegate();
        // Logs in without the home screen so the scanner can be started directly, with no camera
        // prompt in the way.
        AppDriver.loginAs(me);
        ScanActivity scanner = app.start(ScanActivity.class);
        // Half a second with no code shown must neither close the scanner nor toast.
        app.run(500); // nothing in front
        assertFalse(scanner.isFinishing());
        assertNull(AppDriver.lastToast());
        ScanCamera.show("not-a-badge");
        app.untilToast("This is not a delegate badge or an exhibitor code");
        // An unrecognised code toasts but records no scan row and leaves the scanner open.
        assertEquals(0, scans(me, "not-a-badge"));
        assertFalse(scanner.isFinishing());
        // The delegate's own id is refused with its own message.
        ScanCamera.show(me);
        app.untilToast("This is your own badge");
        ScanCamera.show("D1002"); // the camera scans on after a refusal
        app.until(DelegateDetailsActivity.class);
        assertEquals(1, scans(me, "D1002"));
    }

    //---------------------------Settings----------------------------------------------------------

    @Test
    public void settingsLoadSendAndKeepEachSwitch() throws Exception {
        String me = newDelegate();
        synchronized (AppDriver.server) {
            // contact_hide is set to "10" before the screen loads, so the contact switch starts
            // checked while chat and appointment (both "10") start unchecked.
            AppDriver.server.delegate(me).put("contact_hide", "10");
        }
        app.home(me);
        app.drawerItem("Settings");
        Settings settings = app.until(Settings.class);
        Switch appo = settings.findViewById(R.id.switch1appo), chat = settings.findViewById(R.id.switch2chat),
                contact = settings.findViewById(R.id.switch3contact);
        // The switches are enabled once the settings have loaded, so this is the signal to start
        // reading them.
        app.until("the settings", chat::isEnabled);
        assertFalse(appo.isChecked());
        assertFalse(chat.isChecked());
        assertTrue(contact.isChecked());

        // Counting toasts before and after shows each server answer produces exactly one toast,
        // with no repeats.
        int toasts = ShadowToast.shownToastCount();
        chat.performClick();
        app.untilToast("Chat blocked");
        contact.performClick();
        app.untilToast("Contact details shown");
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // each answer shown once
        // After the taps the server holds chat "20" and contact_hide "20"; for chat "20" means
        // checked, for contact_hide it means unchecked, which the reopened screen checks below.
        assertEquals("20", AppDriver.server.delegate(me).getString("chat"));
        assertEquals("20", AppDriver.server.delegate(me).getString("contact_hide"));

        // a refused change flips back
        addRow("appointments", new JSONObject().put("id", me + "-1").put("from_id", "D1001").put("to_id", me).put("status", "20"));
        // With an appointment request waiting (status "20") the server refuses to change the
        // appointment setting, so the switch goes back to unchecked and the server value stays
        // "10".
        appo.performClick();
        app.untilToast("Please answer the appointment requests waiting for you first");
        assertFalse(appo.isChecked());
        assertEquals("10", AppDriver.server.delegate(me).getString("appointment"));

        settings.finish();
        app.until(HomeScreenActivity.class);
        app.drawerItem("Settings");
        // A fresh settings screen must show the values the server kept: chat checked, contact
        // unchecked.
        Settings again = app.until(Settings.class);
        app.until("the settings", () -> ((Switch) again.findViewById(R.id.switch2chat)).isEnabled());
        assertTrue(((Switch) again.findViewById(R.id.switch2chat)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch3contact)).isChecked());
    }

    /** A change the server refuses both ways is flipped back once, not sent again and again. */
    @Test
    public void refusedSwitchFlipsBackOnce() throws Exception {
        String me = newDelegate();
        AppDriver.loginAs(me);
        Settings settings = app.start(Settings.class);
        Switch chat = settings.findViewById(R.id.switch2chat);
        app.until("the settings", chat::isEnabled);
        synchronized (AppDriver.server) {
            // Removing the token makes the server reject the next change with the invalid-token
            // answer.
            AppDriver.server.tokens.remove(token());
        }
        chat.performClick();
        app.untilToast(GlobalStuffs.Invalid_Token);
        // The first window lets the flip-back settle; the second must add no toasts, showing that
        // flipping the switch back does not send another change.
        app.run(1500);
        int toasts = ShadowToast.shownToastCount();
        app.run(1500);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(chat.isChecked());
        // The server's chat value stays at the delegate's initial "10".
        assertEquals("10", AppDriver.server.delegate(me).getString("chat"));
    }

    /** A change that never reaches the server flips back and says so. */
    @Test
    public void unsentSwitchFlipsBack() throws Exception {
        AppDriver.loginAs(newDelegate());
        Settings settings = app.start(Settings.class);
        Switch chat = settings.findViewById(R.id.switch2chat);
        app.until("the settings", chat::isEnabled);
        // The three settings URLs are static and shared by every test, so they are saved here and
        // restored in finally.
        String[] urls = {GlobalStuffs.block_appointmenturl, GlobalStuffs.block_chaturl, GlobalStuffs.contact_hideurl};
        GlobalStuffs.block_appointmenturl = GlobalStuffs.block_chaturl = GlobalStuffs.contact_hideurl = "http://127.0.0.1:1/"; // nothing listens
        try {
            // Each switch in turn must raise a new toast and end in the state it had before the
            // click.
            for (int id : new int[]{R.id.switch1appo, R.id.switch2chat, R.id.switch3contact}) {
                Switch s = settings.findViewById(id);
                boolean was = s.isChecked();
                int toasts = ShadowToast.shownToastCount();
                s.performClick();
                app.until("the error", () -> ShadowToast.shownToastCount() > toasts);
                assertEquals(was, s.isChecked());
            }
        } finally {
            GlobalStuffs.block_appointmenturl = urls[0];
            GlobalStuffs.block_chaturl = urls[1];
            GlobalStuffs.contact_hideurl = urls[2];
        }
    }

    //---------------------------My profile--------------------------------------------------------

    @Test
    public void profileSavesWhatTheServerAcceptsAndShowsItAgain() throws Exception {
        String me = newDelegate();
        app.home(me);
        app.drawerItem("My Profile");
        ProfileditActivity profile = app.until(ProfileditActivity.class);
        // The profile is loaded asynchronously; the company field filling in marks the end of the
        // load.
        app.until("the profile", () -> app.text(R.id.etcompany).equals("Test Co"));
        assertEquals("Test " + me, app.text(R.id.tvname));
        assertEquals(me + "@test.example", app.text(R.id.tvemail));

        app.type(R.id.etdesignation, "Chief Architect");
        // An empty company is rejected locally with a toast and the screen stays open.
        app.type(R.id.etcompany, "");
        app.click(R.id.btupdate);
        app.untilToast("Please enter your designation and company");
        assertFalse(profile.isFinishing());

        app.type(R.id.etcompany, "Bridge Builders");
        app.type(R.id.etbio, "Builds bridges.");
        // btpwd reveals the password row (llpwd2), which must be visible before a new password can
        // be typed.
        app.click(R.id.btpwd);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llpwd2).getVisibility());
        app.type(R.id.etPassword, "9876");
        app.click(R.id.btupdate);
        // A successful update toasts, returns to the home screen and writes both the designation
        // and the password to the server.
        app.untilToast("Profile updated");
        app.until(HomeScreenActivity.class);
        JSONObject d = AppDriver.server.delegate(me);
        assertEquals("Chief Architect", d.getString("designation"));
        assertEquals("9876", d.getString("password"));

        // Reopening the profile must show the saved company, designation and bio, proving they
        // were read back from the server.
        app.drawerItem("My Profile");
        app.until(ProfileditActivity.class);
        app.until("the saved profile", () -> app.text(R.id.etcompany).equals("Bridge Builders"));
        assertEquals("Chief Architect", app.text(R.id.etdesignation));
        assertEquals("Builds bridges.", app.text(R.id.etbio));
    }

    /** The profile, asked for with an expired session, ends it and puts the spinner away. */
    @Test
    public void profileWithAnExpiredSessionEndsIt() throws Exception {
        AppDriver.loginAs(newDelegate());
        synchronized (AppDriver.server) {
            AppDriver.server.tokens.remove(token());
        }
        // The token was removed before this screen starts, so its first profile request meets an
        // expired session.
        ProfileditActivity profile = app.start(ProfileditActivity.class); // as the drawer's My Profile opens it
        app.until(LoginActivity.class);
        assertEquals("", token());
        assertTrue(profile.isFinishing());
        // The latest dialog is the loading spinner; it must be dismissed when the session ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    //---------------------------Logout and an invalid token----------------------------------------

    @Test
    public void logoutEndsTheSessionForThisAndTheNextStart() {
        app.home("D1002");
        // Kept so the server's token map can be checked after logout.
        String token = token();
        app.drawerItem("Logout");
        app.until(LoginActivity.class);
        assertEquals("", token());
        assertFalse(AppDriver.server.tokens.containsKey(token));
        AppDriver next = new AppDriver();
        // A new driver from the splash screen must land on login, showing the cleared token keeps
        // the next start logged out.
        next.start(Splash.class);
        next.until(LoginActivity.class);
    }

    /** The drawer's counts call ends an expired session, as the other calls do. */
    @Test
    public void invalidTokenOnTheDrawerCountsEndsTheSession() throws Exception {
        HomeScreenActivity home = app.home(newDelegate());
        // Waiting for the first counts makes sure the initial load finished before the token is
        // removed.
        app.until("the drawer counts", () -> "0".equals(drawerCount(home, "Notes Added")));
        app.click(R.id.imageView7);
        UserBadge badge = app.until(UserBadge.class);
        synchronized (AppDriver.server) {
            AppDriver.server.tokens.remove(token());
        }
        // Leaving the badge brings the home screen back, and the test expects its next counts
        // request to meet the removed token and end at login.
        badge.finish();
        app.until(LoginActivity.class);
        assertEquals("", token());
    }

    //---------------------------Drawer------------------------------------------------------------

    @Test
    public void drawerShowsPhotoCountsAndVersion() throws Exception {
        String me = newDelegate();
        // A 7 × 5 image is an odd size, so its dimensions identify it when read back from the
        // drawer.
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three notification rows, statuses "10", "10" and "20"; the drawer is expected to show 2
        // for them.
        for (String status : new String[]{"10", "10", "20"}) {
            addRow("notifications", new JSONObject().put("id", me + status).put("delegate_id", me).put("status", status));
        }
        addRow("notes", new JSONObject().put("delegate_id", me).put("about_id", "D1001").put("note", "Call back"));
        addRow("favourites", new JSONObject().put("delegate_id", me).put("favourite_id", "D1001"));
        addRow("scans", new JSONObject().put("delegate_id", me).put("scanned_id", "D1001"));
        addRow("scans", new JSONObject().put("delegate_id", me).put("scanned_id", "D1003"));
        addRow("exhibitor_scans", new JSONObject().put("delegate_id", me).put("exhibitor_id", "E1"));
        // A pending appointment request (status "20") addressed to this delegate gives the
        // appointments count of 1.
        addRow("appointments", new JSONObject().put("id", me + "-a").put("from_id", "D1001").put("to_id", me).put("status", "20"));
        AppDriver.loginAs(me);
        // The photo is stored in prefs as Base64 of the PNG before the home screen starts, so the
        // drawer shows it without fetching.
        prefs().edit().putString(GlobalStuffs.PrefDPImage, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        HomeScreenActivity home = app.start(HomeScreenActivity.class);

        app.until("the counts", () -> "2".equals(drawerCount(home, "Notifications")));
        assertEquals("1", drawerCount(home, "Notes Added"));
        assertEquals("1", drawerCount(home, "My Favourite Contacts"));
        assertEquals("2", drawerCount(home, "My Scanned Contacts"));
        assertEquals("1", drawerCount(home, "My Scanned Exhibitors"));
        assertEquals("1", drawerCount(home, "My Appointments"));
        // Settings carries no count, shown as "".
        assertEquals("", drawerCount(home, "Settings"));
        Bitmap shown = bitmapOf(home.findViewById(R.id.ivDP));
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
        assertEquals("Test " + me, app.text(R.id.tvName));
        assertEquals("v2.0", app.text(R.id.btversion));
    }

    //---------------------------Profile photo-----------------------------------------------------

    @Test
    public void galleryPhotoIsCroppedRotatedUploadedAndShown() throws Exception {
        String me = newDelegate();
        // Read access is granted beforehand, so choosing the gallery asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreenActivity home = app.home(me);
        app.click(R.id.ivDP);
        // In the photo dialog the negative button is Gallery and the positive one is the camera.
        assertEquals("Gallery", latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // The gallery is opened through a chooser; its result is handed back as if the user picked
        // picture().
        Intent pick = startedForResult(home, Intent.ACTION_CHOOSER);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));

        ImageCropActivity crop = app.until(ImageCropActivity.class);
        apps.corbelbiz.nevendo.demo.cropview.CropView frame = crop.findViewById(R.id.cropView);
        // The crop view must be laid out before scaling, because its centre is taken from its
        // width and height.
        app.until("the picture", () -> frame.getWidth() > 0);
        frame.onScale(2f, frame.getWidth() / 2f, frame.getHeight() / 2f); // the user zooms in: a part is cropped
        // The first tap on the toolbar action crops and turns its label to "Upload"; the second,
        // after a rotation, finishes the screen with a result.
        app.click(R.id.tvToolbarTitleEnd);
        app.until("the crop", () -> app.text(R.id.tvToolbarTitleEnd).equals("Upload"));
        app.click(R.id.fab_rotate);
        app.click(R.id.tvToolbarTitleEnd);
        assertTrue(crop.isFinishing());
        // The crop result is delivered to the home screen by hand, with the crop screen's own
        // result code and intent.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        JSONObject d = AppDriver.server.delegate(me);
        // The upload is done once the server holds a non-empty photo name for the delegate.
        app.until("the upload", () -> !d.optString("photo").isEmpty());
        Bitmap kept;
        try (java.io.InputStream in = new java.net.URL(AppDriver.server.photo(d)).openStream()) {
            kept = BitmapFactory.decodeStream(in);
        }
        // The stored photo is square and smaller than the source after the zoom, and the drawer
        // must show it at the same size.
        assertEquals(kept.getWidth(), kept.getHeight());
        assertTrue(kept.getWidth() < 100); // the picture device gives is 100 x 100
        app.until(HomeScreenActivity.class);
        Bitmap shown = bitmapOf(home.findViewById(R.id.ivDP));
        assertEquals(kept.getWidth(), shown.getWidth());
        assertEquals(kept.getHeight(), shown.getHeight());
    }

    /** The camera's permissions, asked by the drawer itself, come back to it and the capture starts. */
    @Test
    public void cameraPhotoStartsOnceTheDrawersPermissionsAreGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The start-up camera prompt is refused, so choosing the camera in the photo dialog has to
        // ask for it again.
        HomeScreenActivity home = homeAnswered(newDelegate(), false);
        app.click(R.id.ivDP);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answerLast(home, true);
        // Granting the camera leads to a storage write request; granting that starts the capture.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answerLast(home, true);
        Intent capture = startedForResult(home, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture must name an output uri, since the photo is read from there rather than from
        // the result data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // the camera app writes the photo to the given uri
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture())) {
            // Registering the picture's stream under the output uri stands in for the camera app
            // writing the file; the result intent is null as the camera hands over nothing else.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(output, in);
            shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
            ImageCropActivity crop = app.until(ImageCropActivity.class);
            // The cropper receives the output uri as a string extra named "uri".
            assertEquals(output.toString(), crop.getIntent().getStringExtra("uri"));
        }
    }

    //---------------------------Sponsor ads-------------------------------------------------------

    @Test
    public void sponsorAdsShowOnReturnCloseOpenTheSiteAndCount() throws Exception {
        // Deleting the cached ad images forces them to be downloaded again, so the waits below can
        // see the files appear.
        for (String name : new String[]{"harbour_ad.png", "greenfield_ad.png"}) {
            new File(GlobalStuffs.imagepath, name).delete();
        }
        HomeScreenActivity home = app.home("D1002");
        SliderLayout ads = home.findViewById(R.id.sliderSponor);
        View overlay = home.findViewById(R.id.rl_sponsor);
        app.until("the ads", () -> ads.getCurrentSlider() != null
                && new File(GlobalStuffs.imagepath, "harbour_ad.png").exists()
                && new File(GlobalStuffs.imagepath, "greenfield_ad.png").exists());
        // The full-screen ad overlay stays hidden on first arrival and starts at the first ad.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, ads.getCurrentPosition());

        app.click(R.id.imageView7);
        app.until(UserBadge.class).finish();
        app.until("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        // The view count is read after the overlay shows, so the next wait can expect exactly one
        // more view.
        int viewed = AppDriver.server.data.optInt("ads_views");
        app.until("the last ad", () -> ads.getCurrentPosition() == 1);
        app.until("the ads count", () -> AppDriver.server.data.optInt("ads_views") == viewed + 1);
        ads.getCurrentSlider().getView().performClick(); // a tap closes it
        assertEquals(View.GONE, overlay.getVisibility());
        // Closing the ad stores the position last shown (1) in prefs for the next start.
        assertEquals(1, prefs().getInt(GlobalStuffs.Pref_fullAds_pos, -1));

        app.click(R.id.imageView7);
        app.until(UserBadge.class).finish();
        app.until("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        // The website button opens the site of whichever ad is in front: position 1 gives one
        // site, any other position the other.
        String site = ads.getCurrentPosition() == 1 ? "http://greenfield.example" : "http://harbour.example";
        home.findViewById(R.id.btwebsite).performClick();
        assertEquals(site, shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, overlay.getVisibility());

        // the next home screen starts after the ad last seen
        prefs().edit().putInt(GlobalStuffs.Pref_fullAds_pos, 0).commit();
        HomeScreenActivity next = new AppDriver().home("D1002");
        SliderLayout nextAds = next.findViewById(R.id.sliderSponor);
        app.until("the ads", () -> nextAds.getCurrentSlider() != null);
        assertEquals(1, nextAds.getCurrentPosition());
        // The close button hides the overlay as a tap on the ad does.
        next.findViewById(R.id.btclose).performClick();
        assertEquals(View.GONE, next.findViewById(R.id.rl_sponsor).getVisibility());
    }

    //---------------------------Banner ads--------------------------------------------------------

    @Test
    public void bannerAdsShowOnTheScreensThatCallForThem() {
        HomeScreenActivity home = app.home("D1002");
        ImageView banner = home.findViewById(R.id.ivBannerAd);
        app.until("the banner", () -> banner.getVisibility() == View.VISIBLE);
        // The banner map already holds an entry for the notes screen, which is why its banner is
        // visible at once without waiting.
        assertTrue(GlobalStuffs.banner_ads.containsKey("notes"));
        banner.performClick();
        assertEquals("http://harbour.example", shadowOf(home).getNextStartedActivity().getDataString());

        SavedNotesList notes = app.start(SavedNotesList.class);
        ImageView notesBanner = notes.findViewById(R.id.ivBannerAd);
        assertEquals(View.VISIBLE, notesBanner.getVisibility());
        notesBanner.performClick();
        assertEquals("http://greenfield.example", shadowOf(notes).getNextStartedActivity().getDataString());
    }

    //---------------------------Force update------------------------------------------------------

    @Test
    public void newerVersionAsksToUpdateAndMayBePutOff() throws Exception {
        // Type "20" is the optional update: the cancel button is visible and the positive button
        // opens the store page for this app's id.
        AlertDialog dialog = updateDialog("20");
        assertEquals("A new version of the app is available",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(app.current()).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateOffersNoCancel() throws Exception {
        // Type "10" is the forced update: no cancel button and the dialog cannot be dismissed.
        AlertDialog dialog = updateDialog("10");
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** The home screen with the server at a newer version of this update type. */
    AlertDialog updateDialog(String type) throws Exception {
        // The server's version object is raised to "2.1", above the app's "v2.0", and reset to
        // "2.0"/"20" in finally so other tests see no update.
        JSONObject version = AppDriver.server.data.getJSONObject("app_version");
        synchronized (AppDriver.server) {
            version.put("version_code", "2.1").put("type", type);
        }
        try {
            app.home("D1002");
            // The returned dialog was shown before the reset, so the caller still checks the
            // dialog for the requested type.
            app.until("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            return latestAlert();
        } finally {
            synchronized (AppDriver.server) {
                version.put("version_code", "2.0").put("type", "20");
            }
        }
    }

    //---------------------------Guests------------------------------------------------------------

    @Test
    public void guestOpensSpotRegistration() {
        // A token issued for an empty id together with the guest flag makes the home screen start
        // in guest mode.
        prefs().edit().putString(GlobalStuffs.PrefToken, AppDriver.server.newToken(""))
                .putBoolean(GlobalStuffs.Prefguest, true).commit();
        HomeScreenActivity home = app.start(HomeScreenActivity.class);
        View spot = home.findViewById(R.id.tvspot);
        assertEquals(View.VISIBLE, spot.getVisibility());
        spot.performClick();
        assertEquals(GlobalStuffs.registernowURL, shadowOf(home).getNextStartedActivity().getDataString());
        app.click(R.id.btScan);
        // For a guest, Scan shows a dialog instead of opening the scanner.
        assertTrue(latestAlert().isShowing());
    }

    //---------------------------Chat hand-over----------------------------------------------------

    /** The chat user gets the photo's link, not the photo's data. */
    @Test
    public void chatGetsThePhotoLink() throws Exception {
        // The FirebaseAuth class's static "instance" field is cleared through reflection.
        java.lang.reflect.Field auth = com.google.firebase.auth.FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null); // a device that has not signed in to chat yet
        String link = AppDriver.server.photo(AppDriver.server.delegate("D1004"));
        // The prefs hold both a photo link and image data; the assertion below tells which of the
        // two reached the chat user.
        prefs().edit().putString(GlobalStuffs.PrefDPImagelink, link).putString(GlobalStuffs.PrefDPImage, "iVBORw0K").commit();
        HomeScreenActivity home = homeAnswered("D1004", false);
        app.menu("chat");
        // Two permission prompts appear when chat opens and both are granted.
        answerLast(home, true);
        answerLast(home, true);
        app.until(apps.corbelbiz.nevendo.demo.chat.ConversationsActivity.class);
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        Object[] pic = new Object[1];
        // Reads the chat user's stored profilePicLink once from Firebase; the listener fills
        // pic[0] when the value arrives.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("credentials").child("profilePicLink")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        pic[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Waits for the value, which must equal the link rather than the stored image data.
        app.until("the chat user", () -> pic[0] != null);
        assertEquals(link, pic[0]);
    }
}
