/*
 * Runs the service across a day change and checks where each total lands. Preferences claim the
 * stored day is yesterday. The first poll takes its baselines, the counters then rise, and going
 * offline makes the service save. That save archives yesterday's totals and restarts the day while
 * keeping the month.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateFormat;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.Tools;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TotalsTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSaveArchivesTheOldDayAndKeepsTheMonthInRowOne() throws Exception {
        long now = System.currentTimeMillis();
        // 86400000 ms is one day, written as yyyy/MM/dd, the form dayNumber parses.
        String yesterday = DateFormat.format("yyyy/MM/dd", new Date(now - 86400000L)).toString();
        // Committed before the service starts, so its first read finds yesterday's totals: 1000
        // Wi-Fi down, 300 mobile up, 5000 Wi-Fi this month.
        app.getSharedPreferences("switchPrefs", 0).edit()
                .putString(MainEngineService.TODAY_DATE, yesterday)
                .putString(MainEngineService.MONTH_DATE, DateFormat.format("MM/yyyy", new Date(now)).toString())
                .putLong(Constants.EXTRA_TODAY_WIFI_DOWN, 1000)
                .putLong(Constants.EXTRA_TODAY_MOBILE_UP, 300)
                .putLong(Constants.EXTRA_MONTH_WIFI, 5000)
                .commit();
        Tools.writePreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, false);
        MainEngineService service = Polling.startService();

        // Against the baselines of 1000000 each way with no mobile traffic, 4000 more bytes
        // arrive, all Wi-Fi, and 700 leave, all mobile.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 4000);
        ShadowTrafficStats.setTotalTxBytes(1000000 + 700);
        ShadowTrafficStats.setMobileTxBytes(700);
        // Today's Wi-Fi down reaches 1000 + 4000 = 5000 once a poll has counted the new bytes.
        Polling.waitFor(() -> app.getSharedPreferences("switchPrefs", 0).getLong(Constants.EXTRA_TODAY_WIFI_DOWN, 0) == 5000);
        // Going offline forces a save at the next poll.
        Polling.goOffline(app);
        // Row id 1 is written last in a save.
        Polling.waitFor(() -> Polling.row(app, DBaseHelper.MAIN_INFO_NAME, DBaseHelper.MAIN_INFO_TABLE, "id=1") != null);

        // Yesterday's archived row holds the grown totals: 5000 Wi-Fi down and 300 + 700 = 1000 in
        // column 4.
        long[] archived = Polling.row(app, DBaseHelper.isi_DB_NAME, "datatable", "day=" + dayNumber(yesterday));
        assertEquals(5000, archived[1]);
        assertEquals(1000, archived[4]);
        // Row 1 has its day columns reset to 0 while the month adds up: 5000 + 4000 Wi-Fi and 700
        // mobile.
        long[] main = Polling.row(app, DBaseHelper.MAIN_INFO_NAME, DBaseHelper.MAIN_INFO_TABLE, "id=1");
        assertEquals(0, main[1]);
        assertEquals(0, main[4]);
        assertEquals(5000 + 4000, main[5]);
        assertEquals(700, main[6]);
    }

    /**
     * Turns yyyy/MM/dd into days since 1970/1/1, the key of the archive table's day column.
     */
    static int dayNumber(String date) {
        return Tools.diffBitweenDates(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)),
                Integer.parseInt(date.substring(8, 10)), 1970, 1, 1);
    }
}
