package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherBuildsFivePagesAndStartsTheService() {
        TestDevice.withoutSim();
        InternetActivity activity = Robolectric.buildActivity(InternetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int[] viewOfEachPage = {R.id.tdmobile, R.id.netOperatorValue, R.id.viewflow, R.id.RealTimeChart,
                R.id.loadOnStartUpCheckBox};
        for (int id : viewOfEachPage) {
            assertNotNull(activity.findViewById(id));
        }
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MainEngineService.class.getName(), started.getComponent().getClassName());
    }
}
