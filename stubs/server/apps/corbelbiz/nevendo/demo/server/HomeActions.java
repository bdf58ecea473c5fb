package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.list;
import static apps.corbelbiz.nevendo.demo.server.EventServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server's home screen and drawer: the update check, the sponsors' full-screen ads,
 * the banner ads with their view count, and the drawer's counts.
 */
class HomeActions {

    static void register(EventServer s) {
        s.on("forceupdate", call -> {
            JSONObject version = s.data.getJSONObject("app_version");
            if (version.getString("version_code").contentEquals(call.param("version_code"))) {
                return ok("Up to date");
            }
            return fail(version.getString("msg")).put("type", version.getString("type"));
        });
        s.on("sponsors_ad", call -> list(ads(s, "sponsors_ad", "img_link")));
        // Banner ads, one a screen: the name is the screen's key in GlobalStuffs.setBannerAds
        s.on("ads_list", call -> list(ads(s, "ads", "link")));
        s.on("ads_count", call -> {
            s.data.put("ads_views", s.data.optInt("ads_views") + 1);
            return ok("Counted");
        });
        s.on("drawer_count", call -> {
            JSONObject answer = ok("Success");
            String id = call.delegate == null ? "" : call.delegate.getString("delegate_id");
            answer.put("notifications", count(s, "notifications", "delegate_id", id, "status", "10"))
                    .put("notes", count(s, "notes", "delegate_id", id, null, null))
                    .put("contacts", count(s, "favourites", "delegate_id", id, null, null))
                    .put("scanned", count(s, "scans", "delegate_id", id, null, null))
                    .put("exhibitor", count(s, "exhibitor_scans", "delegate_id", id, null, null))
                    .put("appointments", count(s, "appointments", "to_id", id, "status", "20"));
            if (call.delegate != null) {
                answer.put("user_type", call.delegate.optInt("user_type", 20));
            }
            return answer;
        });
        // The QR scanner: a badge's text is the delegate ID, an exhibitor's code its ID; a scan is kept once
        s.on("scan_badge", call -> {
            String code = call.param("scanned_id").trim();
            JSONObject d = s.delegate(code), e = s.find("exhibitors", "id", code);
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            } else if (e != null) {
                String me = call.delegate.getString("delegate_id");
                if (count(s, "exhibitor_scans", "delegate_id", me, "exhibitor_id", code).equals("0")) {
                    s.rows("exhibitor_scans").put(new JSONObject().put("delegate_id", me).put("exhibitor_id", code));
                }
                return ok("Scanned " + e.getString("name")).put("exhibitor_id", code);
            } else if (d == null) {
                return fail("This is not a delegate badge or an exhibitor code");
            } else if (d == call.delegate) {
                return fail("This is your own badge");
            }
            String me = call.delegate.getString("delegate_id"), id = d.getString("delegate_id");
            if (count(s, "scans", "delegate_id", me, "scanned_id", id).equals("0")) {
                s.rows("scans").put(new JSONObject().put("delegate_id", me).put("scanned_id", id));
            }
            return ok("Scanned " + d.getString("badge")).put("delegate_id", id);
        });
        // Settings, "10"/"20": appointment and chat "20" blocked; contact_hide "10" hidden
        s.on("settings", call -> call.delegate == null ? fail("Please login as a delegate") : ok("Success")
                .put("appointment", call.delegate.getString("appointment"))
                .put("chat", call.delegate.getString("chat"))
                .put("contact_hide", call.delegate.getString("contact_hide")));
        s.on("block_appointment", call -> {
            String id = call.delegate == null ? "" : call.delegate.getString("delegate_id");
            if (call.param("status").equals("20") && !count(s, "appointments", "to_id", id, "status", "20").equals("0")) {
                return fail("Please answer the appointment requests waiting for you first");
            }
            return setFlag(call, "appointment", call.param("status"), "Appointment requests blocked", "Appointment requests allowed");
        });
        s.on("block_chat", call -> setFlag(call, "chat", call.param("status"), "Chat blocked", "Chat allowed"));
        s.on("contact_hide", call -> setFlag(call, "contact_hide", call.param("contact_hide"), "Contact details shown", "Contact details hidden"));
        s.on("profile", call -> {
            JSONObject d = call.delegate;
            if (d == null || !d.getString("delegate_id").contentEquals(call.param("delegate_id"))) {
                return fail("Profile not found");
            }
            JSONObject info = new JSONObject();
            for (String key : new String[]{"badge", "mobile", "email", "designation", "company", "comany_description"}) {
                info.put(key, d.optString(key));
            }
            return list(new JSONArray().put(info));
        });
        s.on("profile_edit", call -> {
            String designation = call.param("member_designation").trim(), company = call.param("member_company").trim();
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            } else if (designation.isEmpty() || company.isEmpty()) {
                return fail("Please enter your designation and company");
            } else if (call.params.containsKey("password") && call.param("password").length() < 4) {
                return fail("The password needs at least 4 characters");
            }
            call.delegate.put("designation", designation).put("company", company)
                    .put("comany_description", call.param("bio").trim());
            if (call.params.containsKey("password")) {
                call.delegate.put("password", call.param("password"));
            }
            return ok("Profile updated");
        });
        // The new photo of the caller, multipart: type in the body, the picture in the part "pic"
        s.on("profile_pic_upload2", call -> {
            byte[] pic = call.file("pic");
            if (call.delegate == null || pic == null || pic.length == 0) {
                return fail(call.delegate == null ? "Please login as a delegate" : "No picture received");
            }
            String name = call.delegate.getString("delegate_id") + "_" + System.currentTimeMillis() + ".jpg";
            s.uploads.put("delegate_pic/small/" + name, pic);
            call.delegate.put("photo", name);
            return ok("Profile picture updated").put("img_link", s.photo(call.delegate));
        });
        // Quiz and opinion poll pages open while the event's live_status says so; feedback likewise
        s.on("session_status", call -> list(new JSONArray().put(new JSONObject()
                .put("quiz_status", s.data.getJSONObject("live_status").getBoolean("quiz"))
                .put("poll_status", s.data.getJSONObject("live_status").getBoolean("poll")))));
        s.on("survey_status", call -> s.data.getJSONObject("live_status").getBoolean("feedback")
                ? ok("Feedback is open") : fail("Event feedback opens after the last session"));
    }

    /** Sets one of the caller's "10"/"20" settings; msgs for "20" and "10". */
    static JSONObject setFlag(EventServer.Call call, String key, String value, String msg20, String msg10) throws JSONException {
        if (call.delegate == null) {
            return fail("Please login as a delegate");
        } else if (!value.equals("10") && !value.equals("20")) {
            return fail("Invalid value");
        }
        call.delegate.put(key, value);
        return ok(value.equals("20") ? msg20 : msg10);
    }

    /** The ads of a list, each with its name, its image's link under imageKey and its website. */
    static JSONArray ads(EventServer s, String list, String imageKey) throws JSONException {
        JSONArray ads = s.rows(list), info = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            info.put(new JSONObject().put("name", ad.getString("name"))
                    .put(imageKey, s.link("ads/" + ad.getString("image")))
                    .put("web_link", ad.getString("web_link")));
        }
        return info;
    }

    /** Rows of a list that belong to this delegate (and have the given value, if one is given). */
    static String count(EventServer s, String list, String key, String id, String field, String value) throws JSONException {
        JSONArray rows = s.rows(list);
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(key).contentEquals(id) && (field == null || row.optString(field).contentEquals(value))) {
                n++;
            }
        }
        return String.valueOf(n);
    }
}
