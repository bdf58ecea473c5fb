package apps.corbelbiz.nevendo.demo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the app's push notifications: a plain one with title and message, or a big one that also
 * shows a picture downloaded from a link; tapping either opens the intent it was given.
 */
public class MyFcmNotificationManager {

    public static final String CHANNEL_ID = "event_notifications";
    public static final String CHANNEL_NAME = "Event notifications";

    /** Each notification gets its own id, so a new one does not replace the ones still shown. */
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    private final Context mCtx;

    public MyFcmNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /** A notification with the title and the message, opening intent when tapped. */
    public void showSmallNotification(String title, String message, Intent intent) {
        int id = nextId.incrementAndGet();
        NotificationCompat.Builder builder = builder(id, title, message, intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(id, builder);
    }

    /**
     * A notification that shows the picture at imageUrl below the title and the message; when the
     * picture cannot be downloaded, the small notification is shown instead. Downloads on the
     * calling thread, so it is called from the messaging service's background thread.
     */
    public void showBigNotification(String title, String message, String imageUrl, Intent intent) {
        Bitmap picture = getBitmapFromURL(imageUrl);
        if (picture == null) {
            showSmallNotification(title, message, intent);
            return;
        }
        int id = nextId.incrementAndGet();
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(message)
                .bigPicture(picture);
        NotificationCompat.Builder builder = builder(id, title, message, intent)
                .setLargeIcon(picture)
                .setStyle(style);
        notify(id, builder);
    }

    private NotificationCompat.Builder builder(int id, String title, String message, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, id, intent, flags);
        return new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.mipmap.event_details)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis());
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(id, builder.build());
        Log.d("cat", "notification " + id + " posted");
    }

    /** The picture at the link, or null when it cannot be fetched or decoded. */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            Log.d("cat", "notification picture not loaded: " + e);
            return null;
        }
    }
}
