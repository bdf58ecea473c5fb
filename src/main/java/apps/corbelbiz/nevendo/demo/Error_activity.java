package apps.corbelbiz.nevendo.demo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The no-connection screen: it stays until the device is connected again, then goes back to the
 * screen that opened it.
 */
public class Error_activity extends AppCompatActivity {

    GlobalStuffs globalStuffs = new GlobalStuffs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        findViewById(R.id.btRetry).setOnClickListener(v -> {
            if (globalStuffs.isNetworkConnected(this)) {
                finish();
            } else {
                Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (globalStuffs.isNetworkConnected(this)) {
            finish();
        }
    }
}
