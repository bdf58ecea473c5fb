/*
 * Shows one award's banner image, name and description from intent extras, with a card that opens
 * the award's website. onCreate reads the guest flag and wires the toolbar, then copies the extras
 * into the string fields, loads the image with Glide and fills the text views. Empty values and
 * the literal text "null" are treated alike. The name goes blank, the description card is hidden,
 * and a tap on the card shows a "No Attachment Available" toast instead of opening a link.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

public class AwardDetailsActivity extends AppCompatActivity {

    CardView layout;
    AppCompatImageView imgBanner;
    TextView tvCompany, tvDescription;
    CardView card_desc;
    /**
     * Start as empty strings but are overwritten in onCreate by the extras, which give null for
     * any absent key.
     */
    String id = "", company = "", image = "", website = "", date = "", description = "";
    GlobalStuffs globalStuffs;
    /**
     * Read once in onCreate, defaulting to false; it gates only the user-badge button here.
     */
    Boolean guest;
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_details);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        // layout1 is the tappable card whose click handler reads website at tap time.
        layout = findViewById(R.id.layout1);

        imgBanner = findViewById(R.id.imgBanner);
        tvCompany = findViewById(R.id.tvComapnyname);
        tvDescription = findViewById(R.id.tvDescription);
        card_desc = findViewById(R.id.card_desc);

        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Awards");

        AppCompatImageView back = findViewById(R.id.ivleftIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatImageView user = findViewById(R.id.imageView7);
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (guest == false) {
                    Intent i = new Intent(AwardDetailsActivity.this, UserBadge.class);
                    startActivity(i);
                }
                else {
                    globalStuffs.GuestAlert(AwardDetailsActivity.this);
                }
            }
        });

        // The activity must be started with extras; with none, getExtras returns null and the next
        // line throws NullPointerException.
        Bundle b = getIntent().getExtras();

        id = b.getString("id");

        // company, description and website must be present as extras, since contentEquals is
        // called on each and a null would throw.
        company = b.getString("company");

        image = b.getString("image");

        date = b.getString("date");

        description = b.getString("description");

        website = b.getString("website");

        Glide.with(this).load(image).into(imgBanner);

        // Both a blank value and the text "null" clear the name; only any other value is shown.
        if (!company.contentEquals("")){
            if (!company.contentEquals("null")){
                tvCompany.setText(company);
            }
            else {
                tvCompany.setText("");
            }
        }
        else
            tvCompany.setText("");

        if (!description.contentEquals("")){
            if (!description.contentEquals("null")){
                tvDescription.setText(description);
            }
            else {
                tvDescription.setText("");
                // Hiding the card removes the description block entirely rather than leaving an
                // empty box.
                card_desc.setVisibility(View.GONE);
            }
        }
        else {
            tvDescription.setText("");
            card_desc.setVisibility(View.GONE);
        }

       layout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              if (!website.contentEquals("")){
                  if (!website.contentEquals("null")){
                      openUrl(website);
                  }
                  else {
                      Toast.makeText(AwardDetailsActivity.this, "No Attachment Available", Toast.LENGTH_SHORT).show();
                  }
              }
              else {
                  Toast.makeText(AwardDetailsActivity.this, "No Attachment Available", Toast.LENGTH_SHORT).show();
              }
           }
       });


        // Passes the screen key awards_details, as the list screen passes awards_list.
        GlobalStuffs.setBannerAds("awards_details", AwardDetailsActivity.this);
    }


    /**
     * Starts ACTION_VIEW with the parsed link, a bare host name taken as an http link; with no app
     * able to handle it, startActivity throws ActivityNotFoundException.
     */
    private void openUrl(String link){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = link;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
