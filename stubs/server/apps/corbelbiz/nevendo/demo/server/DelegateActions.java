package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.list;
import static apps.corbelbiz.nevendo.demo.server.EventServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The replacement server's delegates: the filter lists, the paged and filtered delegate list, a
 * delegate's profile, favourites, notes, the favourite and scanned contacts, and notifications.
 * Every action but the lists of the event needs a delegate login; a guest is refused.
 */
class DelegateActions {

    static final String GUEST = "Please login as a delegate";

    static void register(EventServer s) {
        s.on("category_list", call -> {
            JSONObject info = new JSONObject()
                    .put("delegate_category", s.rows("delegate_categories"))
                    .put("bussiness", s.rows("business_types"));
            return ok("Success").put("info", info);
        });
        // search, category_id and business filter; page_no and pagesize page; sorted by name
        s.on("delegate_list", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            String search = call.param("search").trim().toLowerCase(Locale.ROOT);
            String category = call.param("category_id"), business = call.param("business");
            List<JSONObject> found = new ArrayList<>();
            JSONArray delegates = s.rows("delegates");
            for (int i = 0; i < delegates.length(); i++) {
                JSONObject d = delegates.getJSONObject(i);
                String text = (d.optString("badge") + " " + d.optString("company") + " " + d.optString("designation"))
                        .toLowerCase(Locale.ROOT);
                if (text.contains(search) && (category.isEmpty() || category.contentEquals(d.optString("category_id")))
                        && (business.isEmpty() || business.contentEquals(d.optString("business_id")))) {
                    found.add(d);
                }
            }
            found.sort(Comparator.comparing(d -> d.optString("badge").toLowerCase(Locale.ROOT)));
            return page(s, call, found, true);
        });
        s.on("delegate_profile", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            JSONObject d = s.delegate(call.param("delegate_id"));
            if (d == null) {
                return fail("Delegate not found");
            }
            String id = d.getString("delegate_id"), me = call.delegate.getString("delegate_id");
            boolean hidden = d.optString("contact_hide").contentEquals("10") && !id.contentEquals(me);
            JSONObject p = row(s, d, true)
                    .put("mobile", hidden ? "" : d.optString("mobile"))
                    .put("email", hidden ? "" : d.optString("email"))
                    .put("favourite", mine(s, "favourites", me, "favourite_id", id) == null ? "20" : "10")
                    .put("session_list", sessions(s, id));
            for (String key : new String[]{"comany_description", "product", "address", "state", "country", "website"}) {
                p.put(key, d.optString(key));
            }
            return list(new JSONArray().put(p));
        });
        // Toggles: answers the state it leaves
        s.on("add_favourite", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            JSONObject d = s.delegate(call.param("delegate_id"));
            if (d == null) {
                return fail("Delegate not found");
            }
            String me = call.delegate.getString("delegate_id"), id = d.getString("delegate_id");
            if (remove(s, "favourites", me, "favourite_id", id)) {
                return ok("Removed from favourites").put("favourite", "20");
            }
            s.rows("favourites").put(new JSONObject().put("delegate_id", me).put("favourite_id", id));
            return ok("Added to favourites").put("favourite", "10");
        });
        s.on("delegate_note_det", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            JSONObject note = mine(s, "notes", call.delegate.getString("delegate_id"), "about_id", call.param("delegate_id"));
            return ok("Success").put("note", note == null ? "" : note.getString("note"));
        });
        // Saves or edits the note; a blank note deletes it
        s.on("delegate_note", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            String me = call.delegate.getString("delegate_id"), id = call.param("delegate_id"), text = call.param("note");
            if (s.delegate(id) == null) {
                return fail("Delegate not found");
            }
            if (text.trim().isEmpty()) {
                return remove(s, "notes", me, "about_id", id) ? ok("Note deleted") : fail("Pls enter notes to be saved");
            }
            JSONObject note = mine(s, "notes", me, "about_id", id);
            if (note != null) {
                note.put("note", text);
                return ok("Note updated");
            }
            s.rows("notes").put(new JSONObject().put("delegate_id", me).put("about_id", id).put("note", text));
            return ok("Note saved");
        });
        s.on("delegate_note_list", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            return page(s, call, others(s, "notes", call.delegate.getString("delegate_id"), "about_id"), false);
        });
        s.on("contact_list", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            String type = call.param("list_type"), me = call.delegate.getString("delegate_id");
            if (type.contentEquals("favourite")) {
                return page(s, call, others(s, "favourites", me, "favourite_id"), false);
            } else if (type.contentEquals("scanned")) {
                return page(s, call, others(s, "scans", me, "scanned_id"), false);
            }
            return fail("Unknown contact list " + type);
        });
        // Newest first
        s.on("notification_list", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            List<JSONObject> mine = new ArrayList<>();
            JSONArray rows = s.rows("notifications");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).optString("delegate_id").contentEquals(call.delegate.getString("delegate_id"))) {
                    mine.add(rows.getJSONObject(i));
                }
            }
            mine.sort(Comparator.comparing((JSONObject n) -> n.optString("date") + n.optString("time")).reversed());
            return list(new JSONArray(mine));
        });
        s.on("notification_markread", call -> {
            if (call.delegate == null) {
                return fail(GUEST);
            }
            JSONObject n = s.find("notifications", "id", call.param("id"));
            if (n == null || !n.optString("delegate_id").contentEquals(call.delegate.getString("delegate_id"))) {
                return fail("Notification not found");
            }
            n.put("status", "20");
            return ok("Marked as read");
        });
    }

    /** A delegate as the lists show it; with the chat fields for the delegate list and profile. */
    static JSONObject row(EventServer s, JSONObject d, boolean chat) throws JSONException {
        JSONObject row = new JSONObject().put("delegate_id", d.getString("delegate_id")).put("badge", d.optString("badge"))
                .put("designation", d.optString("designation")).put("company", d.optString("company"))
                .put("img_link", s.photo(d));
        if (chat) {
            row.put("fcm_user_id", d.optString("fcm_user_id")).put("chat", d.optString("chat", "10"))
                    .put("appointment", d.optString("appointment", "10"));
        }
        return row;
    }

    /** The rows as info with record_count; one page of them when page_no and pagesize are sent. */
    static JSONObject page(EventServer s, EventServer.Call call, List<JSONObject> rows, boolean chat) throws JSONException {
        int from = 0, to = rows.size();
        if (!call.param("page_no").isEmpty() && !call.param("pagesize").isEmpty()) {
            int size = Integer.parseInt(call.param("pagesize"));
            from = Math.min(to, (Integer.parseInt(call.param("page_no")) - 1) * size);
            to = Math.min(to, from + size);
        }
        JSONArray info = new JSONArray();
        for (JSONObject d : rows.subList(from, to)) {
            info.put(row(s, d, chat));
        }
        return list(info).put("record_count", rows.size());
    }

    /** My row of a list about another delegate (favourite, note), or null. */
    static JSONObject mine(EventServer s, String list, String me, String key, String id) throws JSONException {
        JSONArray rows = s.rows(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("delegate_id").contentEquals(me) && row.optString(key).contentEquals(id)) {
                return row;
            }
        }
        return null;
    }

    static boolean remove(EventServer s, String list, String me, String key, String id) throws JSONException {
        JSONArray rows = s.rows(list);
        JSONObject row = mine(s, list, me, key, id);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i) == row) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The delegates my rows of a list point at, each once, in the order added. */
    static List<JSONObject> others(EventServer s, String list, String me, String key) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = s.rows(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject d = rows.getJSONObject(i).optString("delegate_id").contentEquals(me)
                    ? s.delegate(rows.getJSONObject(i).optString(key)) : null;
            if (d != null && !found.contains(d)) {
                found.add(d);
            }
        }
        return found;
    }

    /** The sessions a delegate speaks in, one row a sub-session, under its programme session. */
    static JSONArray sessions(EventServer s, String id) throws JSONException {
        JSONArray subs = s.rows("sub_sessions"), list = new JSONArray();
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.getJSONObject(i);
            if (ProgrammeActions.speaks(sub, id)) {
                JSONObject session = s.find("sessions", "id", sub.getString("session_id"));
                list.put(new JSONObject().put("id", session.getString("id")).put("main_topic", session.getString("name"))
                        .put("topic", sub.getString("name")).put("date", session.getString("date"))
                        .put("start_time", session.getString("start_time")).put("end_time", session.getString("end_time")));
            }
        }
        return list;
    }
}
