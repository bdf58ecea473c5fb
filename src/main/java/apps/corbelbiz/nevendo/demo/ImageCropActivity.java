/*
 * Lets the user crop a picture to a square and upload it as the profile picture. onCreate copies
 * the image named by the "uri" extra into one JPEG in the cache directory, which setData and
 * rotate both read by the same name. The toolbar end button works in two steps tracked by
 * iscropped. The first tap crops on a background thread and shows the result. The second starts
 * the multipart upload, stores the crop as Base64 in shared preferences and GlobalStuffs, and
 * returns RESULT_OK. croppedBitmap is the state shared by cropping, rotating, storing and
 * uploading.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.cropview.CropUtil;
import apps.corbelbiz.nevendo.demo.cropview.CropView;
import apps.corbelbiz.nevendo.demo.lib.VolleyMultipartRequest;
import apps.corbelbiz.nevendo.demo.lib.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int REQUEST_PICK = 9162;
    /**
     * One cache file name shared by saveFile, setData and rotate, so each new image or rotation
     * overwrites the previous one.
     */
    String file_name = "temporary_file.jpg";
    private CropView cropView;
    private ImageView resultIv;
    private LinearLayout btnlay;
    private Bitmap croppedBitmap;
    private AppCompatButton doneBtn, cancelBtn;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        pref = getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);

        cropView = findViewById(R.id.cropView);
        resultIv = findViewById(R.id.resultIv);
        btnlay = findViewById(R.id.btnlay);
        doneBtn = findViewById(R.id.doneBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        findViewById(R.id.resetBtn).setOnClickListener(this);
        // Without a "uri" extra, nothing is loaded into the crop view.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imageUri = extras.getString("uri");
            if (imageUri != null) {
                Uri filepath = saveFile(imageUri);
                setData(filepath);
            }
        }
        findViewById(R.id.tvToolbarTitleLeft).setOnClickListener(view -> finish());
        tvend = findViewById(R.id.tvToolbarTitleEnd);
        tvend.setOnClickListener(view -> {
            RightClick();
        });
        findViewById(R.id.fab_rotate).setOnClickListener(view -> rotate());
    }

    /**
     * On an IOException the stream is closed, the user is told and the screen closes; the uri is
     * still returned.
     */
    private Uri saveFile(String path) {
        Uri imageUri = Uri.parse(path);
        File fileToSave = new File(getCacheDir(), file_name);
        try (OutputStream outStream = new FileOutputStream(fileToSave)) {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            // Recompressed at quality 70, so the crop view works on this copy rather than on the
            // source uri.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not open the picture", Toast.LENGTH_SHORT).show();
            finish();
        }
        return Uri.fromFile(fileToSave);
    }

    boolean iscropped = false;
    AppCompatTextView tvend;

    /**
     * While iscropped is false a tap crops; after that a tap uploads.
     */
    private void RightClick() {
        if (!iscropped) {
            CropData();
        } else {
            Toast.makeText(this, "Uploading Pic...", Toast.LENGTH_SHORT).show();
            // upload only queues the request. The activity finishes right after, and RESULT_OK is
            // set whatever the upload's outcome.
            upload();
            SharedPreferences.Editor editor = pref.edit();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Stored at quality 100, unlike the cache file's 70. Base64.DEFAULT breaks the text
            // into lines of 76 characters.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            editor.putString(GlobalStuffs.PrefDPImage, image);
            editor.apply();
            GlobalStuffs.base64Image = image;
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * The crop view reads the cache file written by saveFile. The argument only decides whether to
     * load, by requiring a non-empty path.
     */
    private void setData(Uri imageUri) {
        File fileToSave = new File(getCacheDir(), file_name);
        cropView.setVisibility(View.VISIBLE);
        if (!imageUri.getPath().contentEquals("")) {
            cropView.of(Uri.fromFile(fileToSave)).asSquare().initialize(this);
        }

    }

    private void CropData() {
        Toast.makeText(this, "Cropping Image Please Wait", Toast.LENGTH_SHORT).show();
        // getOutput runs off the main thread, and the views change only in the posted block. Until
        // that block runs iscropped stays false, so another tap starts a second crop.
        new Thread() {
            public void run() {
                croppedBitmap = cropView.getOutput();
                runOnUiThread(() -> {
                    cropView.setVisibility(View.GONE);
                    resultIv.setVisibility(View.VISIBLE);
                     resultIv.setImageBitmap(croppedBitmap);
                    iscropped = true;
                    tvend.setText("Upload");
                    tvend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, 0, 0);

                });
            }
        }.start();
    }

    /**
     * Rotates 90 degrees clockwise and rewrites the cache file at quality 100; for example, an
     * 800x600 image becomes 600x800.
     */
    private void rotate() {
        File fileToSave = new File(getCacheDir(), file_name);
        if (fileToSave.exists()) {
            try {
                // Decoding must come before the stream below is opened, since FileOutputStream
                // truncates the file.
                Bitmap bmp = iscropped ? croppedBitmap : BitmapFactory.decodeFile(fileToSave.getAbsolutePath());
                OutputStream outStream = new FileOutputStream(fileToSave);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                // Set in both modes. In crop mode the next CropData replaces it.
                croppedBitmap = bmp;
                outStream.flush();
                outStream.close();
                if (iscropped) {
                    resultIv.setImageBitmap(bmp);
                } else {
                    // Before cropping, the crop view is reinitialised from the rotated file.
                    cropView.of(Uri.fromFile(fileToSave)).asSquare().initialize(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The reset and cancel buttons both call reset.
        switch (v.getId()) {
            case R.id.resetBtn:
                reset();
                break;
            case R.id.doneBtn: {

                // The dialog cannot be cancelled, and it is dismissed only after the crop is
                // saved.
                final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait…", true, false);
                cropView.setVisibility(View.GONE);
                btnlay.setVisibility(View.GONE);
                resultIv.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        croppedBitmap = cropView.getOutput();
                        runOnUiThread(() -> resultIv.setImageBitmap(croppedBitmap));
                        Uri filepath = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        // Saves at quality 90 to a separate "cropped" cache file, leaving the
                        // shared file untouched.
                        CropUtil.saveOutput(ImageCropActivity.this, filepath, croppedBitmap, 90);
                        runOnUiThread(dialog::dismiss);
                    }
                }.start();
            }
            break;
            case R.id.cancelBtn:
                reset();
                break;
        }
    }

    /**
     * Only hides views and clears the image; croppedBitmap and iscropped keep their values.
     */
    private void reset() {
        cropView.setVisibility(View.GONE);
        resultIv.setVisibility(View.GONE);
        btnlay.setVisibility(View.GONE);
        resultIv.setImageBitmap(null);
    }

    /**
     * Multipart POST to GlobalStuffs.domain with the stored token and a fixed type. The reply is
     * only logged.
     */
    private void upload() {
        String url = GlobalStuffs.domain;
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("snapupload", "onResponse: " + response);
                    }
                }, error -> Log.d("error response ", " " + error)) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("type", "profile_pic_upload2");
                return params;
            }

            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                try {
                    File fileToSave = new File(getCacheDir(), file_name);
                    // With no cropped bitmap, the request carries only the text fields.
                    if (croppedBitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] imageBytes = bos.toByteArray();
                        // Names the part by whole seconds since the epoch; for example,
                        // currentTimeMillis 5000 gives "5.JPEG".
                        long timeInSeconds = System.currentTimeMillis() / 1000;

                        String imgname = timeInSeconds + ".JPEG";
                        params.put("pic", new DataPart(imgname, imageBytes, "image/JPEG"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        // 50 s timeout with one retry, whose timeout the backoff of 1.0 doubles.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);
    }


}
