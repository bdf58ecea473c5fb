/*
 * Exercises the event details, programme, session, question, rating and speaker screens opened
 * from the home menu, using the shared AppDriver and its server data. Helpers at the end do the
 * navigation: programme opens the schedule and waits for day 0's list, session opens a session's
 * details from a day tab and row, sessions waits until a day's fragment shows rows, and row builds
 * a fresh row view from an adapter position. Tests that edit server records or URLs restore them
 * in finally blocks. Blocks synchronized on AppDriver.server hold the server's lock, so its
 * replies wait while the test acts on the screen.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.fragments.ProgramDetailsListFragment;
import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Event details, the programme's days and sessions, questions, ratings and speakers, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    /**
     * JUnit makes a new instance per test method, so each test has its own driver.
     */
    final AppDriver app = new AppDriver();

    @Test
    public void eventDetailsShowEventMapImageAndDates() throws Exception {
        app.home("D1001");
        app.menu("event_details");
        EventDetailsActivity screen = app.until(EventDetailsActivity.class);
        // The event text loads from the server, so the test waits until the heading matches before
        // reading the rest.
        app.until("the event", () -> app.text(R.id.tvAboutHead).equals("Annual Assembly 2027"));
        assertEquals("Three days of talks, workshops and meetings for the members of the association.", app.text(R.id.tvAbout));
        assertEquals("Core Theme", app.text(R.id.tvCoreHead));
        assertEquals("Working together across borders", app.text(R.id.tvCoreAbout));

        // Waits until the map exists and holds exactly one marker titled with the venue; markers
        // and title are read by reflection through field.
        app.until("the venue marker", () -> screen.mMap != null && markers(screen).size() == 1
                && "Convention Centre, Hall A".equals(field(markers(screen).get(0), "title")));
        LatLng venue = (LatLng) field(markers(screen).get(0), "position");
        assertEquals(9.9312, venue.latitude, 1e-9);
        assertEquals(76.2673, venue.longitude, 1e-9);
        // The camera target must be the very LatLng object used for the marker (reference
        // equality), at zoom 12.
        Object camera = field(screen.mMap, "camera");
        assertTrue(venue == field(camera, "target"));
        assertEquals(12f, (Float) field(camera, "zoom"), 0f);

        // the image: a double tap zooms it, back closes it
        ZoomImageView image = screen.findViewById(R.id.zoomimageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Two taps 100 ms apart at the same point, each a down followed 20 ms later by an up, make
        // a double tap that scales the image to 3.
        long t = SystemClock.uptimeMillis();
        for (long down : new long[]{t, t + 100}) {
            image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(3f, image.getScaleX(), 0f);
        // Back while the image is open hides it and resets the scale to 1 without leaving the
        // screen.
        screen.onBackPressed();
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(1f, image.getScaleX(), 0f);
        assertFalse(screen.isFinishing());

        LinearLayout dates = screen.findViewById(R.id.lldates);
        // One child per event day; child 1 shows the day and month on two lines.
        assertEquals(3, dates.getChildCount());
        assertEquals("05\nMar", ((TextView) dates.getChildAt(1)).getText().toString());
        // Tapping a date opens the programme with the pager on that day's index, here 1.
        dates.getChildAt(1).performClick();
        ProgramDetailsListActivity programme = app.until(ProgramDetailsListActivity.class);
        assertEquals(1, ((ViewPager) programme.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(List.of("Panel: Energy for Farms", "Networking Dinner"), names(sessions(programme, 1)));
    }

    /** The days as tabs, a day's sessions by time, the category filter and the favourite star. */
    @Test
    public void programmeShowsDaysSessionsFilterAndFavourite() throws Exception {
        ProgramDetailsListActivity screen = programme("D1002");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tabs use the same day and month text on one line.
        assertEquals("04 Mar", tabs.getTabAt(0).getText().toString());
        ListView day1 = sessions(screen, 0);
        assertEquals(List.of("Opening Keynote: Open Data for All", "Tea Break", "Workshop: Harbour Automation"), names(day1));
        // row builds a new view each call, so each check reads a fresh binding.
        View keynote = row(day1, 0);
        assertEquals("09:30 AM to 10:30 AM", text(keynote, R.id.tvTime));
        assertEquals("Venue: Hall A", text(keynote, R.id.tvVenue));

        // The category spinner belongs to day 0's fragment; position 2 is "Workshop", and
        // selecting it refilters the list asynchronously.
        Spinner categories = fragment(screen, 0).getView().findViewById(R.id.spinner);
        assertEquals("Workshop", categories.getAdapter().getItem(2));
        categories.setSelection(2, false);
        app.until("the workshops", () -> names(sessions(screen, 0)).equals(List.of("Workshop: Harbour Automation")));

        // One star tap adds a favourites row and a second tap removes it, so the count returns to
        // this value.
        int before = AppDriver.server.rows("session_favourites").length();
        row(sessions(screen, 0), 0).findViewById(R.id.ivFavorite).performClick();
        app.until("the star", () -> star(row(sessions(screen, 0), 0)) == R.drawable.ic_star_selected);
        assertEquals(before + 1, AppDriver.server.rows("session_favourites").length());
        row(sessions(screen, 0), 0).findViewById(R.id.ivFavorite).performClick();
        app.until("the star off", () -> star(row(sessions(screen, 0), 0)) == R.drawable.ic_star_unselected);
        assertEquals(before, AppDriver.server.rows("session_favourites").length());

        // Holding the lock delays the star's reply while the category goes back to position 0 and
        // run(200) lets the screen process that; once released, all three sessions must show and
        // the favourite must still be stored.
        synchronized (AppDriver.server) { // the star's answer comes after another category has emptied the list
            row(sessions(screen, 0), 0).findViewById(R.id.ivFavorite).performClick();
            categories.setSelection(0, false);
            app.run(200);
        }
        app.until("every session", () -> names(sessions(screen, 0)).size() == 3);
        app.until("the favourite", () -> AppDriver.server.rows("session_favourites").length() == before + 1);
        // With before + 1 rows, index before is the row just added; removing it leaves the server
        // data as other tests expect.
        AppDriver.server.rows("session_favourites").remove(before);
    }

    /** A session's name, time, date and sub-sessions with their speakers; a speaker opens their profile. */
    @Test
    public void sessionDetailsShowSubSessionsAndSpeakers() {
        // Day 0, first row.
        ProgramScheduleActivity screen = session("D1001", 0, 0);
        assertEquals("Opening Keynote: Open Data for All", app.text(R.id.tvSessionName));
        assertEquals("09:30 AM to 10:30 AM", app.text(R.id.tvTime));
        assertEquals("04 Mar 2027", app.text(R.id.tvDate));
        ListView subs = screen.findViewById(R.id.lvSubSession);
        // Sub-sessions load after the screen opens, so the test waits for both.
        app.until("the sub-sessions", () -> subs.getAdapter().getCount() == 2);
        View chat = row(subs, 1);
        assertEquals("Fireside chat", text(chat, R.id.tvSubSessionName));
        LinearLayout speakers = chat.findViewById(R.id.llSpeakers);
        assertEquals(2, speakers.getChildCount());
        assertEquals("Ben Okafor", text(speakers.getChildAt(1), R.id.tvName));
        assertEquals("Greenfield Ltd", text(speakers.getChildAt(1), R.id.tvCompany));
        assertEquals("Slides will be shared after the talk.", text(row(subs, 0), R.id.tvNote));

        // Tapping the second speaker opens their details and sets the global delegate id to
        // theirs.
        speakers.getChildAt(1).performClick();
        app.until(DelegateDetailsActivity.class);
        assertEquals("D1002", GlobalStuffs.getDelegateID());
    }

    /** A sub-session with a pdf shows its link, which opens the file; one without shows none. */
    @Test
    public void subSessionPdfShowsAndOpens() {
        ProgramScheduleActivity screen = session("D1001", 0, 0);
        ListView subs = screen.findViewById(R.id.lvSubSession);
        app.until("the sub-sessions", () -> subs.getAdapter().getCount() == 2);
        View pdf = row(subs, 0).findViewById(R.id.tvPdf);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // AppDriver.tap returns the Intent the click starts; the file URL is the server base plus
        // the file path.
        Intent file = AppDriver.tap(pdf);
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(AppDriver.server.base + "files/keynote_slides.pdf", file.getDataString());
        assertEquals(View.GONE, row(subs, 1).findViewById(R.id.tvPdf).getVisibility());
    }

    /** Ask: "All" heads the speakers, a question needs a speaker and a text, and the server keeps it. */
    @Test
    public void askQuestionToSpeaker() throws Exception {
        // Same first session, opened by a different delegate.
        session("D1003", 0, 0);
        app.until("the sub-sessions", () -> ((ListView) app.current().findViewById(R.id.lvSubSession)).getAdapter().getCount() == 2);
        app.click(R.id.llAsk);
        ProgramSessionAskActivity ask = app.until(ProgramSessionAskActivity.class);
        Spinner subs = ask.findViewById(R.id.spinnerSubSession), speakers = ask.findViewById(R.id.spinnerSpeaker);
        assertEquals(List.of("Keynote address", "Fireside chat"), items(subs.getAdapter()));
        // The speaker list loads separately; "All" heads it.
        app.until("the speakers", () -> items(speakers.getAdapter()).equals(List.of("All", "Dev Sharma")));
        synchronized (AppDriver.server) { // the server's answer waits, as on a slow network
            subs.setSelection(1, false); // as a tap does: the layout tells the listener, once
            // Choosing the second sub-session first clears the speakers, and with the reply held
            // they stay empty, so OK must refuse.
            app.until("the speakers to go", () -> speakers.getCount() == 0);
            app.click(R.id.btOk); // before the chat's speakers have come
            assertEquals("Please Choose a Speaker", AppDriver.lastToast());
        }
        app.until("the chat's speakers", () -> items(speakers.getAdapter()).equals(List.of("All", "Dev Sharma", "Ben Okafor")));

        // With "All" at position 0 still selected, OK is refused too.
        app.click(R.id.btOk);
        assertEquals("Please Choose a Speaker", AppDriver.lastToast());
        // Position 2 is the third speaker, the chat's added one.
        speakers.setSelection(2, false);
        app.click(R.id.btOk);
        assertEquals("Please enter a query", AppDriver.lastToast());
        app.type(R.id.etQuery, "Which farms took part?");
        app.click(R.id.btOk);
        app.untilToast("Query posted  successfully");
        app.until(ProgramScheduleActivity.class);
        JSONArray queries = AppDriver.server.rows("session_queries");
        // The newest query is the last appended row.
        JSONObject query = queries.getJSONObject(queries.length() - 1);
        assertEquals("D1003", query.getString("delegate_id"));
        assertEquals("1012", query.getString("session_id"));
        assertEquals("D1002", query.getString("speaker_id"));
        assertEquals("Which farms took part?", query.getString("query"));
        assertEquals("10", query.getString("show_member"));
    }

    /** Rate a session open only for rating: its sub-session is offered, and the server keeps the rating. */
    @Test
    public void rateSession() throws Exception {
        // Day 2's first session, which is open only for rating.
        ProgramScheduleActivity screen = session("D1003", 2, 0);
        assertEquals("Closing Session", app.text(R.id.tvSessionName));
        app.until("the sub-sessions", () -> ((ListView) screen.findViewById(R.id.lvSubSession)).getAdapter().getCount() == 1);
        app.click(R.id.llRate);
        ProgramSessionRateActivity rate = app.until(ProgramSessionRateActivity.class);
        // The spinner offers only this session's single sub-session.
        assertEquals(List.of("Closing remarks"), items(((Spinner) rate.findViewById(R.id.spinnerSubSession)).getAdapter()));
        app.click(R.id.btOk);
        // Without a rating the form is refused.
        assertEquals("Pls rate the session", AppDriver.lastToast());
        ((RatingBar) rate.findViewById(R.id.ratingBarSession)).setRating(4);
        app.type(R.id.etNote, "Clear and short");
        String url = GlobalStuffs.session_ratingURL;
        // Restored in finally so the retry below reaches the working server.
        GlobalStuffs.session_ratingURL = "http://127.0.0.1:1/api/?type=session_rating"; // the server out of reach
        try {
            app.click(R.id.btOk);
            app.untilToast("Network Error");
        } finally {
            GlobalStuffs.session_ratingURL = url;
        }
        // The failed post must dismiss its progress dialog, and the form stays for a retry.
        assertFalse(rate.pDialog.isShowing());
        app.click(R.id.btOk);
        app.untilToast("Feedback posted successfully");
        app.until(ProgramScheduleActivity.class);
        JSONObject rating = AppDriver.server.find("session_ratings", "delegate_id", "D1003");
        assertEquals("3011", rating.getString("session_id"));
        // The rating bar's float value is sent, so 4 is stored as "4.0".
        assertEquals("4.0", rating.getString("rate"));
        assertEquals("Clear and short", rating.getString("note"));
    }

    @Test
    public void speakersListOpensProfile() {
        app.home("D1001");
        app.menu("speakers");
        SpeakersListActivity screen = app.until(SpeakersListActivity.class);
        assertEquals("Speakers", app.text(R.id.tvToolbarTitle));
        RecyclerView list = screen.findViewById(R.id.lvList);
        // The list fills asynchronously; three speakers are expected.
        app.until("the speakers", () -> list.getAdapter().getItemCount() == 3);
        List<String> names = new ArrayList<>();
        RecyclerView.ViewHolder dev = null;
        for (int i = 0; i < 3; i++) {
            // Creating and binding a holder per position reads each row without laying out the
            // RecyclerView; view type 0 is passed.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            names.add(text(row.itemView, R.id.tvName));
            // Keeps the holder for position 2 to check its designation and click it.
            dev = i == 2 ? row : dev;
        }
        assertEquals(List.of("Asha Menon", "Ben Okafor", "Dev Sharma"), names);
        assertEquals("Keynote Speaker", text(dev.itemView, R.id.tvDesignation));
        dev.itemView.performClick();
        app.until(DelegateDetailsActivity.class);
        assertEquals("D1004", GlobalStuffs.getDelegateID());
    }

    //---------------------------Rules and error paths--------------------------------------------

    /** A row the list reuses for a session without a venue shows no venue. */
    @Test
    public void reusedRowShowsNoVenueForSessionWithout() throws Exception {
        // Blanks one session's venue in the shared server data; finally puts the venue back.
        JSONObject tea = AppDriver.server.find("sessions", "id", "102");
        tea.put("venue", "");
        try {
            ListView day1 = sessions(programme("D1001"), 0);
            // Row 0's view, which shows a venue, is passed as convertView for position 1, so the
            // adapter must clear the venue text when it reuses it.
            View reused = day1.getAdapter().getView(1, row(day1, 0), day1);
            assertEquals("", text(reused, R.id.tvVenue));
        } finally {
            tea.put("venue", "Foyer");
        }
    }

    /**
     * Losing the network after the home screen is open sends event details to the error screen.
     */
    @Test
    public void eventDetailsWithoutConnectionShowsErrorScreen() {
        app.home("D1001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.menu("event_details");
        app.until(Error_activity.class);
    }

    /** An event whose venue has no position (null coordinates) shows no marker. */
    @Test
    public void eventDetailsWithoutVenuePositionShowNoMarker() throws Exception {
        JSONObject event = AppDriver.server.data.getJSONObject("event");
        Object lat = event.get("event_venue_latitude"), lng = event.get("event_venue_longitude");
        // Edited under the server's lock so no request reads the record half changed.
        synchronized (AppDriver.server) {
            event.put("event_venue_latitude", JSONObject.NULL).put("event_venue_longitude", JSONObject.NULL);
        }
        try {
            app.home("D1001");
            app.menu("event_details");
            EventDetailsActivity screen = app.until(EventDetailsActivity.class);
            // The screen stores the null coordinate as the text "null".
            app.until("the event", () -> screen.mMap != null && screen.latitude.equals("null"));
            assertTrue(markers(screen).isEmpty());
        } finally {
            synchronized (AppDriver.server) {
                event.put("event_venue_latitude", lat).put("event_venue_longitude", lng);
            }
        }
    }

    /** A token the server no longer knows ends the session, the loading dialog closed. */
    @Test
    public void eventDetailsWithExpiredTokenClosesItsDialog() {
        // loginAs fills the preferences; the token is then replaced with one the server does not
        // know.
        AppDriver.loginAs("D1001");
        AppDriver.prefs().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
        EventDetailsActivity screen = app.start(EventDetailsActivity.class);
        app.until(LoginActivity.class);
        assertFalse(screen.progressDialog.isShowing());
    }

    /**
     * The third session of day 0 has questions closed, so Ask is refused with a toast and the
     * details screen stays.
     */
    @Test
    public void questionsClosedSessionIsRefused() {
        session("D1001", 0, 2);
        app.until("the sub-sessions", () -> ((ListView) app.current().findViewById(R.id.lvSubSession)).getAdapter().getCount() == 1);
        app.click(R.id.llAsk);
        app.untilToast("Questions are closed for this session");
        assertTrue(app.current() instanceof ProgramScheduleActivity);
    }

    /** A favourite tap with a token the server no longer knows ends the session. */
    @Test
    public void favouriteWithExpiredTokenLogsOut() {
        ProgramDetailsListActivity screen = programme("D1001");
        View keynote = row(sessions(screen, 0), 0);
        sessions(screen, 1);
        sessions(screen, 2); // every day loaded before the token goes
        // Removing the token from the server's map makes the next request fail as unauthorised.
        AppDriver.server.tokens.remove(AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
        keynote.findViewById(R.id.ivFavorite).performClick();
        app.until(LoginActivity.class);
        // Logging out clears the saved token.
        assertEquals("", AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
    }

    //---------------------------Helpers-----------------------------------------------------------

    /** The programme from the home menu, with the first day's sessions loaded. */
    private ProgramDetailsListActivity programme(String delegateId) {
        // Opens home as the given delegate, then the schedule from its menu.
        app.home(delegateId);
        app.menu("program_schedule");
        ProgramDetailsListActivity screen = app.until(ProgramDetailsListActivity.class);
        sessions(screen, 0);
        return screen;
    }

    /** A session's details, opened from its row on its day's tab. */
    private ProgramScheduleActivity session(String delegateId, int day, int row) {
        ProgramDetailsListActivity screen = programme(delegateId);
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(day).select();
        row(sessions(screen, day), row).performClick();
        return app.until(ProgramScheduleActivity.class);
    }

    private static ProgramDetailsListFragment fragment(ProgramDetailsListActivity screen, int day) {
        // Fetches the day's fragment from the pager's ViewPagerAdapter by index.
        return (ProgramDetailsListFragment) ((ViewPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(day);
    }

    /** The day's session list, once it shows rows. */
    private ListView sessions(ProgramDetailsListActivity screen, int day) {
        // Waits until the fragment's view exists and its list holds at least one row.
        app.until("the sessions of day " + day, () -> fragment(screen, day).getView() != null
                && ((ListView) fragment(screen, day).getView().findViewById(R.id.lvList)).getAdapter().getCount() > 0);
        return fragment(screen, day).getView().findViewById(R.id.lvList);
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new, detached row each time.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.tvSessionName));
        }
        return names;
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared by their toString text.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static int star(View row) {
        // Robolectric's shadow gives the resource id the star's drawable was made from, so it can
        // be compared with the star drawables.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivFavorite)).getDrawable()).getCreatedFromResId();
    }

    private static List<?> markers(EventDetailsActivity screen) {
        return (List<?>) field(screen.mMap, "markers");
    }

    /** A field of the Maps stand-in, which keeps the map's state in package-private fields. */
    private static Object field(Object object, String name) {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            // Wrapping as an unchecked exception lets callers, including lambdas passed to until,
            // use this without declaring checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
