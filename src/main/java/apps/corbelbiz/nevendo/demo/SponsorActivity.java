/*
 * Shows sponsors grouped by category and keeps their logo images on local storage. onCreate reads
 * the guest flag, sets the toolbar title and builds the adapter. getJson then fetches the list
 * with the saved token, appends to arrayList in place and refreshes the adapter. After a full
 * parse, checkFile looks for each sponsor image under GlobalStuffs.imagepath and starts a
 * DownloadImage task for each one that is absent. Guests get an alert instead of the badge screen
 * or the scanner.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.SponsorFirstAdapter;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * The adapter receives this list in onCreate, and getJson only appends to it afterwards. It is
     * never cleared here.
     */
    ArrayList<CategorySponsorModel> arrayList = new ArrayList<>();
    SponsorFirstAdapter adapter;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Read once in onCreate and used by both click handlers, so a later change to the preference
     * is seen only when the activity is created again.
     */
    Boolean guest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

      globalStuffs =new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest=pref.getBoolean(GlobalStuffs.Prefguest, false);
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        // menusModel is a shared static value. When it is null the title falls back to fixed text;
        // otherwise the menu's own name is shown.
        if (GlobalStuffs.menusModel==null)
        {
            title.setText("Sponsors");
        }
        else

            title.setText(GlobalStuffs.menusModel.getMenusName());

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                         Intent intent =new Intent(SponsorActivity.this, UserBadge.class);
                         startActivity(intent);
            } else {

                globalStuffs.GuestAlert(SponsorActivity.this);

            }

        });

        findViewById(R.id.btScan).setOnClickListener(v -> {
            if (!guest) {
                    GlobalStuffs.CaptureActivity(SponsorActivity.this);
                    } else {
                globalStuffs.GuestAlert(SponsorActivity.this);

            }
        });

        recyclerView = findViewById(R.id.recycler_one);
        // Built over the still empty list before any request is sent, so the screen starts blank
        // until the response is parsed.
        adapter = new SponsorFirstAdapter(arrayList,SponsorActivity.this);
        recyclerView.setAdapter(adapter);
        getJson();
        GlobalStuffs.setBannerAds("sponsor_list",this);

    }
    /**
     * With a null body, Volley's JsonObjectRequest sends a GET. The token travels in the URL.
     */
    private void getJson() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // An empty saved token is still appended, as "&token=" with nothing after it.
        String url= GlobalStuffs.domain + "sponsor_list"+ "&token=" + token;
        // The logged URL leaves out the token part.
        Log.d("sponsor", "getJson: "+GlobalStuffs.domain + "sponsor_list");
        JsonObjectRequest     jsonObjectRequest = new JsonObjectRequest(url,null, object -> {
            Log.d("sponsor", "onResponse: "+ object.toString());
            try {
                // Any missing key in the response throws JSONException, which drops the rest of
                // the parsing; categories already added stay in the list and the catch shows them.
                if (object.getBoolean("status")) {

                    JSONArray jsonArray = object.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(i);
                        CategorySponsorModel category = new CategorySponsorModel();
                        category.setName(categoryObject.getString("category_name"));
                        JSONArray sponsorArray = categoryObject.getJSONArray("sponsors");

                        ArrayList<SponsorModel> list =new ArrayList<>();
                        for (int j = 0; j < sponsorArray.length(); j++) {
                            JSONObject sponsorObject = sponsorArray.getJSONObject(j);
                            SponsorModel model= new SponsorModel();
                            model.setId(sponsorObject.getString("sponsor_id"));
                            model.setSponsor_name(sponsorObject.getString("sponsor_name"));
                            model.setSponsor_image(sponsorObject.getString("sponsor_image"));
                            model.setSponsor_website(sponsorObject.getString("sponsor_website"));
                            model.setSponsor_date(sponsorObject.getString("sponsor_date"));

                            list.add(model);
                        }
                        category.setSponsor(list);
                        arrayList.add(category);
                    }
                    // Runs only after every category has been parsed. It only starts background
                    // tasks and returns at once, so the refresh below is not held up by downloads.
                    checkFile();
                    adapter.notifyDataSetChanged();
                } else {
                    // Only the invalid-token message leads anywhere. Any other failure message
                    // leaves the list empty with nothing shown.
                    if (object.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(SponsorActivity.this);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Images for these categories are not checked, since checkFile is reached only
                // when the whole response parses.
                adapter.notifyDataSetChanged();
            }
        }, error -> {
            // Network failures appear as a short toast with the Volley error text, and the list
            // stays as it was.
            Toast.makeText(SponsorActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
         });
        // A 1 second timeout with 10 retries and backoff 1.0 doubles each try's timeout, so a slow
        // server gets up to 11 attempts.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);

      AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Downloads one image on a background thread. It takes the file name first and then the URL,
     * and always returns null, so onPostExecute has nothing to act on.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            File folder = new File(GlobalStuffs.imagepath);
            String fileName = strings[0];
            String fileUrl = strings[1];
            try {
                // Spaces are the only characters escaped. For example, ".../my logo.png" becomes
                // ".../my%20logo.png".
                URL url = new URL(fileUrl.replace(" ", "%20"));
                if (!folder.exists()) {


                    folder.mkdirs();
                }
                // Bytes go to a ".part" file first and are renamed only after the whole copy.
                // checkFilestatus looks for the final name, so it never counts a half-written
                // image as present.
                File tempFile = new File(folder, fileName + ".part");
                File imageFile = new File(folder, fileName);
                Log.e("file", fileName + " ");
                URLConnection con = url.openConnection();
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(tempFile));
                int totalSize = con.getContentLength();
                // openStream opens its own connection, separate from con. Data is copied in
                // 1024-byte chunks through an 8192-byte buffer.
                InputStream is = new BufferedInputStream(url.openStream(), 8192);
                byte[] data = new byte[1024];

                int count;
                while ((count = is.read(data)) != -1) {
                    fos.write(data, 0, count);

                }
                fos.flush();
                fos.close();
                is.close();
                // If an IOException stops the copy, this rename is skipped. The image then still
                // counts as missing and is requested again the next time checkFile runs.
                tempFile.renameTo(imageFile);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

    /**
     * Walks every sponsor of every category and starts one download for each image whose derived
     * file name is not on disk. Two sponsors that share a file name are both queued, because no
     * download has finished when the second one is checked.
     */
    private void checkFile() {
        for (int i = 0; i < arrayList.size(); i++) {

            for (int j=0;j<arrayList.get(i).getSponsor().size();j++)
            {
                String image =arrayList.get(i).getSponsor().get(j).getSponsor_image();
                String filename = GlobalStuffs.getFileNameFromUrl(image);

                if (!checkFilestatus(filename)) {
                    // The file name is passed first and the URL second, the order in which
                    // doInBackground reads them.
                    new DownloadImage().execute(filename, image);
                }
            }

        }

    }
    /**
     * True only when a file with exactly this name exists under GlobalStuffs.imagepath. A leftover
     * ".part" file does not count.
     */
    private boolean checkFilestatus(String filename) {
        File file = new File(GlobalStuffs.imagepath, filename);
        Log.e("check file", "status >>");
        if (file.exists()) {
            return true;
        } else {
            Log.e("file Not found", " >>");
            return false;
        }
    }

}
