/*
 * Holds the keys that tie the background service, the activity pages, the widgets and the boot
 * receiver together. Actions get the package name as prefix, while extras and preference names are
 * short plain keys shared by sender and receiver.
 */
package com.talvovan.speed.info.Utils;

// Names shared by the service, the pages and the widgets: broadcast actions, their extras and the
// preference names.
public class Constants {

    public static final String PACKAGE_NAME = "com.talvovan.speed.info";

    // Points of the live speed chart: the first half holds download speeds, the second upload.
    public static final int RealTimeGraphPointCount = 60;

    public static final int NOTIFICATION_ID = 1;

    /**
     * Built from PACKAGE_NAME, so renaming the package string renames every action at once.
     * Senders and receivers must both use these fields to match.
     */
    public static final String ACTION_INTERNET_DATA_INFO = PACKAGE_NAME + ".ACTION_INTERNET_DATA_INFO";
    public static final String ACTION_APP_SPEED = PACKAGE_NAME + ".ACTION_APP_SPEED";
    public static final String ACTION_APP_SPEED_FOR_ACTIVITY = PACKAGE_NAME + ".ACTION_APP_SPEED_FOR_ACTIVITY";
    public static final String ACTION_EXTERNAL_LAYOUT_SWITCHED = PACKAGE_NAME + ".ACTION_EXTERNAL_LAYOUT_SWITCHED";

    public static final String EXTRA_TODAY_WIFI_DOWN = "todayWifiDown";
    public static final String EXTRA_TODAY_WIFI_UP = "todayWifiUp";
    public static final String EXTRA_TODAY_MOBILE_DOWN = "todayMobileDown";
    public static final String EXTRA_TODAY_MOBILE_UP = "todayMobileUp";
    public static final String EXTRA_MONTH_WIFI = "monthWifi";
    public static final String EXTRA_MONTH_MOBILE = "monthMobile";
    /**
     * Current speeds travel as float extras in KB/s. On the main page 50f shows as 50.0 KB/s, and
     * 1536f as 1.5 MB/s.
     */
    public static final String EXTRA_CURRENT_SPEED_DOWN = "currentSpeedDown";
    public static final String EXTRA_CURRENT_SPEED_UP = "currentSpeedUp";
    public static final String EXTRA_EXTERNAL_INFO_ENABLE_STATUS = "externalInfoEnableStatus";
    public static final String EXTRA_APP_SPEED_INFO_ENABLE_STATUS = "appSpeedInfoEnableStatus";
    public static final String EXTRA_APP_SPEED_LAYOUT_HEIGHT = "appSpeedLayoutHeight";
    public static final String EXTRA_SHOW_WHEN_CONNECTED = "showWhenConnected";
    public static final String EXTRA_LOAD_ON_STARTUP = "loadOnStartup";
    /**
     * Read by both BootReceiver and CheckBoxWithPref, so the boot start and the shown check box
     * agree when nothing is stored.
     */
    public static final boolean DEFAULT_LOAD_ON_STARTUP = true;

    /**
     * The speed history array goes into a Bundle under speedHistoryBundleFloatKey. That Bundle
     * goes into the intent under speedHistoryBundleKey, so a receiver needs both keys to reach the
     * array.
     */
    public static final String speedHistoryBundleKey = "speedHistoryBundle";
    public static final String speedHistoryBundleFloatKey = "speedHistory";
}
