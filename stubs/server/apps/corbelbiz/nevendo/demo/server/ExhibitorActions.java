package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's exhibitors, sponsors, support, logistics and venue places: the exhibitor
 * list (searched, filtered, sorted and paged), its categories, one exhibitor's details with its
 * products, files, links and delegates, the caller's scanned exhibitors, the sponsors and support
 * contacts by category, the logistics documents, the caller's pickup and the venue's places.
 */
class ExhibitorActions {

    static void register(EventServer s) {
        // order_by "10" stall, "20" name; order_type "10" ascending, "20" descending; page_no from 1
        s.on("exhibitor_list", call -> {
            String search = call.param("search").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : rows(s, "exhibitors")) {
                String text = (e.getString("name") + " " + e.getString("about") + " " + e.getString("products")).toLowerCase(Locale.ROOT);
                if (text.contains(search) && matches(e, "category_id", call.param("category"))
                        && matches(e, "business_id", call.param("business"))) {
                    found.add(e);
                }
            }
            String key = call.param("order_by").contentEquals("20") ? "name" : "exhibitor_stall_no";
            Comparator<JSONObject> order = Comparator.comparing(e -> e.optString(key), String.CASE_INSENSITIVE_ORDER);
            found.sort(call.param("order_type").contentEquals("20") ? order.reversed() : order);
            int size = Math.max(1, parse(call.param("pagesize"), 100));
            int from = (Math.max(1, parse(call.param("page_no"), 1)) - 1) * size;
            JSONArray info = new JSONArray();
            for (int i = from; i < Math.min(found.size(), from + size); i++) {
                info.put(row(s, found.get(i)));
            }
            return list(info).put("record_count", found.size());
        });
        // The first entry lets the spinner go back to every category
        s.on("exhibitor_category_list", call -> {
            JSONArray info = new JSONArray().put(new JSONObject().put("id", "").put("name", "All Categories"));
            for (JSONObject c : rows(s, "exhibitor_categories")) {
                info.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
            }
            return list(info);
        });
        s.on("exhibitor_det", call -> {
            JSONObject e = s.find("exhibitors", "id", call.param("id"));
            if (e == null) {
                return fail("No data found");
            }
            JSONObject d = s.delegate(e.getString("delegate_id"));
            JSONObject info = new JSONObject();
            for (String k : new String[]{"name", "address", "certifications", "email", "phone", "web", "about",
                    "products", "contact_name", "contact_no", "exhibitor_stall_no", "video", "booth_id"}) {
                info.put(k, e.opt(k));
            }
            Object brochure = e.opt("brochure");
            info.put("brochure", brochure instanceof String && !brochure.equals("") ? s.base + "files/" + brochure : brochure)
                    .put("logo", s.link("exhibitors/" + e.getString("logo")))
                    .put("pic", s.link("exhibitors/" + e.getString("pic")))
                    .put("delgate_id", d == null ? "" : d.getString("delegate_id"))
                    .put("delegate_name", d == null ? "" : d.getString("badge"))
                    .put("delegate_image_link", d == null ? "" : s.photo(d))
                    .put("fcm_user_id", d == null ? "" : d.optString("fcm_user_id"))
                    .put("block_chat", d == null ? "" : d.optString("chat"))
                    .put("block_appoint", d == null ? "" : d.optString("appointment"))
                    .put("product_list", items(s, e, "product_items", "product"))
                    .put("file_list", items(s, e, "files", "file"))
                    .put("link_list", items(s, e, "links", "link"));
            JSONArray team = new JSONArray();
            for (int i = 0; i < e.getJSONArray("team").length(); i++) {
                JSONObject m = s.delegate(e.getJSONArray("team").getString(i));
                team.put(item(m.getString("delegate_id"), "delegate", s.photo(m), m.getString("badge"),
                        m.getString("designation"), ""));
            }
            return list(new JSONArray().put(info.put("delegate_list", team)));
        });
        s.on("exhibitor_scanned_list", call -> {
            JSONArray info = new JSONArray();
            String me = call.delegate == null ? "" : call.delegate.getString("delegate_id");
            for (JSONObject scan : rows(s, "exhibitor_scans")) {
                JSONObject e = s.find("exhibitors", "id", scan.getString("exhibitor_id"));
                if (scan.getString("delegate_id").contentEquals(me) && e != null) {
                    info.put(row(s, e));
                }
            }
            return list(info);
        });
        s.on("venue_navigation", call -> {
            JSONArray info = new JSONArray();
            for (JSONObject v : rows(s, "venue_places")) {
                info.put(new JSONObject(v, new String[]{"id", "name", "latitude", "longitude"}));
            }
            return list(info);
        });
        s.on("sponsor_list", call -> {
            Map<String, JSONArray> byCategory = new LinkedHashMap<>();
            for (JSONObject sp : rows(s, "sponsors")) {
                byCategory.computeIfAbsent(sp.getString("category_name"), k -> new JSONArray())
                        .put(new JSONObject(sp, new String[]{"sponsor_id", "sponsor_name", "sponsor_website", "sponsor_date"})
                                .put("sponsor_image", s.link("sponsors/" + sp.getString("image"))));
            }
            return list(grouped(byCategory, "sponsors"));
        });
        // Each category's contacts by priority, "1" first
        s.on("support_list", call -> {
            List<JSONObject> contacts = rows(s, "support");
            contacts.sort(Comparator.comparingInt(c -> parse(c.optString("support_priority"), 99)));
            Map<String, JSONArray> byCategory = new LinkedHashMap<>();
            for (JSONObject c : contacts) {
                byCategory.computeIfAbsent(c.getString("category_name"), k -> new JSONArray())
                        .put(new JSONObject(c, new String[]{"support_id", "support_name", "support_mobile", "support_priority"}));
            }
            return list(grouped(byCategory, "supports"));
        });
        s.on("logistics", call -> {
            JSONArray info = new JSONArray();
            for (JSONObject l : rows(s, "logistics")) {
                Object file = l.opt("logistics_file");
                info.put(new JSONObject().put("logistics_type", l.getString("logistics_type"))
                        .put("logistics_name", l.getString("logistics_name"))
                        .put("logistics_file", file instanceof String ? s.base + "files/" + file : file));
            }
            return list(info);
        });
        s.on("del_pickup", call -> {
            JSONArray info = new JSONArray();
            String me = call.delegate == null ? "" : call.delegate.getString("delegate_id");
            for (JSONObject p : rows(s, "pickups")) {
                if (p.getString("delegate_id").contentEquals(me)) {
                    info.put(new JSONObject(p, new String[]{"pickup_date", "pickup_time", "pickup_place",
                            "pickup_vehicle_no", "pickup_driver_name", "pickup_driver_phone"}));
                }
            }
            return list(info);
        });
    }

    private static List<JSONObject> rows(EventServer s, String name) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < s.rows(name).length(); i++) {
            rows.add(s.rows(name).getJSONObject(i));
        }
        return rows;
    }

    /** An empty filter takes every row. */
    private static boolean matches(JSONObject row, String key, String value) {
        return value.isEmpty() || row.optString(key).contentEquals(value);
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An exhibitor as the lists show it. */
    private static JSONObject row(EventServer s, JSONObject e) throws JSONException {
        return new JSONObject(e, new String[]{"id", "name", "about", "exhibitor_stall_no"})
                .put("logo", s.link("exhibitors/" + e.getString("logo")))
                .put("pic", s.link("exhibitors/" + e.getString("pic")));
    }

    /** An exhibitor's products, files or links, each row of one type. */
    private static JSONArray items(EventServer s, JSONObject e, String key, String type) throws JSONException {
        JSONArray rows = e.getJSONArray(key), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String file = r.optString("file");
            out.put(item(r.getString("id"), type, s.link("exhibitors/" + r.optString("img", type + ".png")),
                    r.getString("title"), "", type.equals("file") ? s.base + "files/" + file : file));
        }
        return out;
    }

    private static JSONObject item(String id, String type, String img, String title, String subtitle, String file) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("img", img).put("title", title)
                .put("subtitle", subtitle).put("file", file);
    }

    private static JSONArray grouped(Map<String, JSONArray> byCategory, String key) throws JSONException {
        JSONArray info = new JSONArray();
        for (Map.Entry<String, JSONArray> c : byCategory.entrySet()) {
            info.put(new JSONObject().put("category_name", c.getKey()).put(key, c.getValue()));
        }
        return info;
    }
}
