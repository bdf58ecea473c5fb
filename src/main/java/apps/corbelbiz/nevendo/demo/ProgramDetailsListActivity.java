/*
 * Shows the program schedule as one tab per entry of the pgm_dates string array, each tab holding
 * a ProgramDetailsListFragment set to that date. onCreate first picks the starting tab: it uses an
 * int "position" extra when extras exist, otherwise today's date if it appears in the array. It
 * then builds the pager with setupViewPager, links the TabLayout to it, wires the toolbar buttons
 * and finally selects that tab. A guest flag read from shared preferences decides whether the
 * badge and scan buttons act or show the guest alert.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.fragments.ProgramDetailsListFragment;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ProgramDetailsListActivity extends AppCompatActivity
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the tab selected at the end of onCreate; it stays 0, the first date, unless an
     * extra or a match on today's date changes it.
     */
    int position = 0;
    String[] dates;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details_list);
        globalStuffs = new GlobalStuffs();

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        // Entries are matched against today formatted as "yyyy-MM-dd", so only entries written in
        // exactly that form can ever select today's tab.
        dates = getResources().getStringArray(R.array.pgm_dates);
        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            // Open on today's tab when it is one of the program dates
            try
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String today = df.format(new Date());
                // indexOf gives -1 when today is not in the array, so the check below fails and
                // position keeps 0.
                int pos = Arrays.asList(dates).indexOf(today);
                if ((pos > -1) && (pos < dates.length))
                {
                    position = pos;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            // An extra bundle makes the caller's index win over today's date; a bundle without the
            // "position" key yields 0.
            position = extras.getInt("position", 0);
        }
        // The error screen is started on top, but setup of this activity still runs to the end
        // because nothing returns or finishes here.
        if (!globalStuffs.isNetworkConnected(ProgramDetailsListActivity.this))
        {
            startActivity(new Intent(ProgramDetailsListActivity.this, Error_activity.class));
        } else
        {
            globalStuffs.isInternetAvailable();
        }
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Program Schedule");
        viewPager = findViewById(R.id.viewpager);
        // Raising the limit to the number of dates keeps every date's fragment alive rather than
        // only the neighbours of the visible page.
        viewPager.setOffscreenPageLimit(dates.length);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // Tabs are rebuilt from the adapter's page titles, which is why the adapter must be set
        // before this call.
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // guest was read once in onCreate, so a change to the stored flag is not seen
                // until the activity is recreated.
                if (guest == false)
                {
                    Intent intent = new Intent(ProgramDetailsListActivity.this, UserBadge.class);
                    startActivity(intent);
                } else
                {
                    globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
                }
            }
        });
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (guest == false)
                {
                    GlobalStuffs.CaptureActivity(ProgramDetailsListActivity.this);
                } else
                {
                    globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
                }
            }
        });
        try
        {
            // Must run after setupViewPager has set the adapter. ViewPager clamps the index to the
            // page range, so an extra larger than the number of dates lands on the last tab.
            viewPager.setCurrentItem(position);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        GlobalStuffs.setBannerAds("programe_schedule", ProgramDetailsListActivity.this);///////////Banner Call////////////
    }

    /**
     * Adds one fragment per date in array order, so page index i always shows dates[i]. The
     * position chosen in onCreate relies on this order.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ProgramDetailsListFragment fragment;
        for (int i = 0; i < dates.length; i++)
        {
            fragment = new ProgramDetailsListFragment();
            fragment.setDate(dates[i]);
            adapter.addFragment(fragment, globalStuffs.dateString2Tab(dates[i]));
        }
        viewPager.setAdapter(adapter);
    }

}
