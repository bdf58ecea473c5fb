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
        s.on("sponsors_ad", call -> {
            JSONArray ads = s.rows("sponsors_ad"), info = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                info.put(new JSONObject().put("name", ad.getString("name"))
                        .put("img_link", s.link("ads/" + ad.getString("image")))
                        .put("web_link", ad.getString("web_link")));
            }
            return list(info);
        });
        // Banner ads, one a screen: the name is the screen's key in GlobalStuffs.setBannerAds
        s.on("ads_list", call -> {
            JSONArray ads = s.rows("ads"), info = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                info.put(new JSONObject().put("name", ad.getString("name"))
                        .put("link", s.link("ads/" + ad.getString("image")))
                        .put("web_link", ad.getString("web_link")));
            }
            return list(info);
        });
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
