/*
 * Shows the user's digital ID: the delegate ID and badge name from preferences, plus a QR code and
 * a Code 128 barcode of that ID. onCreate reads the values, then one background task builds the QR
 * image and then the barcode. Each step hands its bitmap to the UI thread through runOnUiThread.
 * The QR path draws with colour resources at a fixed 300 pixel size. The barcode goes through
 * getBitmap and encodeAsBitmap, which choose a character set and return null when encoding fails.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class UserBadge extends AppCompatActivity {
    ImageView qrCode,barCode;
    TextView delegateId,tvDelegateName;

    /**
     * Set in onCreate from preferences before the background task that reads it starts. It is
     * empty when no ID is saved.
     */
    String badgeId="";
    /**
     * Opaque ARGB values used only by encodeAsBitmap; the QR path uses colour resources instead.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    SharedPreferences pref;
    GlobalStuffs  globalStuffs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_badge);

        globalStuffs =new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("My Digital ID");

        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppCompatImageView badge= findViewById(R.id.imageView7);
        // Hidden here, because the other screens in this app open this activity from that same
        // icon.
        badge.setVisibility(View.GONE);

        qrCode = findViewById(R.id.ivQRCode);
        barCode = findViewById(R.id.ivBarCode);
        delegateId = findViewById(R.id.tvDelegateID);
        tvDelegateName = findViewById(R.id.tvDelegateName);

        badgeId = pref.getString(GlobalStuffs.PrefDelegateID,"");
        delegateId.setText(badgeId);
        tvDelegateName.setText(pref.getString(GlobalStuffs.PrefBadge,""));

        // Both encoders run in one background runnable, QR first. Views are touched only inside
        // runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                createqrcode();
                createbarcode();
            }
        });
    }

    private void createbarcode() {
        final Point size;
        // The display size is read off the UI thread. The barcode is as wide as the screen in
        // pixels and 90 pixels tall.
        Display display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getBitmap may return null, and setImageBitmap(null) leaves the view without an
                // image.
                barCode.setImageBitmap(getBitmap(badgeId,size.x,90));
            }
        });


    }


    private void createqrcode( ) {
        // With no saved ID no QR code is drawn.
        if(!badgeId.contentEquals("")){
            try {
                final Bitmap bitmap = TextToImageQREncode(badgeId);
                if(bitmap!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCode.setImageBitmap(bitmap);
                        }
                    });
                }

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

    }

    private Bitmap TextToImageQREncode(String value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // Asks for a 300 by 300 matrix with no hints. ZXing scales the code to fill that size.
            bitMatrix = new MultiFormatWriter().encode(
                    value,
                    BarcodeFormat.QR_CODE,
                    300, 300, null
            );

        } catch (IllegalArgumentException e) {

            // The encoder rejected the input, so null is returned, and createqrcode treats that as
            // nothing to draw.
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Each set module becomes the Black colour resource and each clear one the white
                // resource, looked up again for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The row stride is the 300 requested from the encoder above.
        bitmap.setPixels(pixels, 0, 300, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }



    /**
     * Turns text into an ARGB_8888 bitmap in any ZXing format. It returns null for null text or
     * when the writer rejects the format or size, and lets WriterException reach the caller.
     */
    private static Bitmap encodeAsBitmap(String toEncode, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        BitMatrix result;
        String contentsToEncode = toEncode;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character set hint is added only when guessAppropriateEncoding finds one. Otherwise
        // hints stays null and the writer uses its default.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            result = writer.encode(contentsToEncode, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException e) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, and null otherwise. For example,
     * "D1024" gives null, and "é" (0xE9) also gives null, while a string with the euro sign
     * (U+20AC) gives "UTF-8".
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * creating bitmap of ticket id
     */

    public static Bitmap getBitmap(String contents, int displayWidth, int displayHeight) {
        Bitmap bitmap;

        try {
            // Encodes as Code 128 at the given size. Any WriterException is logged and turned into
            // null, so callers only need a null check.
            bitmap = encodeAsBitmap(contents, BarcodeFormat.CODE_128,displayWidth,displayHeight);
        } catch (WriterException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
