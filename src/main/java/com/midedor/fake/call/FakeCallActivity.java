/*
 * Runs the main screen: a ViewPager of three fragments with tabs above it and an ad strip, with a
 * FakeCallHandler and a FakeCallPageListener that are both given this activity. onCreate must
 * build the pager before the listener is added and before a saved page is restored, because
 * setCurrentItem needs the adapter in place. The static instance points at the live screen from
 * onCreate until its own onDestroy. A restart flag kept in AppSettings decides which page opens,
 * and each resume loads the ad again.
 */
package com.midedor.fake.call;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.midedor.fake.call.adapter.FragmentAdapter;
import com.midedor.fake.call.fragment.FragmentCall;
import com.midedor.fake.call.fragment.FragmentMessage;
import com.midedor.fake.call.fragment.FragmentSchedule;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.util.AdManager;

import java.util.ArrayList;

/**
 * The launcher: three pages, the schedule list (0), the call editor (1) and the message editor
 * (2).
 */
public class FakeCallActivity extends ParentActivity {
    /**
     * The running launcher screen; CallUtils.restartApp and the fragments reach it here.
     */
    public static FakeCallActivity instance;
    public ViewPager viewPager;
    /**
     * Created in onCreate and emptied in onDestroy, so no message outlives the screen.
     */
    FakeCallHandler handler;
    /**
     * The three pages, kept after setupPager creates them; their order here is their page index.
     */
    FragmentSchedule firstPage;
    FragmentCall secondPage;
    FragmentMessage thirdPage;
    private TabLayout tabLayout;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        setupToolbar(R.string.app_name);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        handler = new FakeCallHandler(this);
        setupPager();
        viewPager.addOnPageChangeListener(new FakeCallPageListener(this));

        // After CallUtils.restartApp the page that was showing comes back, and the flag is
        // cleared so that a normal start opens the first page.
        AppSettings settings = AppSettings.getInstance(this);
        if (settings.getReboot()) {
            int item = settings.getCurrentItem();
            // Only indexes 0 to 2 name a page, so any other saved value leaves the pager on page
            // 0. For example, a saved 5 is ignored, but the flag is still cleared below.
            if (item >= 0 && item < 3) {
                viewPager.setCurrentItem(item);
            }
            settings.setReboot(false);
            // Saved at once, so the next launch reads the cleared flag.
            settings.saveSettings(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void setupPager() {
        // Raw lists handed to FragmentAdapter: the fragment and the title at the same index form
        // one page, so both lists must keep the same order.
        ArrayList fragments = new ArrayList();
        // The argument given to newInstance is the page's position in the pager.
        firstPage = FragmentSchedule.newInstance(0);
        fragments.add(firstPage);
        secondPage = FragmentCall.newInstance(1);
        fragments.add(secondPage);
        thirdPage = FragmentMessage.newInstance(2);
        fragments.add(thirdPage);

        ArrayList titles = new ArrayList();
        titles.add(getString(R.string.tab_schedule));
        titles.add(getString(R.string.tab_call));
        titles.add(getString(R.string.tab_message));

        FragmentAdapter adapter =
                new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Tab labels come from the adapter's getPageTitle, that is, from the titles list.
        tabLayout.setTabsFromPagerAdapter(adapter);
        // Fixed mode with fill gravity spreads the three tabs evenly over the width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Keeps all three pages alive, so FakeCallHandler can refresh any of them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first start, so the ad is loaded again
        // each time.
        AdManager.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more_apps:
                startActivity(new Intent(this, MoreAppActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // A page refresh still pending would reach fragments that are gone.
        handler.removeCallbacksAndMessages(null);
        // After restartApp the new screen is created before this one is destroyed, so only a
        // screen that is still the instance clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
