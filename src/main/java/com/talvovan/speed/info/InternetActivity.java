package com.talvovan.speed.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvovan.speed.info.Utils.Constants;

/**
 * The launcher, also opened from the service's notification. Its pager holds the five pages
 * (main, connection info, data usage, live speed, settings), all kept built, and it starts
 * MainEngineService.
 */
public class InternetActivity extends FragmentActivity {

    static final int PAGE_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(PAGE_COUNT - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FragmentActivities.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        startService(new Intent(this, MainEngineService.class));
    }

    // The service works out per-app speeds for the live speed page only while this is in front.
    @Override
    protected void onResume() {
        super.onResume();
        sendAppSpeedRequest(true);
    }

    @Override
    protected void onPause() {
        sendAppSpeedRequest(false);
        super.onPause();
    }

    private void sendAppSpeedRequest(boolean enabled) {
        Intent intent = new Intent(Constants.ACTION_APP_SPEED_FOR_ACTIVITY);
        intent.putExtra(Constants.EXTRA_APP_SPEED_INFO_ENABLE_STATUS, enabled);
        sendBroadcast(intent);
    }
}
