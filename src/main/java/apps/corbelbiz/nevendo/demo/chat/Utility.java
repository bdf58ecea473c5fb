package apps.corbelbiz.nevendo.demo.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission check before a chat photo is taken or picked.
 */
public class Utility {

    /** The request code ChatActivity.onRequestPermissionsResult resumes the chosen action on. */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * True when the storage permission (below Android 13, where it still exists) and the camera
     * permission (the manifest declares it, so the camera intent needs it granted) are both held;
     * otherwise asks for the missing ones, storage first, with request code 123 and returns false.
     */
    public static boolean checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        // From Android 13 on the storage permission is not checked, so only the camera can be
        // missing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (missing.isEmpty()) {
            return true;
        }
        // context must be an Activity or the cast throws ClassCastException. The answer comes
        // later through onRequestPermissionsResult, so false means wait, not refused.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]),
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        return false;
    }
}
