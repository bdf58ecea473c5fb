package apps.corbelbiz.nevendo.demo.server;

import static apps.corbelbiz.nevendo.demo.server.EventServer.fail;
import static apps.corbelbiz.nevendo.demo.server.EventServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * The replacement server's logins: the ID check, the OTP or password login, the guest login, spot
 * registration, the chat registration of a logged-in delegate and logout.
 */
class LoginActions {

    static void register(EventServer s) {
        // delegate_id may be the ID, the registered mobile or the email
        s.onOpen("validation", call -> {
            JSONObject d = lookUp(s, call.param("delegate_id").trim());
            if (d == null) {
                return fail("You are not a registered delegate");
            }
            return ok("OTP sent to your registered mobile and email")
                    .put("info", new JSONArray().put(badge(d)));
        });
        s.onOpen("login", call -> {
            JSONObject d = s.delegate(call.param("delegate_id"));
            if (d == null || !d.getString("password").contentEquals(call.param("user_password"))) {
                return fail("Invalid credentials");
            }
            d.put("fcm_token", call.param("fcm_token"));
            String id = d.getString("delegate_id");
            return ok("Successfully logged in").put("info", new JSONArray().put(badge(d)
                    .put("token", s.newToken(id))
                    .put("qr_image", s.link("qr/" + id + ".png"))
                    .put("barcode_image", s.link("barcode/" + id + ".png"))
                    .put("img_link", s.photo(d))));
        });
        s.onOpen("guest_login", call -> {
            if (call.param("device_id").isEmpty()) {
                return fail("Device not identified");
            }
            return ok("Welcome guest").put("info", new JSONArray().put(new JSONObject().put("token", s.newToken(""))));
        });
        // Spot registration: a new delegate whose OTP goes to the email given
        s.onOpen("spot_register", call -> {
            String email = call.param("user_email").trim();
            if (lookUp(s, email) != null) {
                return fail("This email is already registered");
            }
            JSONArray delegates = s.rows("delegates");
            JSONObject d = new JSONObject()
                    .put("delegate_id", "D" + (1001 + delegates.length()))
                    .put("badge", call.param("user_name"))
                    .put("email", email)
                    .put("mobile", call.param("user_phone"))
                    .put("company", call.param("user_company"))
                    .put("designation", call.param("user_designation"))
                    .put("country", call.param("user_country"))
                    .put("password", String.format("%04d", new SecureRandom().nextInt(10000)));
            delegates.put(d);
            return ok("Registered. The OTP is sent to " + email).put("info", new JSONArray().put(badge(d)));
        });
        s.on("chat_registration", call -> {
            if (call.delegate == null) {
                return fail("Please login as a delegate");
            }
            call.delegate.put("fcm_user_id", call.param("fcm_user_id"));
            return ok("Registered for chat");
        });
        s.on("logout", call -> {
            s.tokens.remove(call.token);
            return ok("Logged out");
        });
    }

    private static JSONObject lookUp(EventServer s, String key) throws JSONException {
        JSONObject d = s.delegate(key);
        if (d == null && !key.isEmpty()) {
            d = s.find("delegates", "mobile", key);
        }
        JSONArray delegates = s.rows("delegates");
        for (int i = 0; d == null && i < delegates.length(); i++) {
            if (delegates.getJSONObject(i).optString("email").equalsIgnoreCase(key) && !key.isEmpty()) {
                d = delegates.getJSONObject(i);
            }
        }
        return d;
    }

    private static JSONObject badge(JSONObject d) throws JSONException {
        return new JSONObject().put("badge", d.getString("badge")).put("delegate_id", d.getString("delegate_id"));
    }
}
