package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.list;
import static apps.corbelbiz.nevendo.demo.server.EventServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The replacement server's programme: the event details, the session categories, each day's
 * sessions with the caller's favourites, a session's sub-sessions with their speakers, questions and
 * ratings of sub-sessions open for them, and the speakers (the delegates who speak in a sub-session).
 */
class ProgrammeActions {

    static void register(EventServer s) {
        s.on("event_details", call -> list(new JSONArray().put(s.data.getJSONObject("event"))));
        // "All" (no category) first, so the day opens with every session
        s.on("session_category_list", call -> {
            JSONArray info = new JSONArray().put(new JSONObject().put("id", "").put("name", "All"));
            JSONArray categories = s.rows("session_categories");
            for (int i = 0; i < categories.length(); i++) {
                info.put(categories.getJSONObject(i));
            }
            return list(info);
        });
        s.on("program_schedule", call -> {
            String category = call.param("category");
            List<JSONObject> day = new ArrayList<>();
            JSONArray sessions = s.rows("sessions");
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                if (session.getString("date").contentEquals(call.param("date"))
                        && (category.isEmpty() || session.getString("category_id").contentEquals(category))) {
                    day.add(session);
                }
            }
            day.sort(Comparator.comparing(session -> session.optString("start_time")));
            JSONArray info = new JSONArray();
            for (JSONObject session : day) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "name", "start_time", "end_time", "description", "venue", "type", "date"}) {
                    row.put(key, session.getString(key));
                }
                info.put(row.put("favorite", favourite(s, call, session.getString("id")) < 0 ? "20" : "10"));
            }
            return list(info);
        });
        s.on("seminar_favourite", call -> {
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            if (s.find("sessions", "id", call.param("id")) == null) {
                return fail("No such session");
            }
            int row = favourite(s, call, call.param("id"));
            if (row >= 0) {
                s.rows("session_favourites").remove(row);
                return ok("Removed from your sessions");
            }
            s.rows("session_favourites").put(new JSONObject()
                    .put("delegate_id", call.delegate.getString("delegate_id")).put("session_id", call.param("id")));
            return ok("Added to your sessions");
        });
        // A session's sub-sessions; each speaker is given with the sub-session (seminar_id) it speaks in
        s.on("session_schedule", call -> {
            if (s.find("sessions", "id", call.param("id")) == null) {
                return fail("No such session");
            }
            JSONArray info = new JSONArray();
            for (JSONObject sub : subSessions(s, call.param("id"))) {
                JSONArray speakers = new JSONArray(), ids = sub.getJSONArray("speakers");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject d = s.delegate(ids.getString(j));
                    speakers.put(new JSONObject().put("delgate_id", d.getString("delegate_id"))
                            .put("seminar_id", sub.getString("id")).put("badge", d.getString("badge"))
                            .put("designation", d.getString("designation")).put("company", d.getString("company"))
                            .put("img_link", s.photo(d)));
                }
                JSONObject row = new JSONObject().put("speakers", speakers);
                for (String key : new String[]{"id", "name", "note", "question", "feedback"}) {
                    row.put(key, sub.getString(key));
                }
                row.put("pdf", sub.getString("pdf").isEmpty() ? "" : s.base + "files/" + sub.getString("pdf"));
                info.put(row);
            }
            return list(info);
        });
        s.on("seminar_query_status", call -> open(s, call, "question", "Questions are closed for this session"));
        s.on("seminar_rate_status", call -> open(s, call, "feedback", "Rating is closed for this session"));
        s.on("session_query", call -> {
            JSONObject sub = s.find("sub_sessions", "id", call.param("id"));
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            if (sub == null || !sub.getString("question").contentEquals("10")) {
                return fail("Questions are closed for this session");
            }
            if (call.param("query").trim().isEmpty()) {
                return fail("Please enter a query");
            }
            String speaker = call.param("speaker");
            if (!speaker.isEmpty() && !speaks(sub, speaker)) {
                return fail("The speaker is not in this session");
            }
            JSONArray queries = s.rows("session_queries");
            queries.put(new JSONObject().put("id", String.valueOf(queries.length() + 1))
                    .put("delegate_id", call.delegate.getString("delegate_id")).put("session_id", sub.getString("id"))
                    .put("speaker_id", speaker).put("query", call.param("query").trim())
                    .put("show_member", call.param("show_member")));
            return ok("Query posted");
        });
        // One rating a delegate and sub-session: a new one replaces the old
        s.on("session_rating", call -> {
            JSONObject sub = s.find("sub_sessions", "id", call.param("id"));
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            if (sub == null || !sub.getString("feedback").contentEquals("10")) {
                return fail("Rating is closed for this session");
            }
            double rate;
            try {
                rate = Double.parseDouble(call.param("rate"));
            } catch (NumberFormatException e) {
                rate = 0;
            }
            if (!(rate > 0 && rate <= 5)) {
                return fail("Please rate the session from 1 to 5");
            }
            String me = call.delegate.getString("delegate_id");
            JSONArray ratings = s.rows("session_ratings");
            for (int i = ratings.length() - 1; i >= 0; i--) {
                JSONObject r = ratings.getJSONObject(i);
                if (r.getString("delegate_id").contentEquals(me) && r.getString("session_id").contentEquals(sub.getString("id"))) {
                    ratings.remove(i);
                }
            }
            ratings.put(new JSONObject().put("delegate_id", me).put("session_id", sub.getString("id"))
                    .put("rate", call.param("rate")).put("note", call.param("note").trim()));
            return ok("Thank you for your feedback");
        });
        s.on("speaker_list", call -> {
            Set<String> ids = new HashSet<>();
            JSONArray subs = s.rows("sub_sessions");
            for (int i = 0; i < subs.length(); i++) {
                for (int j = 0; j < subs.getJSONObject(i).getJSONArray("speakers").length(); j++) {
                    ids.add(subs.getJSONObject(i).getJSONArray("speakers").getString(j));
                }
            }
            List<JSONObject> speakers = new ArrayList<>();
            JSONArray delegates = s.rows("delegates");
            for (int i = 0; i < delegates.length(); i++) {
                if (ids.contains(delegates.getJSONObject(i).getString("delegate_id"))) {
                    speakers.add(delegates.getJSONObject(i));
                }
            }
            speakers.sort(Comparator.comparing(d -> d.optString("badge")));
            JSONArray info = new JSONArray();
            for (JSONObject d : speakers) {
                info.put(new JSONObject().put("delegate_id", d.getString("delegate_id")).put("badge", d.getString("badge"))
                        .put("designation", d.getString("designation")).put("company", d.getString("company"))
                        .put("img_link", s.photo(d)));
            }
            return list(info);
        });
    }

    /** The row of the caller's favourite of this session in session_favourites, or -1. */
    private static int favourite(EventServer s, EventServer.Call call, String sessionId) throws JSONException {
        JSONArray favourites = s.rows("session_favourites");
        for (int i = 0; call.delegate != null && i < favourites.length(); i++) {
            JSONObject f = favourites.getJSONObject(i);
            if (f.getString("delegate_id").contentEquals(call.delegate.getString("delegate_id"))
                    && f.getString("session_id").contentEquals(sessionId)) {
                return i;
            }
        }
        return -1;
    }

    private static List<JSONObject> subSessions(EventServer s, String sessionId) throws JSONException {
        List<JSONObject> subs = new ArrayList<>();
        JSONArray rows = s.rows("sub_sessions");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("session_id").contentEquals(sessionId)) {
                subs.add(rows.getJSONObject(i));
            }
        }
        return subs;
    }

    /** Whether a delegate may ask (flag "question") or rate (flag "feedback") in this session. */
    private static JSONObject open(EventServer s, EventServer.Call call, String flag, String closed) throws JSONException {
        if (call.delegate == null) {
            return fail("Please login as a delegate");
        }
        for (JSONObject sub : subSessions(s, call.param("main_seminar_id"))) {
            if (sub.getString(flag).contentEquals("10")) {
                return ok("Open");
            }
        }
        return fail(closed);
    }

    /** Whether the delegate is one of the sub-session's speakers. */
    static boolean speaks(JSONObject sub, String id) throws JSONException {
        JSONArray speakers = sub.getJSONArray("speakers");
        for (int i = 0; i < speakers.length(); i++) {
            if (speakers.getString(i).contentEquals(id)) {
                return true;
            }
        }
        return false;
    }
}
