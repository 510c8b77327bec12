/*
 * Drives the floating speed window that the service adds over other apps. The main page switch
 * stores the enabled flag and attaches or detaches externalLayout. Repeated enable requests leave
 * the window attached. The add and remove buttons resize it in 20 dp steps and persist the extra
 * height in my_prefs, and a drag moves it by the finger's offset.
 */
package com.talvovan.speed.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMainPageSwitchAddsResizesAndRemovesTheOverlay() throws Exception {
        MainEngineService service = Polling.startService();
        TestDevice.withoutSim();
        InternetActivity activity = TestDevice.openApp();

        activity.findViewById(R.id.externalLayoutSwitch).performClick();
        // Runs pending main-looper work so the switch's effect has reached the service before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tools.getBooleanPreferences(app, Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, false));
        assertNotNull(service.externalLayout.getParent());
        // A repeated switch broadcast finds the window already added and leaves it.
        Intent again = new Intent(Constants.ACTION_EXTERNAL_LAYOUT_SWITCHED);
        again.putExtra(Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, true);
        app.sendBroadcast(again);
        shadowOf(Looper.getMainLooper()).idle();
        // So does a second start of the service.
        service.onStartCommand(new Intent(), 0, 2);
        assertNotNull(service.externalLayout.getParent());
        // Waits for a poll to reach the overlay. With no traffic counters raised, the download
        // text reads 0.0 KB/s.
        Polling.waitFor(() -> "0.0 KB/s".equals(service.externalDownloadTextView.getText().toString()));

        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so step is 20 dp in pixels for the test display.
        int step = (int) TypedValue.applyDimension(1, 20F, app.getResources().getDisplayMetrics());
        int height = service.externalLayoutParams.height;
        service.externalLayout.findViewById(R.id.externalAddLayoutLayout).performClick();
        assertEquals(height + step, service.externalLayoutParams.height);
        // The stored value is the extra height beyond the starting one, so one add stores exactly
        // step.
        assertEquals(step, app.getSharedPreferences("my_prefs", 0).getInt(Constants.EXTRA_APP_SPEED_LAYOUT_HEIGHT, -1));
        service.externalLayout.findViewById(R.id.externalRemoveLayoutLayout).performClick();
        // Two removes after one add bring the height back to its start and the stored extra back
        // to 0. The second remove does not shrink the window below its starting height.
        service.externalLayout.findViewById(R.id.externalRemoveLayoutLayout).performClick();
        assertEquals(height, service.externalLayoutParams.height);
        assertEquals(0, app.getSharedPreferences("my_prefs", 0).getInt(Constants.EXTRA_APP_SPEED_LAYOUT_HEIGHT, -1));

        // Dragging moves the window by the finger's way.
        long time = SystemClock.uptimeMillis();
        service.externalLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        service.externalLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        // The finger moves from (10,10) to (40,30), which is 30 right and 20 down. The window's x
        // and y start at 0 here and follow by the same amounts.
        assertEquals(30, service.externalLayoutParams.x);
        assertEquals(20, service.externalLayoutParams.y);

        // A second click turns the switch off, which clears the stored flag and detaches the
        // window, so getParent returns null.
        activity.findViewById(R.id.externalLayoutSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Tools.getBooleanPreferences(app, Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, true));
        assertNull(service.externalLayout.getParent());
    }
}
