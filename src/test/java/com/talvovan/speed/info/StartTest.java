/*
 * Opens the launcher on a device without a SIM, then checks that the views of the pages exist and
 * that the activity asked to start MainEngineService.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherBuildsFivePagesAndStartsTheService() {
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();

        // One view id taken from each of the five pages.
        int[] viewOfEachPage = {R.id.tdmobile, R.id.netOperatorValue, R.id.viewflow, R.id.RealTimeChart,
                R.id.loadOnStartUpCheckBox};
        for (int id : viewOfEachPage) {
            assertNotNull(activity.findViewById(id));
        }
        // Robolectric records started services rather than running them, so the intent can be read
        // back here.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MainEngineService.class.getName(), started.getComponent().getClassName());
    }
}
