/*
 * Opens the activity against stored data and injected broadcasts to check each page. It covers the
 * main page's totals and speeds, the connection info page's telephony and Wi-Fi values, and the
 * data usage list, chart and swipe. It also covers the live speed chart and app rows, the case
 * with no data at all, and the settings check boxes. storeToday writes the main database's row 1
 * directly, so the pages read it as saved counters.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * A binary megabyte of 1048576 bytes. The pages format byte counts with it, so 2 * MB shows as
     * 2.00 MB.
     */
    static final long MB = 1024 * 1024;

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds a view by id anywhere in the activity. This works for every page because the pager
     * keeps all five pages built.
     */
    static String text(InternetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Inserts row 1 with the columns DBaseHelper creates. On a fresh database, getWritableDatabase
     * runs onCreate first. The database is closed afterwards so the pages open it themselves.
     */
    void storeToday(long downw, long upw, long downm, long upm, long wifimonth, long mobilemonth) {
        SQLiteDatabase db = new DBaseHelper(app, DBaseHelper.MAIN_INFO_NAME, 1).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("downw", downw);
        cv.put("upw", upw);
        cv.put("downm", downm);
        cv.put("upm", upm);
        cv.put("wifimonth", wifimonth);
        cv.put("mobilemonth", mobilemonth);
        db.insert(DBaseHelper.MAIN_INFO_TABLE, null, cv);
        db.close();
    }

    @Test
    public void mainPageShowsStoredTotalsThenBroadcastOnes() {
        // Today holds 2 MB of Wi-Fi and 3 MB of mobile download, and the month holds 30 MB of
        // Wi-Fi and 40 MB of mobile.
        storeToday(2 * MB, 0, 3 * MB, 0, 30 * MB, 40 * MB);
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();
        // Stored today values show with two decimals, and month values as whole MB.
        assertEquals("2.00 MB", text(activity, R.id.tdwifi));
        assertEquals("3.00 MB", text(activity, R.id.tdmobile));
        assertEquals("30 MB", text(activity, R.id.mwifi));
        assertEquals("40 MB", text(activity, R.id.mmobile));

        // The broadcast leaves out both mobile today extras, so today's mobile usage reads as 0 MB
        // below.
        Intent info = new Intent(Constants.ACTION_INTERNET_DATA_INFO);
        info.putExtra(Constants.EXTRA_TODAY_WIFI_DOWN, 12 * MB);
        info.putExtra(Constants.EXTRA_MONTH_WIFI, 10 * MB);
        info.putExtra(Constants.EXTRA_MONTH_MOBILE, 40 * MB);
        info.putExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 50f);
        info.putExtra(Constants.EXTRA_CURRENT_SPEED_UP, 1536f);
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idle();
        // Values from a broadcast show with one decimal, not the two used for stored values.
        assertEquals("12.0 MB", text(activity, R.id.tdwifi));
        // The month can't be less than today.
        assertEquals("12.0 MB", text(activity, R.id.mwifi));
        assertEquals("0 MB", text(activity, R.id.tdmobile));
        assertEquals("50.0 KB/s", text(activity, R.id.downloadSpeedTxt));
        // 1536 / 1024 = 1.5, so a speed of 1024 KB/s or more is shown in MB/s, while 50 stays in
        // KB/s.
        assertEquals("1.5 MB/s", text(activity, R.id.uploadSpeedTxt));
        // The date label shows today as a month name and a day number.
        assertEquals(DateFormat.format("MMMM dd", new Date()).toString(), text(activity, R.id.date));
    }

    @Test
    public void connectionInfoPageShowsTheDeviceAndSwitchesWifi() {
        // Fake telephony and Wi-Fi values are set before the activity opens, because the views
        // read them when they are built.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("NetOp");
        shadowOf(telephony).setSimOperatorName("SimOp");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setMacAddress("66:77:88:99:aa:bb");
        shadowOf(wifi).setConnectionInfo(info);

        InternetActivity activity = TestDevice.openApp();
        assertEquals("NetOp", text(activity, R.id.netOperatorValue));
        assertEquals("SimOp", text(activity, R.id.simOperatorValue));
        assertEquals("LTE", text(activity, R.id.netTypeValue));
        assertEquals("GSM", text(activity, R.id.phoneTypeValue));
        assertEquals("Enabled", text(activity, R.id.wifiStateTxt));
        // Compared with info.getSSID() rather than the literal, so the check matches whatever form
        // WifiInfo returns.
        assertEquals(info.getSSID(), text(activity, R.id.wifiSSIDTxt));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.wifiBSSIDTxt));
        assertEquals("66:77:88:99:aa:bb", text(activity, R.id.wifiMACTxt));
        assertEquals("Connected", text(activity, R.id.internetStatusTxt));

        // -73 dBm is 20 on the GSM 0 to 31 scale.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // SignalTextView turns asu 20 into 2 * 20 - 113 = -73 dBm and 20 * 100 / 31 = 64 %, using
        // integer division (2000 / 31 is 64.5).
        assertEquals("-73 dBm", text(activity, R.id.strengthValue));
        assertEquals("64 %", text(activity, R.id.strengthPercentValue));

        // The switch turns Wi-Fi off, but the label changes only when a Wi-Fi state broadcast
        // reaches the BroadcastTextView receiver, so the test sends one.
        activity.findViewById(R.id.wifiSwitch).performClick();
        assertFalse(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disabled", text(activity, R.id.wifiStateTxt));
    }

    @Test
    public void dataUsagePageListsTheDaysAndRebuildsTheChartOnASwipe() throws Exception {
        // Today: Wi-Fi 2 MB down and 1 MB up, mobile 5 MB down.
        storeToday(2 * MB, MB, 5 * MB, 0, 0, 0);
        Calendar now = Calendar.getInstance();
        // Today's day number counted from 1970/1/1, the key of the archive table, so today - 1 is
        // yesterday.
        int today = Tools.diffBitweenDates(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);
        SQLiteDatabase db = new DBaseHelper(app, DBaseHelper.isi_DB_NAME, 1).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Yesterday's archive row: Wi-Fi 4 + 0 = 4 MB, mobile 1 + 1 = 2 MB.
        cv.put("day", today - 1);
        cv.put("downw", 4 * MB);
        cv.put("upw", 0);
        cv.put("downm", MB);
        cv.put("upm", MB);
        db.insert(DBaseHelper.isi_DB_TABLE, null, cv);
        db.close();
        // Yesterday counts toward this month unless today is the 1st, and the month totals below
        // depend on that.
        boolean yesterdayInMonth = now.get(Calendar.DAY_OF_MONTH) > 1;
        TestDevice.withoutSim();

        InternetActivity activity = TestDevice.openApp();
        // The page opens on Wi-Fi total: today first, then the 31 days before it.
        ListAdapter days = ((ListView) activity.findViewById(R.id.listViewOfViewPager)).getAdapter();
        // There are 32 rows even though only one archive row exists, so days without a row are
        // still listed.
        assertEquals(32, days.getCount());
        ListView list = activity.findViewById(R.id.listViewOfViewPager);
        View yesterdayRow = days.getView(1, null, list);
        // Yesterday's Wi-Fi total is downw + upw = 4 + 0 MB.
        assertEquals("4.0 MB", ((TextView) yesterdayRow.findViewById(R.id.itemUsageSize)).getText().toString());
        assertEquals(Tools.dateAfterDaysAdd("1970/1/1", today - 1),
                ((TextView) yesterdayRow.findViewById(R.id.itemDate)).getText().toString());
        // Today's Wi-Fi total comes from the main database: 2 + 1 = 3 MB.
        assertEquals("3.0 MB", ((TextView) days.getView(0, null, list).findViewById(R.id.itemUsageSize)).getText().toString());
        BarChart chart = activity.findViewById(R.id.chartItem);
        // The chart gets its data later than the list, so the test waits for it.
        Polling.waitFor(() -> chart.getData() != null);
        BarDataSet bars = chart.getData().getDataSets().get(0);
        assertEquals(32, chart.getData().getXVals().size());
        // Bars run oldest first, so index 30 is yesterday and index 31 is today, with values in
        // MB.
        assertEquals(4f, bars.getYVals().get(30).getVal(), 0.001f);
        assertEquals(3f, bars.getYVals().get(31).getVal(), 0.001f);
        // This month's Wi-Fi is 4 + 3 = 7 MB, or today's 3 MB alone when yesterday fell in the
        // previous month.
        assertEquals(yesterdayInMonth ? "This Month: 7.0 M" : "This Month: 3.0 M", text(activity, R.id.dataUsageThisMonthTextView));

        // A swipe to the left moves on to mobile total.
        View flow = activity.findViewById(R.id.viewflow);
        long time = SystemClock.uptimeMillis();
        // Dragging from x 300 to x 20 at a fixed y is a swipe to the left.
        flow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 50, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 20, 50, 0));
        bars = chart.getData().getDataSets().get(0);
        // Mobile totals: yesterday 1 + 1 = 2 MB and today 5 + 0 = 5 MB, so the chart was rebuilt
        // from the mobile columns.
        assertEquals(2f, bars.getYVals().get(30).getVal(), 0.001f);
        assertEquals(5f, bars.getYVals().get(31).getVal(), 0.001f);
        // 2 + 5 = 7 MB, or today's 5 MB alone on the 1st of the month.
        assertEquals(yesterdayInMonth ? "This Month: 7.0 M" : "This Month: 5.0 M", text(activity, R.id.dataUsageThisMonthTextView));
        assertTrue(text(activity, R.id.viewflowindic).contains("MOBILE Total"));
    }

    @Test
    public void liveSpeedPageShowsTheHistoryAndTheAppRows() {
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();
        // Slot 29 of the 60-slot history is the end of the download half, and slot 59 is the end
        // of the upload half.
        float[] history = new float[Constants.RealTimeGraphPointCount];
        history[Constants.RealTimeGraphPointCount / 2 - 1] = 50f;
        history[Constants.RealTimeGraphPointCount - 1] = 10f;
        Bundle bundle = new Bundle();
        bundle.putFloatArray(Constants.speedHistoryBundleFloatKey, history);
        Intent info = new Intent(Constants.ACTION_INTERNET_DATA_INFO);
        info.putExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 50f);
        info.putExtra(Constants.EXTRA_CURRENT_SPEED_UP, 10f);
        info.putExtra(Constants.speedHistoryBundleKey, bundle);
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("50.0 KB/s", text(activity, R.id.downloadSpeedLiveTxt));
        assertEquals("10.0 KB/s", text(activity, R.id.uploadSpeedLiveTxt));
        LineData lines = ((LineChart) activity.findViewById(R.id.RealTimeChart)).getData();
        int last = Constants.RealTimeGraphPointCount / 2 - 1;
        // Data set 0 draws the download half and data set 1 the upload half, so each history slot
        // maps to a point of its line.
        assertEquals(50f, lines.getDataSets().get(0).getYVals().get(last).getVal(), 0.001f);
        assertEquals(10f, lines.getDataSets().get(1).getYVals().get(last).getVal(), 0.001f);

        ArrayList<AppNameWithSpeed> apps = new ArrayList<>();
        AppNameWithSpeed unknown = new AppNameWithSpeed();
        // No installed app has this uid, and the row names it System.
        unknown.uid = 99999;
        unknown.appTrafficSize = 2048;
        apps.add(unknown);
        Intent appSpeed = new Intent(Constants.ACTION_APP_SPEED);
        // The list travels under its class's canonical name, java.util.ArrayList, which the
        // receiving page uses as the key.
        appSpeed.putExtra(apps.getClass().getCanonicalName(), apps);
        app.sendBroadcast(appSpeed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.appSpeedLayoutInActivity)).getChildCount());
        assertEquals("System", text(activity, R.id.externalAppName));
        // The row shows 2048 bytes as 2048 / 1024 = 2.0 KB/s.
        assertEquals("2.0 KB/s", text(activity, R.id.externalAppSpeed));

        // The pager builds the page again when it comes back to it; the chart keeps one point a slot.
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The live speed page is the fragment whose index argument is 4, because InternetActivity
        // numbers pages as position + 1.
        Fragment liveSpeed = fragments.getFragments().stream().filter(f -> f.getArguments().getInt("index") == 4).findFirst().get();
        fragments.beginTransaction().detach(liveSpeed).commitNow();
        fragments.beginTransaction().attach(liveSpeed).commitNow();
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idle();
        lines = ((LineChart) activity.findViewById(R.id.RealTimeChart)).getData();
        // After the rebuild and a second broadcast, each line still has 30 points, not 60, so the
        // second broadcast did not append to the first.
        assertEquals(Constants.RealTimeGraphPointCount / 2, lines.getDataSets().get(0).getYVals().size());
        assertEquals(Constants.RealTimeGraphPointCount / 2, lines.getXVals().size());
    }

    @Test
    public void pagesCopeWithoutStoredTotalsHistoryOrAppList() {
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();
        // With no stored row, the main totals show 0 MB.
        assertEquals("0 MB", text(activity, R.id.tdwifi));
        assertEquals("0 MB", text(activity, R.id.mmobile));
        ListView list = activity.findViewById(R.id.listViewOfViewPager);
        // Today's row in the usage list also shows 0 MB.
        assertEquals("0 MB", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemUsageSize)).getText().toString());

        // A data-info broadcast without the history changes neither labels nor chart.
        Intent info = new Intent(Constants.ACTION_INTERNET_DATA_INFO);
        info.putExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 50f);
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idle();
        // The live page's label stays empty, while the main page, which needs no history, shows
        // 50.0 KB/s.
        assertEquals("", text(activity, R.id.downloadSpeedLiveTxt));
        assertEquals("50.0 KB/s", text(activity, R.id.downloadSpeedTxt));

        ArrayList<AppNameWithSpeed> apps = new ArrayList<>();
        // A default entry has uid 0 and a size of 0.
        apps.add(new AppNameWithSpeed());
        Intent appSpeed = new Intent(Constants.ACTION_APP_SPEED);
        appSpeed.putExtra(apps.getClass().getCanonicalName(), apps);
        app.sendBroadcast(appSpeed);
        // An app speed broadcast without any list extra.
        app.sendBroadcast(new Intent(Constants.ACTION_APP_SPEED));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the zero-size entry nor the missing list adds a row.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.appSpeedLayoutInActivity)).getChildCount());
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();
        CheckBox load = activity.findViewById(R.id.loadOnStartUpCheckBox);
        CheckBox connected = activity.findViewById(R.id.showOnlyonConnectedCheckBox);
        // Both flags are on when nothing has been stored yet.
        assertTrue(load.isChecked());
        assertTrue(connected.isChecked());
        // Each click flips its box, and the box's listener stores the new value at once.
        load.performClick();
        connected.performClick();
        assertFalse(Tools.getBooleanPreferences(app, Constants.EXTRA_LOAD_ON_STARTUP, true));
        assertFalse(Tools.getBooleanPreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, true));

        // A second activity shows the stored values rather than the defaults.
        InternetActivity again = TestDevice.openApp();
        assertFalse(((CheckBox) again.findViewById(R.id.loadOnStartUpCheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.showOnlyonConnectedCheckBox)).isChecked());
    }
}
