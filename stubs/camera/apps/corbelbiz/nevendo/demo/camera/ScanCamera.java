package apps.corbelbiz.nevendo.demo.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the camera behind the QR scanner, a device this build can't have. What is in
 * front of it is given as the text a QR or barcode decoder reads off the picture: the scanner
 * opens the camera with a callback, which gets that text on the main thread as soon as a code is
 * in front (already, or when one is put there), once per opening. With nothing in front nothing
 * is decoded.
 */
public class ScanCamera {

    /** Gets the decoded text of a code in front of the camera. */
    public interface Callback {
        void onDecoded(String text);
    }

    private static String inFront;
    private static Callback waiting;

    /** Holds a code with this text in front of the camera. */
    public static synchronized void show(String text) {
        inFront = text;
        decode();
    }

    /** Starts the camera; the callback gets the next code decoded. */
    public static synchronized void open(Callback callback) {
        waiting = callback;
        decode();
    }

    /** Stops the camera. */
    public static synchronized void close() {
        waiting = null;
    }

    private static void decode() {
        if (waiting != null && inFront != null) {
            Callback callback = waiting;
            String text = inFront;
            waiting = null;
            inFront = null;
            new Handler(Looper.getMainLooper()).post(() -> callback.onDecoded(text));
        }
    }
}
