/*
 * Checks links between parts that talk only by broadcasts. Boot completion starts the service only
 * when the load-on-startup flag is on. The activity's resume and pause switch the service's
 * isWaitingForAppSpeedInfoBroadcast on and off.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheServiceOnlyWithLoadOnStartupOn() {
        Tools.writePreferences(app, Constants.EXTRA_LOAD_ON_STARTUP, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag off, the receiver starts nothing, so Robolectric has recorded no service
        // start.
        assertNull(shadowOf(app).getNextStartedService());

        Tools.writePreferences(app, Constants.EXTRA_LOAD_ON_STARTUP, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag on, the same broadcast now leads to a startService call naming
        // MainEngineService.
        assertEquals(MainEngineService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void activityInFrontAsksTheServiceForPerAppSpeeds() {
        TestDevice.withoutSim();
        MainEngineService service = Robolectric.buildService(MainEngineService.class).create().startCommand(0, 1).get();
        // The activity is only created and started here. The request comes from onResume, so the
        // flag is checked after resume rather than after create.
        ActivityController<InternetActivity> controller = Robolectric.buildActivity(InternetActivity.class).create().start();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // onResume broadcast ACTION_APP_SPEED_FOR_ACTIVITY with true, and idle delivered it to the
        // already running service.
        assertTrue(service.isWaitingForAppSpeedInfoBroadcast);

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // onPause sends false before super.onPause, and the service clears its flag in reply.
        assertFalse(service.isWaitingForAppSpeedInfoBroadcast);
    }
}
