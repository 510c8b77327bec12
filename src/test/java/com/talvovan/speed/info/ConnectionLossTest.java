/*
 * Checks what the running service does when the network goes away. It stops itself, closes the
 * main database after storing row 1, and ends its polling thread, so no notification is posted. It
 * also checks that a first save writes today's date to the switchPrefs preferences and leaves the
 * daily archive table empty.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.format.DateFormat;

import com.talvovan.speed.info.Utils.DBaseHelper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLossTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void losingTheConnectionSavesTheCountersThenStopsTheService() throws Exception {
        MainEngineService service = Polling.startService();
        Polling.goOffline(app);

        // The stop happens after the network change rather than within goOffline, so the test
        // waits for it instead of asserting at once.
        Polling.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(Polling.isOpen(DBaseHelper.MAIN_INFO_NAME));
        assertNotNull(Polling.row(app, DBaseHelper.MAIN_INFO_NAME, DBaseHelper.MAIN_INFO_TABLE, "id=1"));
        // Polling ends with the service, so it posts nothing once back online.
        Polling.waitFor(() -> Polling.pollingThreads() == 0);
        assertNull(Polling.notification(app));
        // A first save has no earlier day to archive: it only records today.
        assertEquals(DateFormat.format("yyyy/MM/dd", new Date()).toString(),
                service.getSharedPreferences("switchPrefs", 0).getString(MainEngineService.TODAY_DATE, null));
        // A null where clause matches any row, so this passes only when the archive table has no
        // rows at all.
        assertNull(Polling.row(app, DBaseHelper.isi_DB_NAME, DBaseHelper.isi_DB_TABLE, null));
    }
}
