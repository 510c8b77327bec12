// Stand-in for the material widget library that gives LSwitch, which no registry here serves.
package com.lion.material.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;

// A switch that follows the Wi-Fi state until unregisterReceiver is called.
public class LSwitchWiFi extends LSwitch {

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                setChecked(state == WifiManager.WIFI_STATE_ENABLED);
            }
        }
    };

    public LSwitchWiFi(Context context, AttributeSet attrs) {
        super(context, attrs);
        getContext().registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        getContext().unregisterReceiver(receiver);
    }
}
