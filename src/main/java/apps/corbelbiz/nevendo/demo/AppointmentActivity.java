/*
 * Shows one tab per programme date from the pgm_dates resource, each holding an
 * AppointmentFragment for that date, and opens on today's tab when today is one of those dates.
 * setData builds a new pager adapter and fragments each time it runs. It runs from onCreate and
 * again from every onResume, so the tabs are rebuilt whenever the screen comes back into view.
 */
package apps.corbelbiz.nevendo.demo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.fragments.AppointmentFragment;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class AppointmentActivity extends AppCompatActivity {

    String[] dates;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The tab selected after each rebuild; it is set only in onCreate and stays 0 when today is
     * not a programme date.
     */
    int position = 0;

    GlobalStuffs globalStuffs = new GlobalStuffs();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Rebuilding here refreshes the fragments after returning from another screen; on first
        // launch setData runs twice, once from onCreate and once here.
        setData();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(AppointmentActivity.this, UserBadge.class)));
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        if (GlobalStuffs.menusModel != null) {
            tvToolbarTitle.setText(GlobalStuffs.menusModel.getMenusName());
        } else {
            tvToolbarTitle.setText("My Appointments");
        }
        dates = getResources().getStringArray(R.array.pgm_dates);
        // Open on today's tab when today is one of the programme dates
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String today = dateFormat.format(new Date());
            // Exact string match, so the resource entries must be in yyyy-MM-dd form. If pgm_dates
            // is {d0, d1, d2} and today formats to d1, indexOf gives 1 and that tab opens; with no
            // match it gives -1 and position stays 0.
            int index = Arrays.asList(dates).indexOf(today);
            if (index > -1 && index < dates.length) {
                position = index;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        setData();
        GlobalStuffs.setBannerAds("appointments", this);
    }

    private void setData() {
        //Initializing viewPager
        viewPager = findViewById(R.id.viewpager);

        //Creating our pager adapter
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The scan button is hidden, although it still gets a click handler that would open the
        // capture screen.
        findViewById(R.id.btScan).setVisibility(View.GONE);
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(AppointmentActivity.this));
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (String d : dates) {
            AppointmentFragment rowFragment = new AppointmentFragment();
            rowFragment.setDate(d);
            // The tab title is the date converted by dateString2Tab, while the fragment keeps the
            // raw date string.
            adapter.addFragment(rowFragment, globalStuffs.dateString2Tab(d));
        }
        viewPager.setAdapter(adapter);
        // Reselects position on every rebuild, so returning to this screen opens that tab again
        // rather than the one last viewed.
        viewPager.setCurrentItem(position);
    }

}
