/*
 * Checks how the service starts while offline under both values of the show-when-connected flag.
 * With the flag at its default, the service stops itself at once. With the flag off, it keeps
 * running and posts a notification with zero speeds.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineServiceStopsOrShowsZeroSpeedByTheSetting() throws Exception {
        Polling.goOffline(app);
        MainEngineService stopping = Robolectric.buildService(MainEngineService.class).create().startCommand(0, 1).get();
        // Asserted right after startCommand with no waiting, so the offline stop happens during
        // the start itself.
        assertTrue(shadowOf(stopping).isStoppedBySelf());

        Tools.writePreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, false);
        MainEngineService staying = Robolectric.buildService(MainEngineService.class).create().startCommand(0, 1).get();
        // The notification text comes from polling, so the test waits for it to appear before
        // comparing it.
        Polling.waitFor(() -> Polling.notificationText(app, R.id.notification_text) != null);
        assertEquals("Down: 0.0 KB/s Up: 0.0 KB/s", Polling.notificationText(app, R.id.notification_text));
        assertFalse(shadowOf(staying).isStoppedBySelf());
    }
}
