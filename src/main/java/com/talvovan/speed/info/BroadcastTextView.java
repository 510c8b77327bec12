package com.talvovan.speed.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvovan.speed.info.Utils.Tools;

/**
 * Shows one live value, chosen by the view's id: the Wi-Fi state, the Wi-Fi connection's SSID,
 * BSSID or MAC address, or whether the device is online. A receiver refreshes it on each Wi-Fi or
 * connectivity change until unregisterReciever is called.
 */
public class BroadcastTextView extends TextView {

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public BroadcastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, filter);
    }

    public void unregisterReciever() {
        getContext().unregisterReceiver(receiver);
    }

    void update() {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        int id = getId();
        if (id == R.id.wifiStateTxt) {
            setText(wifi.isWifiEnabled() ? "Enabled" : "Disabled");
        } else if (id == R.id.wifiSSIDTxt) {
            setText(info.getSSID());
        } else if (id == R.id.wifiBSSIDTxt) {
            setText(info.getBSSID());
        } else if (id == R.id.wifiMACTxt) {
            setText(info.getMacAddress());
        } else if (id == R.id.internetStatusTxt) {
            setText(Tools.isOnline(getContext()) ? "Connected" : "Disconnected");
        }
    }
}
