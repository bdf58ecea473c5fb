/*
 * Drives the app's login flows and home screen under Robolectric through one AppDriver per test.
 * Each test starts an activity, types into and clicks views by id, then waits with until or
 * untilToast for the next screen, toast or condition, because server replies arrive
 * asynchronously. Results are checked against saved preferences and the records and token map held
 * by AppDriver.server. Tests that change static settings, such as the spot-registration flag or
 * the login and registration URLs, restore them in finally blocks so later tests see the defaults.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Build and start: Splash, delegate, guest and spot-registration login, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit makes a new LoginTest instance for each test method, so every test gets its own
     * driver.
     */
    final AppDriver app = new AppDriver();

    /** Splash → login by mobile → OTP → home, with the chat sign-up done on the way. */
    @Test
    public void delegateLogsInFromSplash() throws Exception {
        // Splash moves on to LoginActivity by itself, so the test waits for that screen instead of
        // acting at once.
        app.start(Splash.class);
        app.until(LoginActivity.class);
        app.type(R.id.etDelegate, "9000000002");
        app.click(R.id.btOk);
        app.until(LoginActivity2.class);
        app.type(R.id.etPassword, "2345");
        app.click(R.id.btOk);
        app.until(HomeScreenActivity.class);

        // On success the delegate id and badge name are saved as preferences; the saved token must
        // map back to the same delegate id in the server's token map.
        assertEquals("D1002", prefs().getString(GlobalStuffs.PrefDelegateID, ""));
        assertEquals("Ben Okafor", prefs().getString(GlobalStuffs.PrefBadge, ""));
        assertEquals("D1002", AppDriver.server.tokens.get(prefs().getString(GlobalStuffs.PrefToken, "")));
        // The Firebase user signed in during login must be the one the server recorded as this
        // delegate's fcm_user_id.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, AppDriver.server.delegate("D1002").getString("fcm_user_id"));
        // A one-element array lets the anonymous listener hand the snapshot back, since a captured
        // local must be effectively final.
        DataSnapshot[] credentials = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("credentials")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        credentials[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The database read completes asynchronously, so the test waits until the listener has
        // filled the slot before reading name and email.
        app.until("the chat user", () -> credentials[0] != null);
        assertEquals("Ben Okafor", credentials[0].child("name").getValue());
        assertEquals("D1002@chatf.com", credentials[0].child("email").getValue());
    }

    /**
     * Walks the refusals in order: an empty field, an unknown address, then on the OTP screen an
     * empty and a wrong code; a wrong code keeps the user on LoginActivity2 with no token saved.
     */
    @Test
    public void loginRefusesEmptyUnknownAndWrongInput() {
        app.start(LoginActivity.class);
        // The empty-field check needs no server, so its toast is already there; the unknown
        // address needs a server reply, hence untilToast below.
        app.click(R.id.btOk);
        assertEquals("Please enter Registered Mobile No/ Email ID / ID", AppDriver.lastToast());
        app.type(R.id.etDelegate, "nobody@nowhere.example");
        app.click(R.id.btOk);
        app.untilToast("You are not a registered delegate");
        app.type(R.id.etDelegate, "CARLA@nordic.example");
        app.click(R.id.btOk);
        app.until(LoginActivity2.class);
        app.click(R.id.btOk);
        assertEquals("Please enter OTP", AppDriver.lastToast());
        app.type(R.id.etPassword, "9999");
        app.click(R.id.btOk);
        app.untilToast("Invalid credentials");
        assertTrue(app.current() instanceof LoginActivity2);
        // The empty default stands for no token stored.
        assertEquals("", prefs().getString(GlobalStuffs.PrefToken, ""));
    }

    /** A guest gets a guest token and the home screen, where login-only features ask to log in. */
    @Test
    public void guestLogsInWithGuestLimits() {
        app.start(LoginActivity.class);
        // tvguest is the guest entry; it skips the OTP step and opens the home screen directly.
        app.click(R.id.tvguest);
        HomeScreenActivity home = app.until(HomeScreenActivity.class);
        assertTrue(prefs().getBoolean(GlobalStuffs.Prefguest, false));
        // A guest token maps to an empty delegate id on the server.
        assertEquals("", AppDriver.server.tokens.get(prefs().getString(GlobalStuffs.PrefToken, "")));

        // imageView7 is a login-only feature, so it raises an alert instead of opening; dismissing
        // it lets the later check tell a new dialog from this one.
        app.click(R.id.imageView7);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();
        GridView grid = home.findViewById(R.id.gridHome);
        // The grid's adapter is set after loading, and app.menu needs it.
        app.until("the menu grid", () -> grid.getAdapter() != null);
        app.menu("delegates"); // login only
        // A second, different dialog showing means the delegates menu was refused as well.
        assertTrue(ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.current() instanceof HomeScreenActivity);
    }

    /** An unknown email may register on the spot, then log in with the OTP the server sent. */
    @Test
    public void spotRegistrationThenLogin() throws Exception {
        // The flag is static and shared by all tests, so it is reset in finally.
        GS.isSpotRegisterEnabled = true;
        try {
            app.start(LoginActivity.class);
            app.type(R.id.etDelegate, "new.member@coop.example");
            app.click(R.id.btOk);
            // The offer appears only after the server reports the address unknown; its positive
            // button accepts registration.
            app.until("the registration offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            app.until(LoginRegisterActivity.class);
            // The address typed on the login screen arrives prefilled.
            assertEquals("new.member@coop.example", app.text(R.id.edt_email));
            app.type(R.id.edt_name, "Nina Park");
            app.type(R.id.edt_phone, "9000000099");
            app.type(R.id.edt_company, "Coop Bank");
            app.type(R.id.edt_designation, "Analyst");
            app.type(R.id.edt_country, "Korea");
            app.click(R.id.btregister);
            app.until(LoginActivity2.class);
            // The server assigns the new delegate id, which is saved in preferences; the OTP is
            // read from the server's record because the server generates it.
            String id = prefs().getString(GlobalStuffs.PrefDelegateID, "");
            JSONObject registered = AppDriver.server.delegate(id);
            assertEquals("Coop Bank", registered.getString("company"));
            app.type(R.id.etPassword, registered.getString("password"));
            app.click(R.id.btOk);
            app.until(HomeScreenActivity.class);
            assertEquals("Nina Park", prefs().getString(GlobalStuffs.PrefBadge, ""));
        } finally {
            GS.isSpotRegisterEnabled = false;
        }
    }

    /** With the server out of reach, login and spot registration put the spinner away and say so. */
    @Test
    public void unreachableServerEndsTheWaitWithAMessage() {
        // Saved so finally can put both URLs back.
        String login = GlobalStuffs.loginURL, register = GlobalStuffs.spotRegisterURL;
        // Nothing listens at this address, so each request fails with a network error.
        String dead = "http://127.0.0.1:1/api/?type=";
        try {
            app.start(LoginActivity.class);
            app.type(R.id.etDelegate, "D1002");
            app.click(R.id.btOk);
            app.until(LoginActivity2.class);
            // The URL is swapped only after reaching LoginActivity2, so the first step still uses
            // the working server.
            GlobalStuffs.loginURL = dead + "login";
            app.type(R.id.etPassword, "2345");
            app.click(R.id.btOk);
            app.untilToast("Network Error");
            // A failed request must also dismiss the progress dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            GlobalStuffs.SpotEmail = "walk.in@coop.example"; // as the login screen's offer hands it over
            app.start(LoginRegisterActivity.class);
            for (int id : new int[]{R.id.edt_name, R.id.edt_phone, R.id.edt_company, R.id.edt_designation, R.id.edt_country}) {
                app.type(id, "Walk In");
            }
            GlobalStuffs.spotRegisterURL = dead + "spot_register";
            // Clears earlier toasts so the first "Network Error" cannot satisfy the next wait.
            ShadowToast.reset();
            app.click(R.id.btregister);
            app.untilToast("Network Error");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(app.current() instanceof LoginRegisterActivity);
        } finally {
            GlobalStuffs.loginURL = login;
            GlobalStuffs.spotRegisterURL = register;
        }
    }

    /** The home screen: the menu grid, the cycling banners and the drawer with the delegate. */
    @Test
    public void homeScreenShowsMenusBannersAndDrawer() {
        // app.home logs in as the given delegate and opens the home screen.
        HomeScreenActivity home = app.home("D1001");
        GridView grid = home.findViewById(R.id.gridHome);
        app.until("the menu grid", () -> grid.getAdapter() != null);
        // One grid cell per entry in GS.getMenus.
        assertEquals(GS.getMenus().size(), grid.getAdapter().getCount());
        assertEquals("Program Schedule", ((android.widget.TextView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.tvMenuName)).getText().toString());

        SliderLayout slider = home.findViewById(R.id.slider);
        int first = slider.getCurrentPosition();
        // Advancing the clock by 4000 ms lets the slider move on by itself, so its position must
        // change.
        app.skip(4000);
        assertNotEquals(first, slider.getCurrentPosition());

        // The left toolbar icon opens the navigation drawer.
        app.click(R.id.ivleftIcon);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        app.until("the drawer", () -> drawer.isDrawerOpen(home.findViewById(R.id.fragment_navigation_drawer)));
        assertEquals("Asha Menon", app.text(R.id.tvName));
        assertEquals("D1001", app.text(R.id.tvID));
        RecyclerView menus = home.findViewById(R.id.lvdrawerList);
        // The drawer list fills asynchronously; it must hold at least one row per
        // GS.getDrawerMenus entry.
        app.until("the drawer menus", () -> menus.getAdapter() != null && menus.getAdapter().getItemCount() >= GS.getDrawerMenus().size());
    }

    /** Without a connection the error screen shows, and goes once connected again. */
    @Test
    public void noConnectionShowsErrorScreenUntilConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later; a null active network means offline.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.start(LoginActivity.class);
        Error_activity error = app.until(Error_activity.class);
        // Retrying while still offline must leave the error screen open.
        app.click(R.id.btRetry);
        assertFalse(error.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Once the network is back, retry returns to LoginActivity.
        app.click(R.id.btRetry);
        app.until(LoginActivity.class);
    }

    /**
     * The first back press only warns with a toast; a second one finishes the home screen.
     */
    @Test
    public void backTwiceLeavesHome() {
        HomeScreenActivity home = app.home("D1001");
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", AppDriver.lastToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
