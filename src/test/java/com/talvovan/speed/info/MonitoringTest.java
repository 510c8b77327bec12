/*
 * Follows one polling round of the service. A second start command adds no second polling thread.
 * Raised total byte counters appear as speeds in the notification text and as totals in its title.
 * An ACTION_INTERNET_DATA_INFO broadcast carries today's Wi-Fi bytes and the current speed.
 * Destroying the service ends its polling thread.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.talvovan.speed.info.Utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPollPostsTheNotificationAndBroadcastsTheTotals() throws Exception {
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(Constants.ACTION_INTERNET_DATA_INFO));
        MainEngineService service = Polling.startService();
        // A second start, as the activity and the boot receiver each send one, begins no second poll.
        service.onStartCommand(new Intent(), 0, 2);
        // The totals rise by 51200 bytes down and 10240 up over a base of 1000000. The expected
        // 50.0 and 10.0 KB/s are those differences divided by 1024.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 51200);
        ShadowTrafficStats.setTotalTxBytes(1000000 + 10240);
        Polling.waitFor(() -> "Down: 50.0 KB/s Up: 10.0 KB/s".equals(Polling.notificationText(app, R.id.notification_text)));

        // The title holds today's usage per network type in MB. Here the traffic counts as Wi-Fi,
        // since the broadcast below reports it under the Wi-Fi extras.
        assertEquals("Mobile: 0 MB WiFi: 0.05 MB", Polling.notificationText(app, R.id.notification_title));
        // Delivers the queued broadcast to the test's receiver before received is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = received.get(0);
        assertEquals(51200, sent.getLongExtra(Constants.EXTRA_TODAY_WIFI_DOWN, 0));
        assertEquals(10240, sent.getLongExtra(Constants.EXTRA_TODAY_WIFI_UP, 0));
        assertEquals(50f, sent.getFloatExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 0), 0.001f);
        Notification notification = Polling.notification(app);
        // The notification is ongoing, and tapping it opens InternetActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(InternetActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Still one polling thread, despite the two start commands.
        assertEquals(1, Polling.pollingThreads());

        service.onDestroy();
        Polling.waitFor(() -> Polling.pollingThreads() == 0);
    }
}
