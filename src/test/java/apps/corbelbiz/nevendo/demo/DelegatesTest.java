/*
 * Robolectric tests that drive the app's delegate screens through AppDriver against its in-process
 * server, then read that server's rows ("delegates", "favourites", "notes", "notifications") to
 * check what the app sent. Most tests log in as a delegate, reach a screen by the home menu, the
 * drawer or a direct start, and poll with app.until until the screen or the server reaches the
 * expected state. Tests that change shared server data lock AppDriver.server while doing so, and
 * the paging test removes its added rows in a finally block so later tests see the seeded data.
 * Holding that lock also holds back the server's answers, which is how several tests make a slow
 * or overlapping request.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.drawerCount;
import static apps.corbelbiz.nevendo.demo.AppDriver.row;
import static apps.corbelbiz.nevendo.demo.AppDriver.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Delegates: the list, the profile, notes, favourite and scanned contacts, notifications. */
@RunWith(RobolectricTestRunner.class)
public class DelegatesTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own driver.
     */
    final AppDriver app = new AppDriver();
    /**
     * Marker that rows() records for a row with no tvName view, which the paging tests treat as
     * the list's loading row.
     */
    static final String LOADING = "(loading)";

    /** The names a delegate list shows, LOADING for its loading row. */
    static List<String> rows(RecyclerView list) {
        // Rows are read in adapter order, so the result can be compared with an expected order.
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty result, because the null check ends the loop
        // before any row is read.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.tvName);
            // For example, a first page of 50 delegates plus its loading row gives 51 entries, the
            // last being LOADING.
            names.add(name == null ? LOADING : name.getText().toString());
        }
        return names;
    }

    void untilRows(RecyclerView list, String... names) {
        // Polls until the list shows exactly these names in this order; called with no names it
        // waits for an empty list.
        app.until("rows " + Arrays.toString(names) + ", not " + rows(list), () -> rows(list).equals(Arrays.asList(names)));
    }

    /** Opens a delegate's profile the way the lists do. */
    DelegateDetailsActivity profile(String me, String id) {
        AppDriver.loginAs(me);
        // The delegate id goes into GlobalStuffs before the activity starts, as it does when a
        // list row is tapped.
        GlobalStuffs.setDelegateID(id);
        DelegateDetailsActivity profile = app.start(DelegateDetailsActivity.class);
        // Waits until the activity's own delegateID holds the requested id, so callers act on this
        // delegate's profile.
        app.until("the profile", () -> profile.delegateID.contentEquals(id));
        return profile;
    }

    //---------------------------Delegates list-------------------------------------------------

    @Test
    public void delegateListSearchesAndFilters() throws Exception {
        app.home("D1001");
        app.menu("delegates");
        DelegateListActivity screen = app.until(DelegateListActivity.class);
        assertEquals("Delegates", app.text(R.id.tvToolbarTitle));
        // The expected list is built from the server's own rows: every delegate's badge, sorted
        // without regard to case.
        List<String> all = new ArrayList<>();
        JSONArray delegates = AppDriver.server.rows("delegates");
        for (int i = 0; i < delegates.length(); i++) {
            all.add(delegates.getJSONObject(i).getString("badge"));
        }
        all.sort(String.CASE_INSENSITIVE_ORDER);
        RecyclerView list = screen.findViewById(R.id.lvList);
        // The list must show all delegates in that case-insensitive order before any search is
        // tried.
        untilRows(list, all.toArray(new String[0]));

        app.type(R.id.etKeyword, "nordic");
        app.click(R.id.btOk);
        // The keyword "nordic" must narrow the list to the single delegate Carla Jensen.
        untilRows(list, "Carla Jensen");
        // Only the field is cleared here; OK is not pressed again.
        app.type(R.id.etKeyword, "");

        Spinner type = screen.findViewById(R.id.spinner), business = screen.findViewById(R.id.spinner2);
        // The two spinners fill from the server; sp_load1 and sp_load2 stay true until their
        // options arrive.
        app.until("the filters", () -> !screen.sp_load1 && !screen.sp_load2);
        // Index 0 of each spinner is its prompt, so index 3 here is "Speaker" and, in the next
        // list, "Energy".
        assertEquals(Arrays.asList("Delegate Type", "Member", "Partner", "Speaker"), screen.delegateTypes);
        assertEquals(Arrays.asList("Business Type", "Construction", "Engineering", "Energy"), screen.businessTypes);
        type.setSelection(3, false);
        // Choosing "Speaker" leaves only Dev Sharma.
        untilRows(list, "Dev Sharma");
        business.setSelection(3, false);
        // The list already shows Dev Sharma, so without this pause the next wait would pass before
        // the "Energy" answer arrived.
        app.run(300);
        untilRows(list, "Dev Sharma");
        business.setSelection(2, false);
        // "Engineering" together with "Speaker" matches nobody, so this waits for an empty list.
        untilRows(list);
    }

    @Test
    public void delegateListLoadsPageByPage() throws Exception {
        JSONArray delegates = AppDriver.server.rows("delegates");
        // The count before the additions is kept so the finally block can cut the list back to it.
        int before = delegates.length();
        synchronized (AppDriver.server) {
            // Adds 56 delegates, "Pager 100" to "Pager 155", all from "Paging Co", under the
            // server lock so no request reads a half-filled list.
            for (int i = 0; i < 56; i++) {
                delegates.put(new JSONObject().put("delegate_id", "P" + (100 + i)).put("badge", "Pager " + (100 + i))
                        .put("company", "Paging Co").put("designation", "Tester"));
            }
        }
        try {
            app.home("D1001");
            app.menu("delegates");
            DelegateListActivity screen = app.until(DelegateListActivity.class);
            RecyclerView list = screen.findViewById(R.id.lvList);
            app.until("the list", () -> !screen.isLoading);
            app.type(R.id.etKeyword, "paging co");
            app.click(R.id.btOk);
            // The first page holds 50 delegates plus a loading row, giving 51 items.
            app.until("the first page", () -> !screen.isLoading && list.getAdapter().getItemCount() == 51);
            List<String> page = rows(list);
            assertEquals("Pager 100", page.get(0));
            assertEquals(LOADING, page.get(50));

            // Scrolling to the loading row and then past it makes the list ask for the next page.
            list.scrollToPosition(50);
            app.run(200);
            list.scrollBy(0, 200);
            // The second page adds the last 6 delegates: 50 + 6 = 56 items, with the loading row
            // gone.
            app.until("the second page", () -> list.getAdapter().getItemCount() == 56);
            page = rows(list);
            assertEquals("Pager 155", page.get(55));
            assertFalse(page.contains(LOADING));
        } finally {
            synchronized (AppDriver.server) {
                // The added rows were appended after the seeded ones, so removing index `before`
                // until the length is back drops only them.
                while (delegates.length() > before) {
                    delegates.remove(before);
                }
            }
        }
    }

    /** A search while the last one still loads shows its rows alone; leaving while the filters load leaves no dialog. */
    @Test
    public void searchWhileTheLastLoadsShowsOnlyItsRows() {
        AppDriver.loginAs("D1001");
        DelegateListActivity screen = app.start(DelegateListActivity.class);
        // Waits for the first list and both filter lists so that no earlier request is still
        // pending when the searches start.
        app.until("the list and filters", () -> !screen.isLoading && !screen.sp_load1 && !screen.sp_load2);
        app.run(300);
        // Both searches are sent while the server is blocked, so neither is answered before the
        // second is made.
        synchronized (AppDriver.server) { // the first search is not answered before the second
            app.type(R.id.etKeyword, "nordic");
            app.click(R.id.btOk);
            app.type(R.id.etKeyword, "dev");
            app.click(R.id.btOk);
        }
        RecyclerView list = screen.findViewById(R.id.lvList);
        untilRows(list, "Dev Sharma");
        app.run(300);
        // After a further pause the rows are checked again, so a late answer to "nordic" must not
        // have replaced them.
        assertEquals(Arrays.asList("Dev Sharma"), rows(list));

        synchronized (AppDriver.server) {
            // A new list screen is finished at once while its requests are held by the lock; its
            // progress dialog must not be left showing.
            app.start(DelegateListActivity.class).finish();
            app.run(100);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void delegateListWithUnknownTokenGoesToLogin() {
        AppDriver.loginAs("D1002");
        // Removing the stored token from the server's known tokens makes the next request fail as
        // an unknown token.
        AppDriver.server.tokens.remove(AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
        app.start(DelegateListActivity.class);
        app.until(LoginActivity.class);
        // Besides the move to login, the stored token must be cleared to an empty string.
        assertEquals("", AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
    }

    //---------------------------Profile--------------------------------------------------------

    @Test
    public void profileShowsDelegateAndOpensApps() {
        app.home("D1001");
        app.menu("delegates");
        DelegateListActivity screen = app.until(DelegateListActivity.class);
        RecyclerView list = screen.findViewById(R.id.lvList);
        app.until("Dev's row", () -> rows(list).contains("Dev Sharma"));
        // Dev Sharma's row is found by name, since the row order comes from the server's data.
        row(list, rows(list).indexOf("Dev Sharma")).performClick();
        DelegateDetailsActivity profile = app.until(DelegateDetailsActivity.class);
        app.until("the profile", () -> app.text(R.id.tvName).equals("Dev Sharma"));
        assertEquals("Keynote Speaker", app.text(R.id.tvDesignation));
        assertEquals("Open Data Forum", app.text(R.id.tvCompany));
        assertEquals("9000000004", app.text(R.id.tvMob));
        assertEquals("dev@opendata.example", app.text(R.id.tvEmail));
        assertEquals("opendata.example", app.text(R.id.tvWebsite));
        assertEquals("Delhi,India", app.text(R.id.tvAddress));
        // The products section opens on a tap, and its text must then be visible.
        app.click(R.id.product_click);
        assertEquals("Data portals", app.text(R.id.tvpdtdetails));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvpdtdetails).getVisibility());

        app.click(R.id.ivDP);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fullimage).getVisibility());
        // With the full image open, back only hides it; the activity must keep running.
        profile.onBackPressed();
        assertEquals(View.GONE, profile.findViewById(R.id.fullimage).getVisibility());
        assertFalse(profile.isFinishing());

        // AppDriver.tap returns the Intent a click starts; the refusal tests expect null when no
        // screen starts.
        Intent dial = tap(profile.findViewById(R.id.llphone));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000004", dial.getDataString());
        assertEquals("mailto:dev@opendata.example", tap(profile.findViewById(R.id.llemail)).getDataString());
        assertEquals("http://opendata.example", tap(profile.findViewById(R.id.llwebsite)).getDataString());
    }

    /** The profile's sessions: each opens the programme's session, handed over in GlobalStuffs. */
    @Test
    public void profileSessionOpensSchedule() {
        // Delegate D1002 views D1004, who has three sessions.
        DelegateDetailsActivity profile = profile("D1002", "D1004");
        app.click(R.id.session_click);
        android.widget.LinearLayout sessions = profile.findViewById(R.id.llsessions);
        assertEquals(View.VISIBLE, sessions.getVisibility());
        assertEquals(3, sessions.getChildCount());
        assertEquals("Panel: Energy for Farms", ((TextView) sessions.getChildAt(2).findViewById(R.id.tvMainSession)).getText().toString());
        // Tapping a session row stores the session's id, name, date and time in GlobalStuffs for
        // ProgramScheduleActivity to read.
        sessions.getChildAt(0).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProgramScheduleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", GlobalStuffs.getMainSessionID());
        assertEquals("Opening Keynote: Open Data for All", GlobalStuffs.getSessionName());
        assertEquals("2027-03-04", GlobalStuffs.getSessionDate());
        assertEquals("09:30 AM-10:30 AM", GlobalStuffs.getSessionTime());
    }

    @Test
    public void favouriteToggleChangesStarAndServer() throws Exception {
        DelegateDetailsActivity profile = profile("D1002", "D1003");
        ImageView star = profile.findViewById(R.id.ivFavorite);
        assertEquals(R.drawable.ic_star_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The click and a 2 second sleep happen while the server is blocked, so the answer comes
        // late; the toggle must still be sent only once.
        synchronized (AppDriver.server) { // a slow answer: the toggle is still sent once
            app.click(R.id.llfvorite);
            Thread.sleep(2000);
        }
        app.untilToast("Added to favourites");
        assertEquals(R.drawable.ic_star_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The server's favourites rows must now link D1002 to D1003.
        assertTrue(favourites("D1002").contains("D1003"));

        // A second tap undoes the first: the toast, the star and the server row all go back.
        app.click(R.id.llfvorite);
        app.untilToast("Removed from favourites");
        assertEquals(R.drawable.ic_star_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(favourites("D1002").contains("D1003"));
    }

    static List<String> favourites(String me) throws Exception {
        // Collects the favourite_id of every favourites row owned by this delegate, in server
        // order; duplicates are kept.
        List<String> ids = new ArrayList<>();
        JSONArray rows = AppDriver.server.rows("favourites");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("delegate_id").equals(me)) {
                ids.add(rows.getJSONObject(i).getString("favourite_id"));
            }
        }
        return ids;
    }

    /** The phone's contacts. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Records, in order, every ContentValues the app inserts; it is static so the test can
         * read the rows without the provider instance.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the count after adding, so inserts get ids 1, 2, 3 and the app
            // always gets a non-null Uri back.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void addToContactsWritesPhoneContact() {
        // Registers PhoneContacts under the contacts authority so the app's contact writes land in
        // PhoneContacts.rows.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // Both contact permissions are granted in advance, so the app must not ask for them
        // (checked below).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DelegateDetailsActivity profile = profile("D1001", "D1002");
        app.click(R.id.llcontact);
        assertEquals("Contact added to Phone succesfully", AppDriver.lastToast());
        assertNull(shadowOf(profile).getLastRequestedPermission());
        List<String> data = new ArrayList<>();
        for (ContentValues row : PhoneContacts.rows) {
            if (row.containsKey(ContactsContract.Data.MIMETYPE)) {
                // The MIME type is cut after its last slash, so "vnd.android.cursor.item/phone_v2"
                // with DATA1 "9000000002" becomes "phone_v2=9000000002".
                data.add(row.getAsString(ContactsContract.Data.MIMETYPE).replaceAll(".*/", "") + "=" + row.getAsString(ContactsContract.Data.DATA1));
            }
        }
        // containsAll ignores order and any extra rows; on failure the message lists every data
        // row written.
        assertTrue(data.toString(), data.containsAll(Arrays.asList("name=Ben Okafor", "phone_v2=9000000002",
                "email_v2=ben@greenfield.example", "organization=Greenfield Ltd")));
    }

    /** Chat and booking start their screens with the delegate, or say why not. */
    @Test
    public void chatAndAppointmentStartOrRefuse() throws Exception {
        // D1001 views D1004, who allows both chat and appointments.
        DelegateDetailsActivity profile = profile("D1001", "D1004");
        Intent chat = tap(profile.findViewById(R.id.btChat));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("single", chat.getStringExtra("chattype"));
        assertEquals("fcm-D1004", chat.getStringExtra("touserid"));
        assertEquals("Dev Sharma", chat.getStringExtra("tousername"));
        Intent book = tap(profile.findViewById(R.id.btb2b));
        assertEquals(AppointmentNewActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("add", book.getStringExtra("type"));
        assertEquals("D1004", book.getStringExtra("delegid"));
        assertEquals("Open Data Forum", book.getStringExtra("comp"));
        assertEquals("Keynote Speaker", book.getStringExtra("design"));
        // The image passed to the booking screen is the server's photo link for D1004.
        assertEquals(AppDriver.server.photo(AppDriver.server.delegate("D1004")), book.getStringExtra("img"));

        // D1003 blocks both, so each button shows a toast and starts nothing.
        profile = profile("D1001", "D1003");
        assertNull(tap(profile.findViewById(R.id.btChat)));
        assertEquals("Chat Blocked", AppDriver.lastToast());
        assertNull(tap(profile.findViewById(R.id.btb2b)));
        assertEquals("Appointments are Blocked", AppDriver.lastToast());

        // A delegate viewing their own profile is refused chat.
        profile = profile("D1001", "D1001");
        assertNull(tap(profile.findViewById(R.id.btChat)));
        assertEquals("Self Chat Not Available", AppDriver.lastToast());
    }

    //---------------------------Notes----------------------------------------------------------

    @Test
    public void noteIsSavedEditedAndDeleted() throws Exception {
        DelegateDetailsActivity profile = profile("D1002", "D1004");
        app.click(R.id.llnotes);
        app.until(DelegateNotesActivity.class);
        // Saving with an empty field is refused with a toast.
        app.click(R.id.btOk);
        assertEquals("Pls enter notes to be saved", AppDriver.lastToast());
        app.type(R.id.etNotes, "Meet at lunch");
        app.click(R.id.btOk);
        app.untilToast("Note saved");
        // After saving, the app returns to the same profile activity, not a new one.
        assertEquals(profile, app.until(DelegateDetailsActivity.class));
        assertEquals("Meet at lunch", note("D1002", "D1004"));

        app.click(R.id.llnotes);
        app.until(DelegateNotesActivity.class);
        // Waits for the saved note to load into the field before typing over it.
        app.until("the saved note", () -> app.text(R.id.etNotes).equals("Meet at lunch"));
        app.type(R.id.etNotes, "Meet at lunch on day 2");
        app.click(R.id.btOk);
        app.untilToast("Note updated");
        app.until(DelegateDetailsActivity.class);
        assertEquals("Meet at lunch on day 2", note("D1002", "D1004"));

        app.click(R.id.llnotes);
        app.until(DelegateNotesActivity.class);
        app.until("the saved note", () -> !app.text(R.id.etNotes).isEmpty());
        // A note of a single space deletes the stored note, after which note() finds no row.
        app.type(R.id.etNotes, " ");
        app.click(R.id.btOk);
        app.untilToast("Note deleted");
        app.until(DelegateDetailsActivity.class);
        assertNull(note("D1002", "D1004"));
    }

    /** A save the server refuses is not reported as saved. */
    @Test
    public void refusedNoteIsNotReportedSaved() throws Exception {
        profile("D1003", "D1002");
        app.click(R.id.llnotes);
        app.until(DelegateNotesActivity.class);
        app.type(R.id.etNotes, "Lost token");
        // The token is removed only after the notes screen has loaded, so only the save request is
        // refused.
        AppDriver.server.tokens.remove(AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
        app.click(R.id.btOk);
        app.untilToast(GlobalStuffs.Invalid_Token);
        app.run(200);
        // After the refusal the notes screen stays open and no success toast has been shown.
        assertTrue(app.current() instanceof DelegateNotesActivity);
        assertFalse(ShadowToast.showedToast("Updated successfully"));
        assertNull(note("D1003", "D1002"));
    }

    static String note(String me, String about) throws Exception {
        // Returns the first note this delegate wrote about that one, or null when there is none.
        JSONArray notes = AppDriver.server.rows("notes");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            if (n.getString("delegate_id").equals(me) && n.getString("about_id").equals(about)) {
                return n.getString("note");
            }
        }
        return null;
    }

    @Test
    public void savedNotesListsDelegatesAndOpensThem() {
        app.home("D1003");
        app.drawerItem("Notes Added");
        SavedNotesList screen = app.until(SavedNotesList.class);
        RecyclerView list = screen.findViewById(R.id.lvList);
        // D1003 has notes about these two delegates, in this order.
        untilRows(list, "Dev Sharma", "Asha Menon");
        row(list, 1).performClick();
        app.until(DelegateDetailsActivity.class);
        app.until("the profile", () -> app.text(R.id.tvName).equals("Asha Menon"));
        // Opening the second row stores Asha Menon's id, D1001, in GlobalStuffs.
        assertEquals("D1001", GlobalStuffs.getDelegateID());
    }

    /** No notes, or a token the server no longer knows: an empty list, and the dialog goes. */
    @Test
    public void savedNotesEmptyOrRefusedLeavesNoDialog() {
        AppDriver.loginAs("D1004");
        SavedNotesList screen = app.start(SavedNotesList.class);
        // The load's progress dialog must close even though D1004 has no notes.
        app.until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.emptyList(), rows(screen.findViewById(R.id.lvList)));

        // With the token unknown to the server, the dialog must still close.
        AppDriver.server.tokens.remove(AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
        app.start(SavedNotesList.class);
        app.until("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    //---------------------------Contacts and notifications-------------------------------------

    @Test
    public void favouriteAndScannedContactsList() {
        app.home("D1003");
        app.drawerItem("My Favourite Contacts");
        ContactsActivity contacts = app.until(ContactsActivity.class);
        assertEquals("My Favourite Contacts", app.text(R.id.tvToolbarTitle));
        // D1003's only favourite is Ben Okafor.
        untilRows(contacts.findViewById(R.id.lvList), "Ben Okafor");
        contacts.onBackPressed();
        app.until(HomeScreenActivity.class);

        app.drawerItem("My Scanned Contacts");
        ContactsActivity scanned = app.until(ContactsActivity.class);
        assertEquals("My Scanned Contacts", app.text(R.id.tvToolbarTitle));
        RecyclerView list = scanned.findViewById(R.id.lvList);
        // D1003's only scanned contact is Dev Sharma, whose row opens his profile.
        untilRows(list, "Dev Sharma");
        row(list, 0).performClick();
        app.until(DelegateDetailsActivity.class);
        app.until("the profile", () -> app.text(R.id.tvName).equals("Dev Sharma"));
    }

    @Test
    public void readingNotificationMarksItAndDrawerCountDrops() throws Exception {
        app.home("D1003");
        // The drawer count is filled in after the home screen loads, so this waits for a non-empty
        // value.
        app.until("the drawer counts", () -> drawerCount(app.current(), "Notifications") != null && !drawerCount(app.current(), "Notifications").isEmpty());
        int unread = Integer.parseInt(drawerCount(app.current(), "Notifications"));
        app.drawerItem("Notifications");
        NotificationActivity screen = app.until(NotificationActivity.class);
        ListView list = screen.findViewById(R.id.lvList);
        // D1003 has two notifications.
        app.until("the notifications", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Keynote moved to Hall B", ((TextView) first.findViewById(R.id.notititle)).getText().toString());
        // The time is shown as time, comma, date.
        assertEquals("08:15, 2027-03-04", ((TextView) first.findViewById(R.id.notitime)).getText().toString());
        // Row 0's view is built from row 1's view as convertView; the title colour must match a
        // freshly built row 0, so a recycled view does not keep the other row's colour.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list); // the read row's view, recycled
        assertEquals(((TextView) first.findViewById(R.id.notititle)).getCurrentTextColor(), ((TextView) reused.findViewById(R.id.notititle)).getCurrentTextColor());
        list.performItemClick(first, 0, 0);
        NotificationDetailsActivity details = app.until(NotificationDetailsActivity.class);
        assertEquals("Keynote moved to Hall B", app.text(R.id.notititle));
        assertEquals("The opening keynote is in Hall B.", app.text(R.id.noticontent));
        JSONObject read = AppDriver.server.find("notifications", "id", "2");
        // Opening notification "2" must set its server status to "20".
        app.until("marked read", () -> "20".equals(read.optString("status")));

        details.onBackPressed();
        app.until(NotificationActivity.class).onBackPressed();
        app.until(HomeScreenActivity.class);
        // Back on home, the unread count must be one lower than before.
        app.until("the lower count", () -> drawerCount(app.current(), "Notifications").equals(String.valueOf(unread - 1)));
    }

    @Test
    public void noNotificationsSaysSo() {
        app.home("D1004");
        app.drawerItem("Notifications");
        NotificationActivity screen = app.until(NotificationActivity.class);
        // D1004 has no notifications: a toast says so and the list stays empty.
        app.untilToast("No notifications");
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvList)).getAdapter().getCount());
    }
}
