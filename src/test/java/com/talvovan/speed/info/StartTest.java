package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherBuildsFivePagesAndStartsTheService() {
        // A device without a SIM reports empty operator names.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("");
        shadowOf(telephony).setSimOperatorName("");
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
