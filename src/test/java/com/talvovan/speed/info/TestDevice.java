package com.talvovan.speed.info;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Sets up the device shadows the way a phone without a SIM reports them.
class TestDevice {

    static void withoutSim() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("");
        shadowOf(telephony).setSimOperatorName("");
    }

    // Opens the launcher as Android does and runs what its pages posted.
    static InternetActivity openApp() {
        InternetActivity activity = Robolectric.buildActivity(InternetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
