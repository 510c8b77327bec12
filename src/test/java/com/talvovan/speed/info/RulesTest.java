/*
 * Unit checks of the app's number formats, day arithmetic, preference storage and app ordering,
 * with each input traced to its output. The formatting and date helpers are called directly. The
 * preference test reads the preferences table afterwards to count its rows. MainEngineService and
 * a page are built with plain constructors, never started, only to reach their own formatting and
 * sorting methods.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Bytes in one megabyte, 1048576, so sizes below read as whole MB counts.
     */
    static final long MB = 1024 * 1024;

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void speedsAreTruncatedToOneDecimalAndSwitchToMegabytesAbove1023() {
        // 2.79 gives 2.7, not 2.8: the extra digit is cut, not rounded.
        assertEquals(2.7f, Tools.roundFloat(2.79f, 1), 0f);
        assertEquals("0.0 KB/s", Tools.SpeedRound(0f));
        // 1023.09 still shows in KB/s, cut to 1023.0; 1536 KB/s is 1536 / 1024 = 1.5 MB/s.
        assertEquals("1023.0 KB/s", Tools.SpeedRound(1023.09f));
        assertEquals("1.5 MB/s", Tools.SpeedRound(1536f));
    }

    @Test
    public void usageFormatsKeepFewerDecimalsAsTheyGrow() {
        // Two decimals at 3.456, one at 45.67, none at 500.9, and 2048 M becomes 2048 / 1024 = 2.0
        // G.
        assertEquals("0 M", Tools.getFormatedUsage(0f));
        assertEquals("3.45 M", Tools.getFormatedUsage(3.456f));
        assertEquals("45.6 M", Tools.getFormatedUsage(45.67f));
        assertEquals("500 M", Tools.getFormatedUsage(500.9f));
        assertEquals("2.0 G", Tools.getFormatedUsage(2048f));

        MainEngineService service = new MainEngineService();
        // 10485 bytes is about 0.01 MB, which shows as 0.
        assertEquals("0 MB", service.trafficRound(10485));
        assertEquals("3.0 MB", service.trafficRound(3 * MB));
        assertEquals("10.0 MB", service.trafficRound(10 * MB));
        assertEquals("100 MB", service.trafficRound(100 * MB));
        assertEquals("1.5 GB", service.trafficRound(1536 * MB));

        // The page keeps one more decimal than the service: 3.00 MB against 3.0 MB.
        FragmentActivities page = FragmentActivities.newInstance(1);
        assertEquals("0 MB", page.trafficRound(10485));
        assertEquals("3.00 MB", page.trafficRound(3 * MB));
        assertEquals("10.0 MB", page.trafficRound(10 * MB));
        assertEquals("500 MB", page.trafficRound(500 * MB));
        assertEquals("1.50 GB", page.trafficRound(1536 * MB));
        assertEquals(0f, page.dataFormat(10485), 0f);
        // 3500000 / 1048576 is 3.3379, cut to 3.33; 10485 bytes cut to 0.
        assertEquals(3.33f, page.dataFormat(3500000), 0.0001f);
    }

    @Test
    public void dayNumbersCountFrom1970AndKnowLeapYears() {
        // The result is the first date minus the second in days, so swapping the dates flips the
        // sign.
        assertEquals(1, Tools.diffBitweenDates(1970, 1, 2, 1970, 1, 1));
        assertEquals(-1, Tools.diffBitweenDates(1970, 1, 1, 1970, 1, 2));
        // 2024 has a Feb 29, so Feb 28 to Mar 1 is 2 days there and 1 day in 2023.
        assertEquals(2, Tools.diffBitweenDates(2024, 3, 1, 2024, 2, 28));
        assertEquals(1, Tools.diffBitweenDates(2023, 3, 1, 2023, 2, 28));
        assertEquals(1, Tools.diffBitweenDates(2025, 1, 1, 2024, 12, 31));
        assertEquals("Jan 11 1970", Tools.dateAfterDaysAdd("1970/1/1", 10));
        // Counting the days to Feb 29 2024 and adding them back to 1970/1/1 must land on that same
        // date.
        assertEquals("Feb 29 2024", Tools.dateAfterDaysAdd("1970/1/1", Tools.diffBitweenDates(2024, 2, 29, 1970, 1, 1)));
    }

    @Test
    public void eachPreferenceKeepsOneRowAndFallsBackToItsDefault() {
        // No row exists yet, so the default true comes back.
        assertTrue(Tools.getBooleanPreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, true));
        Tools.writePreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, false);
        Tools.writePreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, false);
        assertFalse(Tools.getBooleanPreferences(app, Constants.EXTRA_SHOW_WHEN_CONNECTED, true));
        // The same key was written twice, yet the table holds a single row.
        try (Cursor c = new DBaseHelper(app, DBaseHelper.PREFERENCES_NAME, 1).getReadableDatabase()
                .query(DBaseHelper.PREFERENCES_TABLE, null, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void appsAreSortedByTrafficLargestFirst() {
        List<AppNameWithSpeed> apps = new ArrayList<>();
        // 200 appears twice, so the check on the last place shows duplicates are kept.
        for (long size : new long[] {200, 5000, 200, 900}) {
            AppNameWithSpeed app = new AppNameWithSpeed();
            app.appTrafficSize = size;
            apps.add(app);
        }
        new MainEngineService().sortAppNameWithSpeedsListBySpeed(apps);
        assertEquals(5000, apps.get(0).appTrafficSize);
        assertEquals(900, apps.get(1).appTrafficSize);
        assertEquals(200, apps.get(3).appTrafficSize);
    }
}
