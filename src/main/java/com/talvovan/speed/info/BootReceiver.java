/*
 * Starts the background speed service in reply to one system broadcast, gated by a stored flag.
 */
package com.talvovan.speed.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.Tools;

// Starts the service after boot when "load on startup" is on.
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the action and the flag must match, so any other broadcast reaching this receiver
        // does nothing. An unset flag counts as on because DEFAULT_LOAD_ON_STARTUP is true.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && Tools.getBooleanPreferences(context, Constants.EXTRA_LOAD_ON_STARTUP, Constants.DEFAULT_LOAD_ON_STARTUP)) {
            context.startService(new Intent(context, MainEngineService.class));
        }
    }
}
