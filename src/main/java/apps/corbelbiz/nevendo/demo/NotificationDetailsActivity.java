/*
 * Shows one notification's title, content, date and time, all taken from the launching intent's
 * extras. When the extras include an id and the status is not "20", getJSON posts a mark-read
 * request for that id with the saved token. The screen shows nothing else from that response: a
 * false status with the invalid-token message hands off to GlobalStuffs.InvalidToken, and any
 * other outcome is ignored.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends AppCompatActivity {
    TextView title, content, date, time;
    String id, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_data);

// iconleft back
        AppCompatImageView ivback = findViewById(R.id.ivleftIcon);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
// user badge
        AppCompatImageView ivBadge = findViewById(R.id.imageView7);
        ivBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationDetailsActivity.this, UserBadge.class);
                startActivity(intent);
            }
        });

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Notification");

       title = findViewById(R.id.notititle);
        content = findViewById(R.id.noticontent);
        date = findViewById(R.id.notidate);
        time = findViewById(R.id.notitime);


        // The fields are filled only when the intent carries an "id" extra; otherwise the layout's
        // own text stays.
        if (getIntent().hasExtra("id")) {

            Bundle bundle = getIntent().getExtras();
            String tit = bundle.getString("title");
            Log.e("bundle", bundle.toString() + " " + tit);

             id = bundle.getString("id");
            title.setText(bundle.getString("title"));
            content.setText(bundle.getString("content"));
            date.setText(bundle.getString("date"));
            time.setText(bundle.getString("time"));
            status = bundle.getString("status");
             // Whenever id is present, status must be too, because equals is called on it
             // directly. Only a status of exactly "20" skips the request.
             if(id!=null){
                 if(!status.equals("20")){
                getJSON();}}
        }
    }

    public void getJSON(){
        GlobalStuffs globalStuffs;
        globalStuffs = new GlobalStuffs();
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String prefToken = pref.getString(GlobalStuffs.PrefToken, "");

        // The token and the id are both sent in the query string, and the request has no body.
        String url= GlobalStuffs.NotificationMarkreadURL + "&token=" + prefToken + "&id=" + id;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + GlobalStuffs.NotificationMarkreadURL + "  urlprDe response>>>>>>>>>>>>"
                        + response.toString());

                try {
                    boolean success = response.getBoolean("status");
                    // A true status needs no action. A false status with any message other than
                    // the invalid-token one is silently ignored.
                    if (!success) {
                        if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(NotificationDetailsActivity.this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }

            }
        }, error -> {
            error.printStackTrace();
        });


        // With a multiplier of 1, each retry doubles the timeout: 2000, 4000, 8000 ms and so on,
        // for up to 11 attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, (float) 1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
