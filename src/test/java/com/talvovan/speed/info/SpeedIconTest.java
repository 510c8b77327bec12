/*
 * Checks that determineIconbySpeed maps each speed range to its own drawable. A created service
 * supplies the resources that turn an id back into its entry name.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedIconTest {

    @Test
    public void everySpeedRangeHasAnIcon() throws Exception {
        MainEngineService service = Robolectric.buildService(MainEngineService.class).create().get();
        // The method is looked up by reflection and made accessible so the test can call it
        // directly.
        Method pick = MainEngineService.class.getDeclaredMethod("determineIconbySpeed", float.class);
        pick.setAccessible(true);
        // KB/s: zero, under 1, whole values; from 1000 KB/s on MB/s with one decimal, above 10 one icon.
        float[] speeds = {0f, 0.5f, 1f, 999.9f, 1000f, 1536f, 2048f, 10240f, 50000f};
        String[] names = {"num_0", "num_0a5", "num_1", "num_999", "num_m0a9", "num_m1a5", "num_m2", "num_m10",
                "num_m10num_lus"};
        for (int i = 0; i < speeds.length; i++) {
            int id = (Integer) pick.invoke(service, speeds[i]);
            // Entry names are compared because they stay fixed while generated ids can change.
            assertEquals(names[i], service.getResources().getResourceEntryName(id));
        }
    }
}
