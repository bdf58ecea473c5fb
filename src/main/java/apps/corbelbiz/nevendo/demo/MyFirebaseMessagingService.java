/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. A message with a data
 * payload is parsed from its text form. A message without one has its notification title and body
 * wrapped under a "data" key, so both paths give sendPushNotification the same shape.
 * sendPushNotification reads the title, the message and an optional image. It then asks
 * MyFcmNotificationManager for a small notification, or for a big one when an image is present,
 * each built with an intent for HomeScreenActivity.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map's string form is parsed as JSON; any parse failure is logged here
                // and no notification is shown.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                sendPushNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        } else {
            try {
                // Any exception in this branch is printed and nothing is shown, including a
                // message that has no notification part either.
                JSONObject obj = new JSONObject();
                obj.put("title", remoteMessage.getNotification().getTitle());
                obj.put("message", remoteMessage.getNotification().getBody());
                JSONObject json = new JSONObject();
                json.put("data", obj);
                sendPushNotification(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects {"data": {"title", "message", optional "image"}}; a missing title or message ends in
     * the JSONException catch with no notification.
     */
    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            JSONObject object = json.getJSONObject("data");
            String title = object.getString("title");
            String message = object.getString("message");
            String image = "";

            try {
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // image empty.
                if (!object.isNull("image")) {
                    image = object.getString("image");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyFcmNotificationManager mFcmNotificationManager = new MyFcmNotificationManager(getApplicationContext());

            Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            // An image of "" or the literal text "null" gives the small notification. For example,
            // "image": "null" sent as text is treated as no image.
            if (image.contentEquals("null") || image.contentEquals("")) {
                mFcmNotificationManager.showSmallNotification(title, message, intent);
            } else {
                mFcmNotificationManager.showBigNotification(title, message, image, intent);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
