/*
 * Drives the appointments calendar and the screens around it through their UI under Robolectric,
 * checking both what the screens show and the records held by AppDriver's server. The calendar
 * helpers select a tab, wait until that day's fragment has sized its slot lists, and read or tap
 * rows; the form helpers answer the delegate picker and the time and date dialogs directly instead
 * of working their screens. Several tests act as one delegate, then go home as another and check
 * that the other side sees the change. Server records are JSONObjects the tests read and sometimes
 * change while holding the server's monitor, putting the old values back in finally blocks.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apps.corbelbiz.nevendo.demo.AppDriver.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Appointments calendar, requests and their answers, to-do notes, abstracts and awards. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver; the
     * server is reached statically as AppDriver.server and is shared.
     */
    final AppDriver app = new AppDriver();

    //---------------------------Calendar helpers-----------------------------------------------

    /** The calendar's day at this tab, selected as the user does, once its slots have loaded. */
    View day(int tab) {
        AppCompatActivity screen = app.until(AppointmentActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Selecting only when another tab is shown avoids re-selecting; on a fresh calendar tab 0
        // needs no click.
        if (tabs.getSelectedTabPosition() != tab) {
            tabs.getTabAt(tab).select();
        }
        // The tag has the form android:switcher:<pager id>:<position>, so the fragment for tab 2
        // is the one at pager position 2.
        String tag = "android:switcher:" + R.id.viewpager + ":" + tab;
        app.until("day " + tab, () -> {
            Fragment day = screen.getSupportFragmentManager().findFragmentByTag(tag);
            // refreshview sizes every slot's list once the day's answer has arrived
            return day != null && day.getView() != null
                    && day.getView().findViewById(R.id.list700).getLayoutParams().height >= 0;
        });
        // The fragment is looked up again because the condition lambda can only answer true or
        // false.
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A slot's rows as "title | status" (the status when it shows). */
    List<String> slot(int tab, int list) {
        // Rows come in the order AppDriver.rows gives; the status is appended only when it is
        // visible, so an entry with a hidden status reads as its title alone, as the to-do notes
        // below do.
        List<String> rows = new ArrayList<>();
        for (View row : rows(day(tab).findViewById(list))) {
            TextView status = row.findViewById(R.id.tvStatus);
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText()
                    + (status.getVisibility() == View.VISIBLE ? " | " + status.getText() : ""));
        }
        return rows;
    }

    /** Taps a slot's time and then one of the two offers: R.id.lla appointment, R.id.llb note. */
    void addInSlot(int tab, int time, int offer) {
        day(tab).findViewById(time).performClick();
        // The latest dialog is the one the slot tap opened, offering an appointment or a note.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(offer).performClick();
        // The wait is on leaving the calendar rather than on a class, since the offer chosen
        // decides which screen opens; callers then wait for the class they expect.
        app.until("the new entry screen", () -> !(app.current() instanceof AppointmentActivity));
    }

    void openRow(int tab, int list, int index) {
        // index counts the slot's rows from the top; the caller waits for the entry screen it
        // expects.
        rows(day(tab).findViewById(list)).get(index).performClick();
        app.until("the entry", () -> !(app.current() instanceof AppointmentActivity));
    }

    //---------------------------Form helpers---------------------------------------------------

    /** Picks a delegate: the picker (DelegateListActivity) answers as DelegateAdaptor does. */
    void pickDelegate(String id) throws JSONException {
        // The form is kept so the result can be delivered to it and the wait at the end can tell
        // it is in front again.
        Activity form = app.current();
        app.click(R.id.btdelegate);
        Activity picker = app.until(DelegateListActivity.class);
        // The picker must have been opened in appointment mode; this flag is all that is checked
        // about how it was started.
        assertTrue(picker.getIntent().getBooleanExtra("Appoint", false));
        JSONObject d = AppDriver.server.delegate(id);
        // The extras carry id, badge, company, designation and photo from the server's record of
        // the delegate, so the form shows the same text a real pick gives, e.g. "Ben
        // Okafor\nDirector\nGreenfield Ltd" for D1002.
        Intent result = new Intent().putExtra("delegid", id).putExtra("badge", d.getString("badge"))
                .putExtra("comp", d.getString("company")).putExtra("design", d.getString("designation"))
                .putExtra("img", AppDriver.server.photo(d));
        picker.setResult(100, result);
        picker.finish();
        // receiveResult looks up the request code under which the form started the picker's intent
        // and calls the form's result handling with code 100 and these extras.
        shadowOf(form).receiveResult(picker.getIntent(), 100, result);
        app.until("the form", () -> app.current() == form);
    }

    void pickTime(int button, int hour, int minute) {
        app.click(button);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's time; pressing the positive button then reports it to the
        // form's listener, as a user's OK does.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void pickDate(int year, int month, int dayOfMonth) {
        app.click(R.id.btdate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so callers pass calendar months: 3 becomes 2
        // for March.
        dialog.updateDate(year, month - 1, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** AppointmentNewActivity as DelegateDetailsActivity starts it from a delegate's profile. */
    void requestFromProfile(String id) throws JSONException {
        JSONObject d = AppDriver.server.delegate(id);
        // The form is started directly with type add and the delegate's details, without going
        // through the profile screen; no date or time is passed.
        app.start(AppointmentNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppointmentNewActivity.class)
                .putExtra("type", "add").putExtra("delegid", id).putExtra("badge", d.getString("badge"))
                .putExtra("comp", d.getString("company")).putExtra("design", d.getString("designation"))
                .putExtra("img", AppDriver.server.photo(d)));
    }

    /** The server's appointments between these two on this date. */
    static List<JSONObject> appointments(String from, String to, String date) throws JSONException {
        // Every server row is scanned and all three fields must match exactly, so the date must be
        // written as the server keeps it, e.g. 2027-03-05; no match gives an empty list.
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = AppDriver.server.rows("appointments");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject a = rows.getJSONObject(i);
            if (a.getString("from_id").equals(from) && a.getString("to_id").equals(to) && a.getString("date").equals(date)) {
                found.add(a);
            }
        }
        return found;
    }

    //---------------------------Tests----------------------------------------------------------

    /** The calendar from the home menu and the drawer: a tab a day, entries in their slots. */
    @Test
    public void calendarShowsTheDaysEntriesInTheirSlots() {
        app.home("D1001");
        app.menu("appointments");
        AppointmentActivity calendar = app.until(AppointmentActivity.class);
        assertEquals("Appointments", app.text(R.id.tvToolbarTitle));
        TabLayout tabs = calendar.findViewById(R.id.tabs);
        // Tabs are labelled with day and short month; the first and third here are 04 Mar and 06
        // Mar.
        assertEquals("04 Mar", tabs.getTabAt(0).getText());
        assertEquals("06 Mar", tabs.getTabAt(2).getText());
        assertEquals(0, tabs.getSelectedTabPosition());

        // A slot with no rows compares equal to an empty list.
        assertEquals(Arrays.asList(), slot(0, R.id.list700));
        assertEquals(Arrays.asList("Collect the printed programme"), slot(0, R.id.list800));
        // 09:15 to 10:15 fills the slots from 09:00 to 10:00
        for (int list : new int[]{R.id.list900, R.id.list930, R.id.list1000}) {
            assertEquals(Arrays.asList("Dev Sharma | Awaiting your confirmation"), slot(0, list));
        }
        assertEquals(Arrays.asList(), slot(0, R.id.list1030));
        assertEquals(Arrays.asList("Ben Okafor | Confirmed"), slot(0, R.id.list1100));
        assertEquals(Arrays.asList("Ben Okafor | Confirmed"), slot(2, R.id.list2330)); // from 23:40

        // Finishing the calendar should bring back the home screen, whose drawer opens the same
        // calendar under another title.
        calendar.finish();
        app.until(HomeScreenActivity.class);
        app.drawerItem("My Appointments");
        app.until(AppointmentActivity.class);
        assertEquals("My Appointments", app.text(R.id.tvToolbarTitle));
        assertEquals(Arrays.asList("Dev Sharma | Awaiting your confirmation"), slot(0, R.id.list930));
    }

    /** A free slot → new appointment → the delegate picker → the request shows in the slot. */
    @Test
    public void newAppointmentFromSlotWithThePicker() throws Exception {
        app.home("D1001");
        app.menu("appointments");
        // Tab 1 is the second day; its 09:30 time view is tapped and the appointment offer chosen.
        addInSlot(1, R.id.tv930, R.id.lla);
        app.until(AppointmentNewActivity.class);
        // The form takes the tapped slot's day and start, and an end 15 minutes later: 09:30 gives
        // 09:45.
        assertEquals("2027-03-05", app.text(R.id.btdate));
        assertEquals("09:30", app.text(R.id.btfrom));
        assertEquals("09:45", app.text(R.id.btto));
        pickDelegate("D1002");
        assertEquals("Ben Okafor\nDirector\nGreenfield Ltd", app.text(R.id.btdelegate));
        app.type(R.id.etloc, "Stand 14");
        app.type(R.id.etremarks, "Pumps for the quay");
        app.click(R.id.btreq);
        app.untilToast("Appointment requested");

        app.until(AppointmentActivity.class);
        assertEquals(Arrays.asList("Ben Okafor | Awaiting the delegate's confirmation"), slot(1, R.id.list930));
        // The request is read back from the server with status 20, the value this calendar shows
        // as awaiting the delegate's confirmation.
        JSONObject held = appointments("D1001", "D1002", "2027-03-05").get(0);
        assertEquals("09:30-09:45 Stand 14 Pumps for the quay 20", held.getString("from") + "-" + held.getString("to") + " "
                + held.getString("location") + " " + held.getString("remarks") + " " + held.getString("status"));
    }

    /** From a delegate's profile: date and times picked, the other confirms, then the requester cancels. */
    @Test
    public void requestFromProfileIsConfirmedThenCancelled() throws Exception {
        app.home("D1001");
        requestFromProfile("D1004");
        assertEquals("Dev Sharma\nKeynote Speaker\nOpen Data Forum", app.text(R.id.btdelegate));
        pickDate(2027, 3, 4);
        pickTime(R.id.btfrom, 14, 12);
        // A picked 14:12 is expected to show as 14:10 and the end as 14:25, that is the start
        // taken down to a five-minute step and the end 15 minutes after it.
        assertEquals("14:10", app.text(R.id.btfrom));
        assertEquals("14:25", app.text(R.id.btto));
        app.type(R.id.etloc, "Speaker lounge");
        app.click(R.id.btreq);
        app.untilToast("Appointment requested");
        JSONObject held = appointments("D1001", "D1004", "2027-03-04").get(0);
        assertEquals("14:10", held.getString("from"));

        app.home("D1004");
        app.menu("appointments");
        // As D1004, the 09:15 request they had sent to D1001 shows as awaiting the other's
        // confirmation, and the new 14:10 request sits in the 14:00 slot awaiting theirs.
        assertEquals(Arrays.asList("Asha Menon | Awaiting the delegate's confirmation"), slot(0, R.id.list900));
        assertEquals(Arrays.asList("Asha Menon | Awaiting your confirmation"), slot(0, R.id.list1400));
        openRow(0, R.id.list1400, 0);
        app.until(AppointmentNewActivity.class);
        assertEquals("View Appointment", app.text(R.id.tvToolbarTitle));
        assertEquals("Speaker lounge", app.text(R.id.etloc));
        assertEquals("Reject Appointment", app.text(R.id.btcancel));
        // On a request to the viewer, btreq confirms and btcancel rejects; after confirming only
        // the cancel button stays.
        app.click(R.id.btreq);
        app.untilToast("Appointment confirmed");
        assertEquals("Cancel Appointment", app.text(R.id.btcancel));
        assertEquals(View.GONE, app.current().findViewById(R.id.btreq).getVisibility());
        // held, fetched before the confirm, is expected to read status 10 now, the value shown as
        // Confirmed.
        assertEquals("10", held.getString("status"));
        // The toolbar's left icon leaves the entry; the calendar it returns to must show the new
        // status.
        app.click(R.id.ivleftIcon);
        assertEquals(Arrays.asList("Asha Menon | Confirmed"), slot(0, R.id.list1400));

        app.home("D1001");
        app.menu("appointments");
        assertEquals(Arrays.asList("Dev Sharma | Confirmed"), slot(0, R.id.list1400));
        openRow(0, R.id.list1400, 0);
        app.until(AppointmentNewActivity.class);
        assertEquals(View.GONE, app.current().findViewById(R.id.btreq).getVisibility());
        app.click(R.id.btcancel);
        app.untilToast("Appointment cancelled");
        // 30 is the status a cancel leaves, the same as a reject below, and the entry then drops
        // out of the slot.
        assertEquals("30", held.getString("status"));
        assertEquals(Arrays.asList(), slot(0, R.id.list1400));
    }

    /** A request to me is rejected; the sender's calendar no longer shows it. */
    @Test
    public void rejectedRequestLeavesBothCalendars() throws Exception {
        app.home("D1002");
        app.menu("appointments");
        assertEquals(Arrays.asList("Carla Jensen | Awaiting your confirmation"), slot(1, R.id.list1600));
        openRow(1, R.id.list1600, 0);
        app.until(AppointmentNewActivity.class);
        // Before any answer the receiver's btreq offers to confirm, so btcancel here rejects.
        assertEquals("Confirm Appointment", app.text(R.id.btreq));
        app.click(R.id.btcancel);
        app.untilToast("Appointment rejected");
        assertEquals(Arrays.asList(), slot(1, R.id.list1600));
        // The server keeps the rejected request as row id 3 with status 30 rather than removing
        // it.
        assertEquals("30", AppDriver.server.find("appointments", "id", "3").getString("status"));

        app.home("D1003");
        app.menu("appointments");
        // The sender's calendar no longer shows the request either.
        assertEquals(Arrays.asList(), slot(1, R.id.list1600));
    }

    /** A to-do note added in a slot, edited and deleted. */
    @Test
    public void todoNoteIsAddedEditedAndDeleted() throws Exception {
        app.home("D1001");
        app.menu("appointments");
        // Tab 2's 12:00 slot with the note offer; a new note takes that date and time and hides
        // its edit icon.
        addInSlot(2, R.id.tv1200, R.id.llb);
        app.until(AppointNoteViewActivity.class);
        assertEquals("2027-03-06", app.text(R.id.tvDate));
        assertEquals("12:00", app.text(R.id.tvtime));
        assertEquals(View.GONE, app.current().findViewById(R.id.imageView7).getVisibility());
        app.type(R.id.editText, "Call the harbour office");
        app.click(R.id.bt1);
        app.untilToast("Note saved");
        assertEquals(Arrays.asList("Call the harbour office"), slot(2, R.id.list1200));
        JSONObject note = AppDriver.server.find("todos", "note", "Call the harbour office");
        // The note is saved with the slot's date and time and the delegate who is logged in.
        assertEquals("2027-03-06 12:00 D1001", note.getString("date") + " " + note.getString("time") + " " + note.getString("delegate_id"));

        openRow(2, R.id.list1200, 0);
        app.until(AppointNoteViewActivity.class);
        assertEquals("Delete this event", app.text(R.id.bt1));
        // On an existing note bt1 first deletes; the edit icon turns it into Save.
        app.click(R.id.imageView7);
        assertEquals("Save", app.text(R.id.bt1));
        app.type(R.id.editText, "Call the port office");
        app.click(R.id.bt1);
        app.untilToast("Note updated");
        // note, fetched before the edit, is expected to hold the new text.
        assertEquals("Call the port office", note.getString("note"));
        assertEquals(Arrays.asList("Call the port office"), slot(2, R.id.list1200));

        openRow(2, R.id.list1200, 0);
        app.until(AppointNoteViewActivity.class);
        // Left untouched, bt1 still reads Delete this event, so this click deletes the note.
        app.click(R.id.bt1);
        app.untilToast("Note deleted");
        assertNull(AppDriver.server.find("todos", "note", "Call the port office"));
        assertEquals(Arrays.asList(), slot(2, R.id.list1200));
    }

    /** Abstracts: the list, search, the theme filter, one abstract with its zoomable image. */
    @Test
    public void abstractsAreSearchedFilteredAndOpened() {
        app.home("D1001");
        app.menu("abstract");
        AbstractActivity screen = app.until(AbstractActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        Spinner themes = screen.findViewById(R.id.spinner);
        // The test waits for four theme entries and three abstracts, then runs 300 ms more so a
        // later answer would show in the count.
        app.until("the themes", () -> themes.getCount() == 4);
        app.until("the abstracts", () -> list.getAdapter().getItemCount() == 3);
        app.run(300);
        assertEquals(3, list.getAdapter().getItemCount());

        app.type(R.id.edt_search, "harbour");
        app.click(R.id.btn_search);
        app.until("the search", () -> list.getAdapter().getItemCount() == 2);
        // Position 3, the fourth theme, narrows the two search hits to one, so search and theme
        // filter apply together.
        themes.setSelection(3, false);
        app.until("the theme", () -> list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertEquals("Publishing harbour traffic as open data", ((TextView) row.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("Dev Sharma", ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());

        row.performClick();
        AbstractViewActivity details = app.until(AbstractViewActivity.class);
        app.until("the details", () -> app.text(R.id.tv_theme).equals("Open Data"));
        assertEquals("Publishing harbour traffic as open data", app.text(R.id.tvHeading));
        assertEquals("Asha Menon", app.text(R.id.tv_coaff));
        assertEquals("A public portal with daily exports.", app.text(R.id.tv_methodology));
        app.click(R.id.imageView);
        assertEquals(View.VISIBLE, details.findViewById(R.id.zoomimageview).getVisibility());
        // With the zoomed image open, back only closes it and the screen stays.
        details.onBackPressed();
        assertEquals(View.GONE, details.findViewById(R.id.zoomimageview).getVisibility());
        assertFalse(details.isFinishing());
    }

    /** With the server out of reach, the abstracts' and an abstract's loading dialogs close with a message. */
    @Test
    public void abstractsWithoutServerCloseTheirDialogs() {
        app.home("D1001");
        // The three static URLs are saved, pointed at port 1 on the local host where no server
        // listens, and put back in finally so later tests reach the replacement server again.
        String domain = GlobalStuffs.domain, list = GlobalStuffs.abstractListURL, details = GlobalStuffs.abstractDetailsURL;
        GlobalStuffs.domain = "http://127.0.0.1:1/api/?type=";
        // The page URLs are separate fields, so they are rebuilt from the new domain.
        GlobalStuffs.abstractListURL = GlobalStuffs.domain + "abstract_list";
        GlobalStuffs.abstractDetailsURL = GlobalStuffs.domain + "abstract_details";
        try {
            app.menu("abstract");
            AbstractActivity screen = app.until(AbstractActivity.class);
            app.until("the list's dialog to close", () -> !screen.progressDialog.isShowing());
            assertEquals("Network Error", AppDriver.lastToast());
            // The details screen is started with the abstract id set in GlobalStuffs beforehand.
            GlobalStuffs.setabstractID("1");
            AbstractViewActivity abstractView = app.start(AbstractViewActivity.class);
            app.until("the details' dialog to close", () -> !abstractView.progressDialog.isShowing());
        } finally {
            GlobalStuffs.domain = domain;
            GlobalStuffs.abstractListURL = list;
            GlobalStuffs.abstractDetailsURL = details;
        }
    }

    /** Multi Media: the items with their delegates; a delegate opens the profile, a title the video. */
    @Test
    public void multiMediaShowsVideosAndTheirDelegates() {
        app.home("D1001");
        app.menu("video_bytes");
        RecyclerView list = app.until(VideoBytesActivity.class).findViewById(R.id.recycler_one);
        app.until("the items", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Multi Media", app.text(R.id.tvToolbarTitle));
        View keynote = AppDriver.row(list, 0);
        assertEquals("Opening keynote highlights", AppDriver.text(keynote, R.id.tvTitle));
        // AppDriver.tap returns the intent a tap starts, or null when none; the keynote's title
        // opens its link for viewing, while the second item's gives a toast instead.
        Intent video = AppDriver.tap(keynote.findViewById(R.id.tvTitle));
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/keynote", video.getDataString());
        assertNull(AppDriver.tap(AppDriver.row(list, 1).findViewById(R.id.tvTitle)));
        assertEquals("Video not available", AppDriver.lastToast());
        RecyclerView delegates = keynote.findViewById(R.id.recycler_delegates);
        assertEquals(2, delegates.getAdapter().getItemCount());
        View ben = AppDriver.row(delegates, 1);
        assertEquals("Ben Okafor", AppDriver.text(ben, R.id.tvName));
        ben.performClick();
        app.until(DelegateDetailsActivity.class);
        // A delegate row sets the shared delegate id to that delegate, D1002 being the second of
        // the keynote's two, before the profile opens.
        assertEquals("D1002", GlobalStuffs.getDelegateID());
    }

    /** Awards by category; one opens its details, and its website the browser. */
    @Test
    public void awardsByCategoryOpenDetailsAndWebsite() {
        app.home("D1001");
        app.menu("awards");
        AwardActivity screen = app.until(AwardActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_one);
        app.until("the awards", () -> list.getAdapter().getItemCount() == 2);
        List<View> categories = rows(list);
        assertEquals("Innovation", ((TextView) categories.get(0).findViewById(R.id.tvCategory)).getText().toString());
        ViewGroup innovation = categories.get(0).findViewById(R.id.llAwards);
        // Each category row holds its awards as direct children of llAwards, so the second award
        // is child 1.
        assertEquals(2, innovation.getChildCount());
        View award = innovation.getChildAt(1);
        assertEquals("Open Data Forum", ((TextView) award.findViewById(R.id.tvAwardName)).getText().toString());

        award.performClick();
        AwardDetailsActivity details = app.until(AwardDetailsActivity.class);
        assertEquals("Open Data Forum", app.text(R.id.tvComapnyname));
        assertEquals("For the open harbour traffic portal.", app.text(R.id.tvDescription));
        // The details screen is handed the image as a full server link built from the award's
        // path.
        assertEquals(AppDriver.server.link("awards/opendata_award.png"), details.getIntent().getStringExtra("image"));
        details.findViewById(R.id.layout1).performClick();
        // getNextStartedActivity returns the intent the tap started, here a view intent for the
        // website.
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://opendata.example"), browser.getData());
    }

    /** An award website given as a bare host name opens as a web link. */
    @Test
    public void awardWebsiteWithoutSchemeOpensAsWebLink() throws Exception {
        JSONObject harbour = AppDriver.server.find("awards", "award_id", "1");
        // The change is made while holding the server's monitor, as the other tests do around
        // server state; finally puts the https value back for later tests.
        synchronized (AppDriver.server) {
            harbour.put("award_website", "harbour.example/award");
        }
        try {
            app.home("D1001");
            app.menu("awards");
            RecyclerView list = app.until(AwardActivity.class).findViewById(R.id.recycler_one);
            app.until("the awards", () -> list.getAdapter().getItemCount() == 2);
            ((ViewGroup) rows(list).get(0).findViewById(R.id.llAwards)).getChildAt(0).performClick();
            AwardDetailsActivity details = app.until(AwardDetailsActivity.class);
            details.findViewById(R.id.layout1).performClick();
            assertEquals(Uri.parse("http://harbour.example/award"), shadowOf(details).getNextStartedActivity().getData());
        } finally {
            synchronized (AppDriver.server) {
                harbour.put("award_website", "https://harbour.example/award");
            }
        }
    }

    //---------------------------Rules and refusals---------------------------------------------

    /** The form's own checks: no delegate, no location, "to" before "from", a time before 07:00. */
    @Test
    public void formRefusesMissingDelegateLocationAndBadTimes() throws Exception {
        app.home("D1001");
        // The count taken here is compared at the end: none of the refusals may add a row on the
        // server.
        int before = AppDriver.server.rows("appointments").length();
        // The form gets a date and a start but no delegate, so the missing delegate is the first
        // refusal.
        app.start(AppointmentNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppointmentNewActivity.class)
                .putExtra("type", "add").putExtra("date", "2027-03-06").putExtra("time", "10:00"));
        app.click(R.id.btreq);
        assertEquals("Select a Delegate", AppDriver.lastToast());
        pickDelegate("D1002");
        app.click(R.id.btreq);
        assertEquals("Please mention a location", AppDriver.lastToast());
        app.type(R.id.etloc, "Hall B");
        // An end at 09:50, before the 10:00 start, makes the form refuse the time order.
        pickTime(R.id.btto, 9, 50);
        assertEquals("09:50", app.text(R.id.btto));
        app.click(R.id.btreq);
        assertEquals("Error: Check the time of meeting", AppDriver.lastToast());
        // A start at 06:30 is refused as soon as it is picked, and the button keeps 10:00.
        pickTime(R.id.btfrom, 6, 30);
        assertEquals("Time Should be After 7 AM", AppDriver.lastToast());
        assertEquals("10:00", app.text(R.id.btfrom));
        // 300 ms gives any stray request time to reach the server before the count is compared.
        app.run(300);
        assertEquals(before, AppDriver.server.rows("appointments").length());
        assertTrue(app.current() instanceof AppointmentNewActivity);
    }

    /** The server refuses a request that overlaps an appointment either delegate has. */
    @Test
    public void serverRefusesAnOverlappingRequest() throws Exception {
        app.home("D1001");
        int before = AppDriver.server.rows("appointments").length();
        requestFromProfile("D1002");
        // The form's own checks pass here; the refusal comes from the server's answer, and the
        // form stays open.
        pickTime(R.id.btfrom, 11, 15);
        app.type(R.id.etloc, "Stand 14");
        app.click(R.id.btreq);
        app.untilToast("There is already an appointment at this time");
        assertTrue(app.current() instanceof AppointmentNewActivity);
        assertEquals(before, AppDriver.server.rows("appointments").length());
    }

    /** A day loaded with a token the server no longer knows ends the session. */
    @Test
    public void invalidTokenOnTheCalendarLogsOut() {
        app.home("D1001");
        app.menu("appointments");
        day(0);
        // The token is replaced after the first day has loaded, so the next day's request carries
        // one the server doesn't know.
        AppDriver.prefs().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
        TabLayout tabs = app.current().findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        app.until(LoginActivity.class);
        // The logout also clears the stored delegate id.
        assertEquals("", AppDriver.prefs().getString(GlobalStuffs.PrefDelegateID, ""));
    }

    /** The calendar left before its days are answered: a refusal that comes later finds no screen to end. */
    @Test
    public void calendarLeftBeforeItsAnswer() {
        // The delegate is logged in without the home screen, and its token is then dropped from
        // the server's set so the calendar's requests are refused.
        AppDriver.loginAs("D1001");
        // The calendar is started and finished while this thread holds the server's monitor, so
        // the refusals for its requests are expected only after the screen is gone.
        synchronized (AppDriver.server) {
            AppDriver.server.tokens.remove(AppDriver.prefs().getString(GlobalStuffs.PrefToken, ""));
            AppointmentActivity calendar = app.start(AppointmentActivity.class);
            app.run(300);
            calendar.finish();
            app.run(100);
        }
        app.run(1000);
        // No activity is current: the late refusal did not open the login screen.
        assertNull(app.current());
    }

    /** Awards and Multi Media are open to guests, whose token the server takes; appointments and profiles ask them to log in. */
    @Test
    public void guestSeesAwardsAndMultiMediaButNotAppointments() {
        app.start(LoginActivity.class);
        // The guest choice on the login screen leads to the home screen without a delegate.
        app.click(R.id.tvguest);
        app.until(HomeScreenActivity.class);
        // The latest dialog is noted so the check below can tell that appointments opened a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        app.menu("appointments");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != before && alert.isShowing());
        assertTrue(app.current() instanceof HomeScreenActivity);
        alert.dismiss();
        app.menu("awards");
        RecyclerView list = app.until(AwardActivity.class).findViewById(R.id.recycler_one);
        app.until("the awards", () -> list.getAdapter().getItemCount() == 2);
        app.current().onBackPressed();
        app.until(HomeScreenActivity.class);
        app.menu("video_bytes");
        RecyclerView videos = app.until(VideoBytesActivity.class).findViewById(R.id.recycler_one);
        app.until("the videos", () -> videos.getAdapter().getItemCount() == 2);
        // These are the delegate rows under the first video.
        RecyclerView delegates = AppDriver.row(videos, 0).findViewById(R.id.recycler_delegates);
        assertNull(AppDriver.tap(AppDriver.row(delegates, 0))); // a profile asks a guest to log in
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
