/*
 * Robolectric tests that drive the exhibitor, sponsor, support, logistics and venue screens
 * through AppDriver against its in-process server, checking the text shown and the Intents that
 * taps start. exhibitors() opens the list from the home menu and waits for all five seeded
 * exhibitors; open() goes back from a details screen if needed and taps a row by name; details()
 * does both. Server rows that a test changes (chat ids, a booth id, a scan row) are changed under
 * the AppDriver.server lock and put back in finally blocks. The static GlobalStuffs sort fields
 * are also reset, so later tests start from the same data and sort.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.row;
import static apps.corbelbiz.nevendo.demo.AppDriver.tap;
import static apps.corbelbiz.nevendo.demo.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exhibitors, their details, booth directions, scanned exhibitors, sponsors, support, logistics. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    final AppDriver app = new AppDriver();
    /**
     * Prefix of the server's file links, used for brochures, catalogues and documents, e.g. FILES
     * + "flights.pdf".
     */
    static final String FILES = AppDriver.server.base + "files/";

    //---------------------------Helpers--------------------------------------------------------

    /** A text of each of a list's first n rows. */
    static List<String> texts(RecyclerView list, int n, int id) {
        // Reads view `id` from rows 0 to n-1 in order; n must not exceed the rows the list holds.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    RecyclerView list(int id, int rows) {
        // Looks the list up in the current activity, then waits until its adapter holds exactly
        // `rows` items.
        RecyclerView list = app.current().findViewById(id);
        app.until(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The exhibitor list from the home menu, all five exhibitors loaded. */
    ExhibitorListActivity exhibitors(String delegateId) {
        app.home(delegateId);
        app.menu("exhibitors");
        ExhibitorListActivity screen = app.until(ExhibitorListActivity.class);
        // Five is the number of seeded exhibitors; the wait ends only once all of them are in
        // exhibitorList.
        app.until("the exhibitors", () -> screen.exhibitorList.size() == 5);
        return screen;
    }

    /** The details of an exhibitor, tapped in the list. */
    ExhibitorsDetailsActivity details(String delegateId, String name) {
        exhibitors(delegateId);
        return open(name);
    }

    /** Goes back to the exhibitor list, or stays on it, and taps this exhibitor. */
    ExhibitorsDetailsActivity open(String name) {
        // From a details screen, back returns to the list, so exhibitors can be opened one after
        // another.
        if (app.current() instanceof ExhibitorsDetailsActivity) {
            app.current().onBackPressed();
        }
        RecyclerView list = app.until(ExhibitorListActivity.class).findViewById(R.id.lvList);
        // Only the first five rows, the seeded exhibitors, are searched; no match throws an
        // AssertionError naming the exhibitor.
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            if (text(row, R.id.tvName).equals(name)) {
                row.performClick();
                ExhibitorsDetailsActivity details = app.until(ExhibitorsDetailsActivity.class);
                // The details load after the screen opens, so this waits until the shown name
                // matches.
                app.until(name, () -> app.text(R.id.tvExhibitorName).equals(name));
                return details;
            }
        }
        throw new AssertionError("no exhibitor " + name);
    }

    /** Sets (or with null removes) a delegate's chat id on the server; returns the one before. */
    static Object chatId(String delegateId, Object uid) throws Exception {
        // The lock keeps the server from answering with a half-changed delegate.
        synchronized (AppDriver.server) {
            JSONObject d = AppDriver.server.delegate(delegateId);
            Object before = d.opt("fcm_user_id");
            // With org.json, putting null removes the key; opt returns null for a missing key, so
            // passing the returned value back restores the delegate either way.
            d.put("fcm_user_id", uid);
            return before;
        }
    }

    static void assertIntent(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    //---------------------------Exhibitors-----------------------------------------------------

    @Test
    public void exhibitorsListPageByPage() {
        ExhibitorListActivity screen = exhibitors("D1001");
        RecyclerView list = screen.findViewById(R.id.lvList);
        // All five exhibitors fit in one page, so no loading row follows them.
        assertEquals(5, list.getAdapter().getItemCount()); // the last page has no loading row
        assertEquals(Arrays.asList("A1", "A2", "B1", "C1", "C2"), texts(list, 5, R.id.tvBoothno));

        // With pages of two, OK reloads from the first page: five exhibitors take pages 1, 2 and
        // 3.
        screen.pagesize = "2"; // five exhibitors in pages of two
        screen.findViewById(R.id.btOk).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Right after the reload only the loading row is shown, with view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(0)); // the loading row
        app.until("three pages", () -> { // the user scrolls to the end of the list
            // Each poll scrolls to the last item, so the list keeps asking for the next page until
            // all five are in.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return screen.exhibitorList.size() == 5;
        });
        assertEquals(3, screen.page_no);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Harbour Works", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void exhibitorsSearchFilterAndSort() {
        ExhibitorListActivity screen = exhibitors("D1001");
        RecyclerView list = screen.findViewById(R.id.lvList);
        app.type(R.id.etKeyword, "ferries");
        app.click(R.id.btOk);
        app.until("the search", () -> screen.exhibitorList.size() == 1);
        assertEquals("Blue Tide Shipping", text(row(list, 0), R.id.tvName));

        app.type(R.id.etKeyword, "");
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Waits for the three categories plus "All Categories" and for firstload to clear before
        // selecting.
        app.until("the categories", () -> spinner.getCount() == 4 && !screen.firstload);
        assertEquals("All Categories", spinner.getItemAtPosition(0));
        spinner.setSelection(3, false);
        // Category index 3 holds two exhibitors, in server order.
        app.until("Research and Data", () -> screen.exhibitorList.size() == 2);
        assertEquals(Arrays.asList("Open Data Forum", "Nordic Institute"), texts(list, 2, R.id.tvName));
        try {
            app.click(R.id.tvSort);
            PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sort.getContentView().findViewById(R.id.name_rb1).performClick();
            // Sorting A to Z puts "Nordic Institute" before "Open Data Forum".
            app.until("A to Z", () -> screen.exhibitorList.size() == 2 && screen.exhibitorList.get(0).getName().equals("Nordic Institute"));
            assertEquals("20", GlobalStuffs.sortorder);
        } finally {
            // Resets the static sort fields to "10" so later tests do not start with this sort.
            GlobalStuffs.sortorder = "10";
            GlobalStuffs.sorttype = "10";
        }
    }

    @Test
    public void exhibitorSearchWithoutMatchShowsNoRows() {
        ExhibitorListActivity screen = exhibitors("D1001");
        RecyclerView list = screen.findViewById(R.id.lvList);
        app.type(R.id.etKeyword, "submarines");
        app.click(R.id.btOk);
        // A search with no match shows no rows at all, not even a loading row.
        app.until("the empty result", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(screen.exhibitorList.isEmpty());
    }

    /** A search sent while the list is still loading shows only its own rows. */
    @Test
    public void exhibitorSearchDropsTheAnswerStillLoading() {
        ExhibitorListActivity screen = exhibitors("D1001");
        // OK with an empty keyword asks for all five again, and the search below is sent before
        // that answer arrives.
        screen.findViewById(R.id.btOk).performClick(); // all five again, not yet answered
        app.type(R.id.etKeyword, "ferries");
        app.click(R.id.btOk);
        app.run(500);
        // After the pause only the search's own result remains, so the earlier answer did not
        // replace it.
        assertEquals(1, screen.exhibitorList.size());
        assertEquals("Blue Tide Shipping", screen.exhibitorList.get(0).getName());
    }

    //---------------------------Exhibitor details----------------------------------------------

    @Test
    public void exhibitorDetailsAndTheirContacts() {
        details("D1002", "Harbour Works");
        assertEquals("Stall No: A1", app.text(R.id.tvBoothno));
        assertEquals("12 Quay Road, Kochi", app.text(R.id.tvExhibitorAddress));
        assertEquals("Port cranes, tugs", app.text(R.id.tvExhibitorProducts));
        assertEquals("Ravi Nair", app.text(R.id.tvExhibitorContactName));
        assertEquals("9000000101", app.text(R.id.tvExhibitorContactNo));
        // Email opens with ACTION_SENDTO, phone numbers with ACTION_DIAL, and links, the brochure
        // and the video with ACTION_VIEW.
        assertIntent(Intent.ACTION_SENDTO, "mailto:stand@harbour.example", tap(app.current().findViewById(R.id.tvExhibitorEmail)));
        assertIntent(Intent.ACTION_DIAL, "tel:0484200001", tap(app.current().findViewById(R.id.tvExhibitorNo)));
        assertIntent(Intent.ACTION_DIAL, "tel:9000000101", tap(app.current().findViewById(R.id.tvExhibitorContactNo)));
        assertIntent(Intent.ACTION_VIEW, "http://harbour.example", tap(app.current().findViewById(R.id.tvExhibitorWebAddress)));
        assertIntent(Intent.ACTION_VIEW, FILES + "harbour_brochure.pdf", tap(app.current().findViewById(R.id.btBrochure)));
        assertIntent(Intent.ACTION_VIEW, "https://video.example/harbour", tap(app.current().findViewById(R.id.ivVideo)));
    }

    @Test
    public void exhibitorProductsFilesLinksAndDelegates() {
        details("D1002", "Harbour Works");
        // Each list() call waits for its own list to fill, since the sections load separately.
        assertEquals(Arrays.asList("Harbour crane", "Tug boat"), texts(list(R.id.rvProducts, 2), 2, R.id.title));
        assertIntent(Intent.ACTION_VIEW, FILES + "harbour_catalogue.pdf", tap(row(list(R.id.rvFiles, 1), 0)));
        View link = row(list(R.id.rvLinks, 1), 0);
        assertEquals("https://harbour.example/cranes", text(link, R.id.title));
        assertIntent(Intent.ACTION_VIEW, "https://harbour.example/cranes", tap(link));
        RecyclerView delegates = list(R.id.rvDelegates, 2);
        View dev = row(delegates, 1);
        assertEquals("Dev Sharma", text(dev, R.id.title));
        assertEquals("Keynote Speaker", text(dev, R.id.subtitle));
        Intent profile = tap(dev);
        assertEquals(DelegateDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping a delegate under the exhibitor stores their id, D1004, in GlobalStuffs for the
        // profile screen.
        assertEquals("D1004", GlobalStuffs.getDelegateID());
    }

    /** The brochure and video the server has as null: the code's toasts, the icon left hidden. */
    @Test
    public void missingBrochureVideoAndBoothSayNotAvailable() {
        ExhibitorsDetailsActivity details = details("D1001", "Nordic Institute");
        // No intent is started; only the toast explains why.
        assertNull(tap(app.current().findViewById(R.id.btBrochure)));
        assertEquals("Brochure not available", AppDriver.lastToast());
        assertNull(tap(app.current().findViewById(R.id.ivVideo)));
        assertEquals("Video not available", AppDriver.lastToast());
        // Without a venue place for the booth, the directions icon stays hidden, and so does the
        // empty products list.
        assertEquals(View.GONE, details.findViewById(R.id.img_dir).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.rvProducts).getVisibility());
    }

    @Test
    public void chatAndAppointmentWithTheExhibitorsDelegate() throws Exception {
        // D1004 gets a chat id before the details load, so the chat button can appear.
        Object before = chatId("D1004", "uid-dev");
        try {
            details("D1001", "Open Data Forum");
            app.until("the chat button", () -> app.current().findViewById(R.id.btChat).getVisibility() == View.VISIBLE);
            Intent chat = tap(app.current().findViewById(R.id.btChat));
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("single", chat.getStringExtra("chattype"));
            assertEquals("D1004@chatf.com", chat.getStringExtra("touseremail"));
            assertEquals("uid-dev", chat.getStringExtra("touserid"));
            assertEquals("Dev Sharma", chat.getStringExtra("tousername"));
            Intent meeting = tap(app.current().findViewById(R.id.btb2b));
            assertEquals(AppointmentNewActivity.class.getName(), meeting.getComponent().getClassName());
            assertEquals("add", meeting.getStringExtra("type"));
            assertEquals("D1004", meeting.getStringExtra("delegid"));
            assertEquals("Dev Sharma", meeting.getStringExtra("badge"));
            assertEquals("Open Data Forum", meeting.getStringExtra("comp"));
            assertEquals(AppDriver.server.link("delegate_pic/small/D1004.jpg"), meeting.getStringExtra("img"));
        } finally {
            chatId("D1004", before);
        }
    }

    @Test
    public void chatAndAppointmentRefusals() throws Exception {
        // Carla gets a chat id so that her refusal comes from her block, and Ben loses his so that
        // his refusal comes from having none.
        Object carla = chatId("D1003", "uid-carla"), ben = chatId("D1002", null);
        try {
            // Harbour Works is D1001's own stall, so chat and B2B are both refused as self.
            details("D1001", "Harbour Works"); // the delegate's own stall
            assertNull(tap(app.current().findViewById(R.id.btChat)));
            assertEquals("Self Chat Not Available", AppDriver.lastToast());
            assertNull(tap(app.current().findViewById(R.id.btb2b)));
            assertEquals("Self B2b Not Available", AppDriver.lastToast());
            open("Nordic Institute"); // Carla blocks chat and appointments
            assertNull(tap(app.current().findViewById(R.id.btChat)));
            assertEquals("Chat Blocked", AppDriver.lastToast());
            assertNull(tap(app.current().findViewById(R.id.btb2b)));
            assertEquals("Appointments are Blocked", AppDriver.lastToast());
            open("Greenfield Ltd"); // Ben never signed in to chat
            assertNull(tap(app.current().findViewById(R.id.btChat)));
            assertEquals("Currently Not Logged in", AppDriver.lastToast());
        } finally {
            chatId("D1003", carla);
            chatId("D1002", ben);
        }
    }

    //---------------------------Booth directions-----------------------------------------------

    /** Taps the directions icon once the details show it. */
    void tapDirections() {
        // The icon shows only once the details have loaded.
        app.until("the directions icon", () -> app.current().findViewById(R.id.img_dir).getVisibility() == View.VISIBLE);
        app.click(R.id.img_dir);
    }

    /** The intent the directions icon starts once the server has sent the venue's places. */
    Intent directions() {
        // Clears the last captured outside intent so one from an earlier tap is not taken for this
        // one.
        app.outside = null;
        tapDirections();
        app.until("the directions", () -> app.outside != null && app.outside.getAction().equals(Intent.ACTION_VIEW));
        return app.outside;
    }

    @Test
    public void boothDirectionsLeadToEachExhibitorsOwnPlace() {
        details("D1001", "Greenfield Ltd");
        // Each place opens as "geo:lat,lng?q=lat,lng(name)" with spaces in the name written as
        // %20.
        assertIntent(Intent.ACTION_VIEW, "geo:9.9319,76.2684?q=9.9319,76.2684(Exhibition%20Hall%20B)", directions());
        open("Open Data Forum");
        assertIntent(Intent.ACTION_VIEW, "geo:9.9322,76.2688?q=9.9322,76.2688(Exhibition%20Hall%20C)", directions());
    }

    /** A booth that is no venue place has no directions; an expired token ends the session. */
    @Test
    public void boothDirectionsWithoutPlaceOrToken() throws Exception {
        JSONObject blueTide = AppDriver.server.find("exhibitors", "id", "E5");
        synchronized (AppDriver.server) {
            // Booth "V9" is no venue place, so tapping the icon finds no directions.
            blueTide.put("booth_id", "V9");
        }
        try {
            details("D1001", "Blue Tide Shipping");
            tapDirections();
            app.untilToast("No Directions Found");
            // A token the server does not know makes the next directions request end the session.
            AppDriver.prefs().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
            tapDirections();
            app.until(LoginActivity.class);
        } finally {
            synchronized (AppDriver.server) {
                // Puts Blue Tide's seeded booth back under the lock.
                blueTide.put("booth_id", "V2");
            }
        }
    }

    /** A menu list carrying booth_navigation opens the venue's places; a place opens in maps. */
    @Test
    public void venueNavigationOpensThePlaces() {
        HomeScreenActivity home = app.home("D1001");
        // OnMenuClick is called directly with a menu item keyed "booth_navigation", as a menu list
        // carrying it would.
        new GlobalStuffs().OnMenuClick(home, new MenusModel("booth_navigation", "Booth Navigation", 10, 20, "", ""), false, "");
        app.until(VenueNavigation.class);
        // The venue has four places; row 1 is Exhibition Hall A.
        RecyclerView places = list(R.id.recycler, 4);
        View hallA = row(places, 1);
        assertEquals("Exhibition Hall A", text(hallA, R.id.tvName));
        assertIntent(Intent.ACTION_VIEW, "geo:9.9316,76.2679?q=9.9316,76.2679(Exhibition%20Hall%20A)", tap(hallA));
    }

    //---------------------------My scanned exhibitors------------------------------------------

    @Test
    public void myScannedExhibitorsFromTheDrawer() {
        app.home("D1004");
        app.drawerItem("My Scanned Exhibitors");
        app.until(ExhibitorsMyScanned.class);
        assertEquals("My Scanned Exhibitors", app.text(R.id.tvToolbarTitle));
        // D1004 has scanned two exhibitors, shown in this order.
        RecyclerView list = list(R.id.listView, 2);
        assertEquals(Arrays.asList("Nordic Institute", "Harbour Works"), texts(list, 2, R.id.tvName));
        row(list, 1).performClick();
        app.until(ExhibitorsDetailsActivity.class);
        app.until("the details", () -> app.text(R.id.tvExhibitorName).equals("Harbour Works"));
    }

    @Test
    public void myScannedExhibitorsEmptyForDelegateWhoScannedNone() {
        app.home("D1003");
        app.drawerItem("My Scanned Exhibitors");
        ExhibitorsMyScanned screen = app.until(ExhibitorsMyScanned.class);
        // The pause lets the answer arrive before the empty list is checked.
        app.run(500);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    /** A server error on the scanned list is told to the user. */
    @Test
    public void myScannedExhibitorsServerErrorIsShown() throws Exception {
        JSONObject scan = AppDriver.server.rows("exhibitor_scans").getJSONObject(0);
        Object id;
        synchronized (AppDriver.server) {
            // Removing exhibitor_id from D1004's first scan makes the server fail on that request;
            // the finally block puts it back.
            id = scan.remove("exhibitor_id"); // the server fails on it
        }
        try {
            app.home("D1004");
            app.drawerItem("My Scanned Exhibitors");
            app.until(ExhibitorsMyScanned.class);
            // The toast shows the Volley error's string, its class name.
            app.untilToast("com.android.volley.ServerError");
        } finally {
            synchronized (AppDriver.server) {
                scan.put("exhibitor_id", id);
            }
        }
    }

    //---------------------------Sponsors and support-------------------------------------------

    @Test
    public void sponsorsByCategorySavedAndOpenTheirSite() {
        String[] images = {"harbour_sponsor.png", "greenfield_sponsor.png", "opendata_sponsor.png"};
        for (String image : images) {
            // Deletes any cached sponsor images so the wait below proves the screen saved them
            // again.
            new File(GlobalStuffs.imagepath, image).delete();
        }
        app.home("D1001");
        app.menu("sponsors");
        app.until(SponsorActivity.class);
        assertEquals("Sponsors", app.text(R.id.tvToolbarTitle));
        RecyclerView categories = list(R.id.recycler_one, 2);
        assertEquals(Arrays.asList("Platinum Sponsors", "Gold Sponsors"), texts(categories, 2, R.id.tvCategory));
        // Each category row holds its own list of sponsors; Platinum has two.
        RecyclerView platinum = row(categories, 0).findViewById(R.id.recycler_sponsor);
        assertEquals(2, platinum.getAdapter().getItemCount());
        assertIntent(Intent.ACTION_VIEW, "http://harbour.example", tap(row(platinum, 0)));
        assertIntent(Intent.ACTION_VIEW, "https://opendata.example", tap(row(platinum, 1)));
        for (String image : images) {
            // Each sponsor image must end up as a file under GlobalStuffs.imagepath.
            app.until(image, () -> new File(GlobalStuffs.imagepath, image).isFile());
        }
    }

    @Test
    public void supportContactsCallAndMail() {
        app.home("D1001");
        app.menu("support");
        app.until(SupportActivity.class);
        RecyclerView categories = list(R.id.recycler_one, 2);
        View desk = row(categories, 0);
        assertEquals("Registration Desk", text(desk, R.id.tvCategory));
        assertEquals("Medical", text(row(categories, 1), R.id.tvCategory));
        LinearLayout contacts = desk.findViewById(R.id.llContacts);
        // The desk has two contacts: one opens by email, the other by phone.
        assertEquals(2, contacts.getChildCount());
        assertEquals("Help Desk", text(contacts.getChildAt(0), R.id.tvName)); // priority 1 first
        assertIntent(Intent.ACTION_SENDTO, "mailto:help@assembly.example", tap(contacts.getChildAt(0).findViewById(R.id.btContact)));
        assertEquals("Meera Das", text(contacts.getChildAt(1), R.id.tvName));
        assertIntent(Intent.ACTION_DIAL, "tel:9000000201", tap(contacts.getChildAt(1).findViewById(R.id.btContact)));
    }

    //---------------------------Logistics------------------------------------------------------

    @Test
    public void logisticsShowPickupAndDocuments() {
        app.home("D1002");
        app.menu("logistics");
        LogisticsActivity screen = app.until(LogisticsActivity.class);
        // D1002 has one pickup row and three logistics documents.
        View pickup = row(list(R.id.recycler, 1), 0);
        // The pickup section is visible for a delegate with a pickup.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());
        assertEquals("Joseph K", text(pickup, R.id.tv_name));
        assertEquals("Kochi Airport, Gate 2", text(pickup, R.id.tvplace));
        assertEquals("KL-07-AB-1234", text(pickup, R.id.tv_vno));
        assertIntent(Intent.ACTION_DIAL, "tel:9000000301", tap(pickup.findViewById(R.id.btn_call)));
        RecyclerView documents = list(R.id.recycler_log, 3);
        View flights = row(documents, 0);
        assertEquals("Flights to Kochi", text(flights, R.id.log_name));
        // A document opens its file, FILES + "flights.pdf", in a viewer.
        assertIntent(Intent.ACTION_VIEW, FILES + "flights.pdf", tap(flights));
    }

    /** A delegate without pickup sees no pickup section; a document without a file stays inert. */
    @Test
    public void logisticsWithoutPickupOrFile() {
        app.home("D1001");
        app.menu("logistics");
        LogisticsActivity screen = app.until(LogisticsActivity.class);
        View map = row(list(R.id.recycler_log, 3), 2);
        assertEquals("Venue map (coming soon)", text(map, R.id.log_name));
        // A document with no file starts nothing when tapped.
        assertNull(tap(map));
        app.run(300);
        // After the pause, a delegate with no pickup sees the pickup section hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.main_layout).getVisibility());
    }

    /** An expired token ends the session on logistics, support and Multi Media, as on the other screens. */
    @Test
    public void expiredTokenEndsTheSession() {
        for (Class<? extends Activity> screen : Arrays.asList(LogisticsActivity.class, SupportActivity.class, VideoBytesActivity.class)) {
            // Each pass logs in again because the previous pass's refusal removed the stored
            // token.
            AppDriver.loginAs("D1001");
            // "expired" is not a token the server knows, so the screen's first request is refused.
            AppDriver.prefs().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
            app.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
            // the screen before may still send a login screen of its own: wait for this one's answer
            app.until("the session to end", () -> !AppDriver.prefs().contains(GlobalStuffs.PrefToken));
            app.until(LoginActivity.class);
        }
    }
}
