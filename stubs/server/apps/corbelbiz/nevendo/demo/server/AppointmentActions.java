package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.list;
import static apps.corbelbiz.nevendo.demo.server.EventServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's appointment calendar (a delegate's appointments and to-do notes of a
 * day, requests, confirming, rejecting and cancelling them, the notes), abstracts, awards and
 * the Multi Media items.
 * An appointment's status is "20" requested, "10" confirmed, "30" cancelled or rejected; each
 * viewer gets its b2b_status: "10" confirmed, "20" awaiting the viewer's answer, "30" awaiting the
 * other delegate's. Dates and times are taken padded or not ("2027-3-5", "9:15").
 */
class AppointmentActions {

    static void register(EventServer s) {
        s.on("b2b_list", call -> {
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            String me = call.delegate.getString("delegate_id"), date = date(call.param("date"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray appointments = s.rows("appointments"), todos = s.rows("todos");
            for (int i = 0; i < appointments.length(); i++) {
                JSONObject a = appointments.getJSONObject(i);
                boolean mine = a.getString("from_id").equals(me) || a.getString("to_id").equals(me);
                if (mine && a.getString("date").equals(date) && !a.getString("status").equals("30")) {
                    JSONObject other = s.delegate(a.getString(a.getString("from_id").equals(me) ? "to_id" : "from_id"));
                    String status = a.getString("status").equals("10") ? "10" : a.getString("to_id").equals(me) ? "20" : "30";
                    rows.add(row(a, "10", a.getString("from"), a.getString("to")).put("location", a.getString("location"))
                            .put("remarks", a.getString("remarks")).put("delegate_id", other.getString("delegate_id"))
                            .put("name", other.getString("badge")).put("badge", other.getString("badge"))
                            .put("company", other.getString("company")).put("b2b_status", status).put("img_link", s.photo(other)));
                }
            }
            for (int i = 0; i < todos.length(); i++) {
                JSONObject t = todos.getJSONObject(i);
                if (t.getString("delegate_id").equals(me) && t.getString("date").equals(date)) {
                    int at = minutes(t.getString("time"));
                    rows.add(row(t, "20", t.getString("time"), String.format("%02d:%02d", (at + 30) / 60, (at + 30) % 60))
                            .put("note", t.getString("note")));
                }
            }
            rows.sort((a, b) -> Integer.compare(minutes(a.optString("from")), minutes(b.optString("from"))));
            return list(new JSONArray(rows));
        });
        s.on("new_appointment", call -> {
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            String me = call.delegate.getString("delegate_id");
            JSONObject other = s.delegate(call.param("delegate_id"));
            String date = date(call.param("date"));
            int from = minutes(call.param("from")), to = minutes(call.param("to"));
            if (other == null) {
                return fail("Select a Delegate");
            } else if (other == call.delegate) {
                return fail("Self B2b Not Available");
            } else if (other.optString("appointment").equals("20")) {
                return fail("Appointments are Blocked");
            } else if (call.param("location").trim().isEmpty()) {
                return fail("Please mention a location");
            } else if (date == null) {
                return fail("Please choose a date");
            } else if (from < 7 * 60 || to <= from || to > 24 * 60) {
                return fail("Error: Check the time of meeting");
            }
            JSONArray appointments = s.rows("appointments");
            for (int i = 0; i < appointments.length(); i++) {
                JSONObject a = appointments.getJSONObject(i);
                boolean shared = false;
                for (String party : new String[]{a.getString("from_id"), a.getString("to_id")}) {
                    shared |= party.equals(me) || party.equals(other.getString("delegate_id"));
                }
                if (shared && a.getString("date").equals(date) && !a.getString("status").equals("30")
                        && minutes(a.getString("from")) < to && from < minutes(a.getString("to"))) {
                    return fail("There is already an appointment at this time");
                }
            }
            appointments.put(new JSONObject().put("id", nextId(appointments)).put("from_id", me)
                    .put("to_id", other.getString("delegate_id")).put("date", date)
                    .put("from", time(from)).put("to", time(to))
                    .put("location", call.param("location").trim()).put("remarks", call.param("remarks"))
                    .put("status", "20"));
            return ok("Appointment requested");
        });
        s.on("appointment_accept", call -> {
            JSONObject a = appointment(s, call);
            if (a == null) {
                return fail("Appointment not found");
            } else if (!a.getString("to_id").equals(call.delegate.getString("delegate_id")) || !a.getString("status").equals("20")) {
                return fail("Only a request to you can be confirmed");
            }
            a.put("status", "10");
            return ok("Appointment confirmed");
        });
        s.on("appointment_cancel", call -> {
            JSONObject a = appointment(s, call);
            if (a == null) {
                return fail("Appointment not found");
            }
            boolean reject = a.getString("status").equals("20") && a.getString("to_id").equals(call.delegate.getString("delegate_id"));
            a.put("status", "30");
            return ok(reject ? "Appointment rejected" : "Appointment cancelled");
        });
        s.on("save_todo", call -> {
            String date = date(call.param("date")), note = call.param("note").trim();
            int at = minutes(call.param("time"));
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            } else if (note.isEmpty()) {
                return fail("Please write a note");
            } else if (date == null || at < 0) {
                return fail("Please choose a time slot");
            }
            JSONArray todos = s.rows("todos");
            todos.put(new JSONObject().put("id", nextId(todos)).put("delegate_id", call.delegate.getString("delegate_id"))
                    .put("date", date).put("time", time(at)).put("note", note));
            return ok("Note saved");
        });
        s.on("edit_todo", call -> {
            int i = todo(s, call);
            if (i < 0) {
                return fail("Note not found");
            } else if (call.param("note").trim().isEmpty()) {
                return fail("Please write a note");
            }
            s.rows("todos").getJSONObject(i).put("note", call.param("note").trim());
            return ok("Note updated");
        });
        s.on("delete_todo", call -> {
            int i = todo(s, call);
            if (i < 0) {
                return fail("Note not found");
            }
            s.rows("todos").remove(i);
            return ok("Note deleted");
        });

        //---------------------------Abstracts and awards---------------------------------------

        s.on("theme_list", call -> list(s.rows("themes")));
        // search in the heading, author and organisation; theme_id "" for all; paged by st_with and pagesize
        s.on("abstract_list", call -> {
            JSONArray abstracts = s.rows("abstracts"), info = new JSONArray();
            String search = call.param("search").trim().toLowerCase(), theme = call.param("theme_id");
            int skip = number(call.param("st_with"), 0), size = number(call.param("pagesize"), 20);
            for (int i = 0; i < abstracts.length() && info.length() < size; i++) {
                JSONObject a = abstracts.getJSONObject(i);
                String text = (a.getString("abstract_heading") + " " + a.getString("author") + " " + a.getString("organisation")).toLowerCase();
                if (text.contains(search) && (theme.isEmpty() || a.getString("theme_id").equals(theme)) && skip-- <= 0) {
                    info.put(new JSONObject().put("abstract_id", a.getString("abstract_id"))
                            .put("abstract_heading", a.getString("abstract_heading"))
                            .put("organisation", a.getString("organisation")).put("author", a.getString("author"))
                            .put("abstract_file", file(s, a)));
                }
            }
            return list(info);
        });
        s.on("abstract_details", call -> {
            JSONObject a = s.find("abstracts", "abstract_id", call.param("abstract_id"));
            if (a == null) {
                return fail("Abstract not found");
            }
            JSONObject theme = s.find("themes", "id", a.getString("theme_id")), presenter = s.delegate(a.getString("delegate_id"));
            JSONObject info = new JSONObject().put("id", a.getString("abstract_id"))
                    .put("theme_name", theme == null ? "" : theme.getString("name"))
                    .put("del_pic", presenter == null ? "" : s.photo(presenter)).put("abstract_file", file(s, a));
            for (String key : new String[]{"author", "organisation", "abstract_heading", "co_author", "email", "objective", "methodology", "results_conclusions"}) {
                info.put(key, a.getString(key));
            }
            return list(new JSONArray().put(info));
        });
        // awards grouped by category, in the order the categories first appear
        s.on("award_list", call -> {
            JSONArray awards = s.rows("awards"), info = new JSONArray();
            Map<String, JSONArray> categories = new LinkedHashMap<>();
            for (int i = 0; i < awards.length(); i++) {
                JSONObject a = awards.getJSONObject(i);
                String image = a.getString("award_image");
                categories.computeIfAbsent(a.getString("category"), k -> new JSONArray()).put(new JSONObject()
                        .put("award_id", a.getString("award_id")).put("award_name", a.getString("award_name"))
                        .put("award_image", image.isEmpty() ? "" : s.link("awards/" + image))
                        .put("award_website", a.getString("award_website")).put("award_date", a.getString("award_date"))
                        .put("award_description", a.getString("award_description")));
            }
            for (Map.Entry<String, JSONArray> category : categories.entrySet()) {
                info.put(new JSONObject().put("category_name", category.getKey()).put("awards", category.getValue()));
            }
            return list(info);
        });
        // Multi Media: each item with its video link ("" when none) and its delegates
        s.on("video_bytes", call -> {
            JSONArray items = s.rows("video_bytes"), info = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject v = items.getJSONObject(i);
                JSONArray delegates = new JSONArray(), ids = v.getJSONArray("delegates");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject d = s.delegate(ids.getString(j));
                    delegates.put(new JSONObject().put("delegate_id", d.getString("delegate_id")).put("badge", d.getString("badge")));
                }
                info.put(new JSONObject(v, new String[]{"id", "title", "video"}).put("delegates", delegates));
            }
            return list(info);
        });
    }

    /** A calendar row with every key b2blist reads, the type's own ones still empty. */
    private static JSONObject row(JSONObject item, String type, String from, String to) throws JSONException {
        JSONObject row = new JSONObject().put("id", item.getString("id")).put("date", item.getString("date"))
                .put("from", from).put("to", to).put("type", type);
        for (String key : new String[]{"remarks", "location", "delegate_id", "name", "badge", "company", "b2b_status", "note", "seminar_name", "seminar_venue", "img_link"}) {
            row.put(key, "");
        }
        return row;
    }

    /** The caller's appointment with the id sent, not yet cancelled, or null. */
    private static JSONObject appointment(EventServer s, EventServer.Call call) throws JSONException {
        JSONObject a = s.find("appointments", "id", call.param("id"));
        String me = call.delegate == null ? "" : call.delegate.getString("delegate_id");
        boolean mine = a != null && (a.getString("from_id").equals(me) || a.getString("to_id").equals(me));
        return mine && !a.getString("status").equals("30") ? a : null;
    }

    /** The index of the caller's note with the id sent, or -1. */
    private static int todo(EventServer s, EventServer.Call call) throws JSONException {
        JSONArray todos = s.rows("todos");
        for (int i = 0; call.delegate != null && i < todos.length(); i++) {
            JSONObject t = todos.getJSONObject(i);
            if (t.getString("id").equals(call.param("id")) && t.getString("delegate_id").equals(call.delegate.getString("delegate_id"))) {
                return i;
            }
        }
        return -1;
    }

    private static String file(EventServer s, JSONObject a) throws JSONException {
        String file = a.getString("abstract_file");
        return file.isEmpty() ? "" : s.link("abstracts/" + file);
    }

    private static String nextId(JSONArray rows) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, number(rows.getJSONObject(i).getString("id"), 0));
        }
        return String.valueOf(max + 1);
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "2027-3-5" or "2027-03-05" as "2027-03-05"; null if it is no date. */
    static String date(String date) {
        String[] p = date.trim().split("-");
        if (p.length != 3 || number(p[0], 0) < 2000 || number(p[1], 0) < 1 || number(p[1], 0) > 12 || number(p[2], 0) < 1 || number(p[2], 0) > 31) {
            return null;
        }
        return String.format("%s-%02d-%02d", p[0], number(p[1], 0), number(p[2], 0));
    }

    /** "9:15" or "09:15" as minutes of the day; -1 if it is no time. */
    static int minutes(String time) {
        String[] p = time.trim().split(":");
        int h = p.length >= 2 ? number(p[0], -1) : -1, m = p.length >= 2 ? number(p[1], -1) : -1;
        return h < 0 || h > 24 || m < 0 || m > 59 || h * 60 + m > 24 * 60 ? -1 : h * 60 + m;
    }

    private static String time(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
