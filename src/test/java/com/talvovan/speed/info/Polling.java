package com.talvovan.speed.info;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDebug;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.PrintWriterPrinter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

// Test helpers. waitFor waits for the service's polling thread, which runs on real time, running the main looper meanwhile.
class Polling {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 15 s");
    }

    // Starts the service as Android does, on rising counters (1000000 bytes each way, none of them
    // mobile), and returns once its first poll took the baselines; the next poll measures.
    static MainEngineService startService() throws InterruptedException {
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(1000000);
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        MainEngineService service = Robolectric.buildService(MainEngineService.class).create().startCommand(0, 1).get();
        waitFor(() -> service.inetTotalSpeed != 0);
        return service;
    }

    // The service's polling threads still alive.
    static long pollingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(MainEngineService.class.getName() + "$"))).count();
    }

    // Whether a database of that name is open anywhere in the app.
    static boolean isOpen(String database) {
        StringWriter dump = new StringWriter();
        SQLiteDebug.dump(new PrintWriterPrinter(new PrintWriter(dump)), new String[0]);
        return dump.toString().contains(database);
    }

    static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // The first row that matches, each column read as a number, or null.
    static long[] row(Context context, String database, String table, String where) {
        SQLiteDatabase db = new DBaseHelper(context, database, 1).getReadableDatabase();
        try (Cursor c = db.query(table, null, where, null, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            long[] values = new long[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getLong(i);
            }
            return values;
        } finally {
            db.close();
        }
    }

    static Notification notification(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constants.NOTIFICATION_ID);
    }

    // A text of the service's own notification layout, or null before the first poll posts it.
    static String notificationText(Context context, int id) {
        Notification notification = notification(context);
        if (notification == null || notification.contentView == null
                || notification.contentView.getLayoutId() != R.layout.custom_notification) {
            return null;
        }
        TextView text = notification.contentView.apply(context, new FrameLayout(context)).findViewById(id);
        return text.getText().toString();
    }
}
