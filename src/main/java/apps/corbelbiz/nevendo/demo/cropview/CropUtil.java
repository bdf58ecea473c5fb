/*
 * Static helpers only. decodeBitmap reads the source twice, first for its bounds alone to pick a
 * power-of-two sample size, then for pixels, and then asks exifRotation how far to turn the
 * result. saveOutput compresses a bitmap into a stream. Every uri goes through openInput or
 * openOutput, which treat a uri with no scheme or a file scheme as a path and send any other uri
 * to the content resolver. Each stream is closed in a finally through closeQuietly, and failures
 * are logged under the tag "cat" and returned as false or null instead of thrown.
 */
package apps.corbelbiz.nevendo.demo.cropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work of the cropper: reading the picture to crop (scaled down to fit in memory, turned
 * upright from its EXIF orientation) and writing a crop out as JPEG.
 */
public class CropUtil {

    /**
     * The private constructor means no instance is ever made; every member is static.
     */
    private CropUtil() {
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to dest, a file:// or content://
     * uri. Returns whether it was written.
     */
    public static boolean saveOutput(Context context, Uri dest, Bitmap bitmap, int quality) {
        // Returning here, before any stream is opened, leaves out null, so the finally block has
        // nothing to close.
        if (bitmap == null || dest == null) {
            Log.d("cat", "saveOutput: nothing to write to " + dest);
            return false;
        }
        OutputStream out = null;
        try {
            out = openOutput(context, dest);
            // Only the content-resolver branch of openOutput can yield null; the file branch
            // either returns a stream or throws.
            if (out == null) {
                Log.d("cat", "saveOutput: cannot open " + dest);
                return false;
            }
            // The result of compress is what the method returns; flush pushes out buffered bytes
            // before the finally block closes the stream.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return written;
        } catch (IOException | SecurityException e) {
            Log.d("cat", "saveOutput: " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Decodes the image at source so that neither side exceeds maxSize (halving it as often as
     * needed), turned by its EXIF orientation. Returns null when it cannot be read.
     */
    static Bitmap decodeBitmap(Context context, Uri source, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels. It consumes the
        // stream, so a fresh one is opened for the real decode below.
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = openInput(context, source);
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            Log.d("cat", "decodeBitmap: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
        // BitmapFactory leaves the bounds at -1 when the data cannot be decoded, so a non-image is
        // caught here before any pixel memory is used.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.d("cat", "decodeBitmap: not an image " + source);
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Integer division with a doubling sample size. For a 4000x3000 source and maxSize 2048:
        // at 1, 4000 > 2048, so it becomes 2; at 2, 2000 and 1500 both fit, giving about
        // 2000x1500.
        while (bounds.outWidth / options.inSampleSize > maxSize
                || bounds.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try {
            in = openInput(context, source);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.d("cat", "decodeBitmap: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null) {
            return null;
        }

        // The turn is applied after sampling, so the matrix works on the smaller bitmap. A 90 or
        // 270 degree turn swaps the width and height.
        int rotation = exifRotation(context, source);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** Degrees the picture must be turned clockwise to stand upright (0 when unknown). */
    private static int exifRotation(Context context, Uri source) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            // From API 24 ExifInterface can read a stream, so content uris work. Below that, only
            // file paths are read, and a content uri gets 0.
            if (Build.VERSION.SDK_INT >= 24) {
                in = openInput(context, source);
                exif = new ExifInterface(in);
            } else if (isFile(source)) {
                exif = new ExifInterface(source.getPath());
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.d("cat", "exifRotation: " + e);
        } finally {
            closeQuietly(in);
        }
        if (exif == null) {
            return 0;
        }
        // Only the three plain rotations are mapped; mirrored orientations and a missing tag fall
        // through to 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    private static InputStream openInput(Context context, Uri uri) throws IOException {
        if (isFile(uri)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; turning that into an IOException gives callers a single
        // failure path.
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if (isFile(uri)) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        return context.getContentResolver().openOutputStream(uri);
    }

    /**
     * A failing close is swallowed so a finally block never replaces the method's result with an
     * exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that will not close
            }
        }
    }
}
