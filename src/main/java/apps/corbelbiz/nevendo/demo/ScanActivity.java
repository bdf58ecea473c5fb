/*
 * Opens the camera while this screen is in front and sends each scanned text, with the saved
 * token, in a POST to the scan-badge service. The reply picks the next screen. An exhibitor_id
 * leads to the exhibitor details, and any other success leads to the delegate details; each first
 * puts its ID into GlobalStuffs, and this screen then finishes. A refusal with the invalid-token
 * message goes to GlobalStuffs.InvalidToken. Any other refusal shows the server's message and
 * opens the camera again.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apps.corbelbiz.nevendo.demo.camera.ScanCamera;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;

/**
 * The QR scanner: asks the camera for a code, records the scanned badge (its text is the
 * delegate ID, as UserBadge encodes it) or exhibitor code (its ID) with the server and opens that
 * delegate's profile or exhibitor's details.
 */
public class ScanActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by onScanned for the login token.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Scan Badge");
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens each time the screen returns and closes in onPause, so it is held only
        // while this screen is in front.
        ScanCamera.open(this::onScanned);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScanCamera.close();
    }

    private void onScanned(String code) {
        Log.d("cat", "scanned " + code);
        // Uri.encode keeps a scanned text that holds query characters inside its own parameter, so
        // "A&B" is sent as "A%26B".
        String url = GlobalStuffs.scanBadgeURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "")
                + "&scanned_id=" + Uri.encode(code);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            try {
                // The exhibitor test comes first, because both kinds of success carry status true.
                if (response.getBoolean("status") && response.has("exhibitor_id")) {
                    GlobalStuffs.setExhibitorID(response.getString("exhibitor_id"));
                    startActivity(new Intent(this, ExhibitorsDetailsActivity.class));
                    finish();
                } else if (response.getBoolean("status")) {
                    GlobalStuffs.setDelegateID(response.getString("delegate_id"));
                    startActivity(new Intent(this, DelegateDetailsActivity.class));
                    finish();
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(this);
                } else {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    ScanCamera.open(this::onScanned);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Log.d("cat", "scan error " + error));
        // The timeout is 2 s with one retry; the default backoff multiplier of 1 doubles the
        // timeout, so the second try waits 4 s.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }
}
