/*
 * Runs as a foreground service that reads the device's total and mobile traffic counters from
 * TrafficStats once a second. It turns the differences into a per-second speed and into today's
 * and this month's WiFi and mobile byte totals, and shows them in an ongoing notification whose
 * small icon encodes the speed. onStartCommand does the setup once: it registers the receiver and
 * calls updateNotif, which loads the saved totals and starts the polling thread, and it may add a
 * draggable overlay window. The polling thread shares counters and flags with the main thread,
 * saves totals to preferences and SQLite, and broadcasts them to the app. Per-uid traffic from
 * getAppUsage is drawn by handlers on the main thread or broadcast to an activity.
 */
package com.talvovan.speed.info;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talvovan.speed.info.Utils.AppTrafficStats;
import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.Tools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainEngineService extends Service {

    /**
     * Key in the "switchPrefs" preferences for the yyyy/MM/dd date that the today counters belong
     * to; each save pass compares it with the current date to detect a new day.
     */
    public static String TODAY_DATE = "TdayDate";
    /**
     * Key for the MM/yyyy month that the month counters belong to; when the current month string
     * differs, the month counters are zeroed.
     */
    public static String MONTH_DATE = "MonthDate";
    /**
     * Rows of per-app speeds inside the overlay, rebuilt by appSpeedLayoutAdderHandler; its height
     * is the user-adjusted extra part of the overlay height.
     */
    LinearLayout appSpeedLayout;
    /**
     * Kilobytes received and sent during the last polling interval of about one second, so they
     * read as KB/s; written by the polling thread and read by the overlay handler.
     */
    float currentSpeed_DOWN;
    float currentSpeed_UP;
    TextView externalDownloadTextView;
    LinearLayout externalLayout;
    WindowManager.LayoutParams externalLayoutParams;
    /**
     * Fixed 40dp base height of the overlay in pixels; the window height is always this plus
     * appSpeedLayoutheight.
     */
    int externalLayoutheight;
    TextView externalUploadTextView;
    LayoutInflater inflater;
    Intent nintent;
    NotificationManager nm;
    Notification notif;
    PackageManager pManager;
    SharedPreferences sp;
    WindowManager wm;
    /**
     * Set by the receiver when an activity asks for per-app speeds; together with
     * isExternalLayoutEnabled it decides whether getAppUsage does any work.
     */
    boolean isWaitingForAppSpeedInfoBroadcast;
    int appSpeedLayoutheight;
    boolean isExternalLayoutEnabled;
    /**
     * Makes registerExternalLayout build the window, views and listeners only once, and lets the
     * polling thread skip overlay updates until those views exist.
     */
    boolean isExtrenalLayoutRegistred;
    /**
     * Last raw touch position during a drag; each move shifts the window by the distance from it
     * and then stores the new position.
     */
    float externalX0;
    float externalY0;
    /**
     * Graph points sent with each broadcast: download speeds in the first half, upload speeds in
     * the second, zeroed in onCreate.
     */
    float[] speedFloatHistory;
    String speedName;
    /**
     * True once the offline branch has posted the zero-speed notification, so it is built only
     * once per offline stretch; each online tick clears it.
     */
    private boolean isNotifZero;
    /**
     * Lets the setup in onStartCommand run only once, even when the service receives several start
     * requests.
     */
    boolean isUpdateInfoRunningFirstTime;
    /**
     * Set on the first offline tick after an online one, so that the next tick skips the offline
     * branch and runs the save pass before totals are left unsaved.
     */
    boolean forceToFixeUsage;
    /**
     * Snapshots of the TrafficStats counters taken at the end of every non-offline tick and
     * subtracted on the next one; WiFi values are total minus mobile. inetTotalSpeed stays 0 until
     * the first snapshot, which keeps the first tick from adding all traffic since boot to the
     * totals.
     */
    long inetTotalSpeed;
    long inetSpeedDown;
    long inetSpeedUp;
    long inetTotalWiFi;
    long inetDownWiFi;
    long inetUpWiFi;
    long inetTotalMOBILE;
    long inetDownMOBILE;
    long inetUpMOBILE;
    /**
     * Today's byte totals per network and direction, restored from preferences in updateNotif,
     * grown by each tick's deltas and replaced on a day change.
     */
    long tdayTotalWiFiByte;
    long tdayWiFiDownByte;
    long tdayWiFiUpByte;
    long tdayTotalMobileBytes;
    long tdayMobileDownByte;
    long tdayMobileUpByte;
    /**
     * This month's totals per network, up and down combined; zeroed when the month string changes.
     */
    long monthWiFiBytes;
    long monthMobileBytes;
    /**
     * Offline tick counter: -1 means the last tick ran the online path, 0 means the next offline
     * tick is the first counted one, and it rises to at most 21 before the offline branch is
     * skipped once.
     */
    int offlineCount;
    /**
     * Online ticks since the last save pass; when it exceeds 10 a save pass runs and it returns to
     * 0.
     */
    int onlineCount;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it.
     */
    volatile boolean isGonnaStopSelf;
    BroadcastReceiver receiver;
    View.OnClickListener externalLayoutSizeChangeListener;
    Handler externalUpdaterHandler;
    /**
     * Last recorded rx+tx total per uid, the base from which getAppUsage measures each app's
     * delta.
     */
    Map<Integer, Long> appUsageMap;
    Handler appSpeedLayoutAdderHandler;

    public MainEngineService() {
        isWaitingForAppSpeedInfoBroadcast = false;
        appSpeedLayoutheight = 0;
        isExternalLayoutEnabled = false;
        isExtrenalLayoutRegistred = false;
        externalX0 = 0.0F;
        externalY0 = 0.0F;
        speedFloatHistory = new float[Constants.RealTimeGraphPointCount];
        speedName = "KB/s";
        isNotifZero = false;
        isUpdateInfoRunningFirstTime = true;
        forceToFixeUsage = false;
        inetTotalSpeed = 0L;
        inetSpeedDown = 0L;
        inetSpeedUp = 0L;
        inetTotalWiFi = 0L;
        inetDownWiFi = 0L;
        inetUpWiFi = 0L;
        inetTotalMOBILE = 0L;
        inetDownMOBILE = 0L;
        inetUpMOBILE = 0L;
        tdayTotalWiFiByte = 0L;
        tdayWiFiDownByte = 0L;
        tdayWiFiUpByte = 0L;
        tdayTotalMobileBytes = 0L;
        tdayMobileDownByte = 0L;
        tdayMobileUpByte = 0L;
        monthWiFiBytes = 0L;
        monthMobileBytes = 0L;
        offlineCount = 0;
        onlineCount = 0;
        isGonnaStopSelf = false;
        // Serves both actions registered in onStartCommand. Switching the overlay on builds it if
        // needed before adding it; errors from addView and removeView are ignored, so a repeated
        // switch does not break the receiver.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(Constants.ACTION_EXTERNAL_LAYOUT_SWITCHED)) {
                    if(intent.getBooleanExtra(Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, false)) {
                        registerExternalLayout();
                        isExternalLayoutEnabled = true;
                        try {
                            wm.addView(externalLayout, externalLayoutParams);
                        } catch(Exception e) { }
                    } else {
                        try {
                            wm.removeView(externalLayout);
                        } catch(Exception e) { }
                        isExternalLayoutEnabled = false;
                    }
                }
                if(intent.getAction().equals(Constants.ACTION_APP_SPEED_FOR_ACTIVITY))
                    isWaitingForAppSpeedInfoBroadcast = intent.getBooleanExtra(Constants.EXTRA_APP_SPEED_INFO_ENABLE_STATUS, false);
            }
        };
        // Each tap on the add or remove control changes the per-app area by 20dp, never going
        // below 0, and saves the height in "my_prefs" so that registerExternalLayout restores it.
        // The window is then resized to base plus extra: at density 2.0, with a base of 80px and
        // no extra, one add gives 40px extra and a 120px window.
        externalLayoutSizeChangeListener = new View.OnClickListener() {

            public void onClick(View v) {

                if(v.getId() == R.id.externalAddLayoutLayout)
                    appSpeedLayoutheight += (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, getResources().getDisplayMetrics());
                if(v.getId() == R.id.externalRemoveLayoutLayout) {
                    appSpeedLayoutheight -= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, getResources().getDisplayMetrics());
                    if(appSpeedLayoutheight < 0)
                        appSpeedLayoutheight = 0;
                }
                SharedPreferences preferences = getSharedPreferences("my_prefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor ed = preferences.edit();
                ed.putInt(Constants.EXTRA_APP_SPEED_LAYOUT_HEIGHT, appSpeedLayoutheight);
                ed.commit();

                externalLayoutParams.height = externalLayoutheight + appSpeedLayoutheight;
                try {
                    wm.updateViewLayout(externalLayout, externalLayoutParams);
                } catch(Exception e) { }
                int appSpeedLayoutWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200F, getResources().getDisplayMetrics());
                appSpeedLayout.setLayoutParams(new LinearLayout.LayoutParams(appSpeedLayoutWidth, appSpeedLayoutheight));
            }
        };
        // Handlers created here post to the looper of the thread that constructs the service, so
        // the overlay text views are changed there and not on the polling thread, which only sends
        // empty messages.
        externalUpdaterHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                externalDownloadTextView.setText(Tools.SpeedRound(currentSpeed_DOWN));
                externalUploadTextView.setText(Tools.SpeedRound(currentSpeed_UP));
                return true;
            }
        });
        appUsageMap = new HashMap<Integer, Long>();
        // Receives the sorted list from getAppUsage and rebuilds every row. A row shows one
        // interval's byte delta divided by 1024, so 2048 bytes shows as about 2 KB/s. The label
        // comes from the package manager and falls back to "System" when the lookup throws
        // NameNotFoundException. A null list leaves the area empty.
        appSpeedLayoutAdderHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                List<AppNameWithSpeed> appNameWithSpeeds;
                appSpeedLayout.removeAllViews();
                appNameWithSpeeds = (List<AppNameWithSpeed>)msg.obj;
                if(appNameWithSpeeds == null) return true;
                for(AppNameWithSpeed appNameWithSpeed : appNameWithSpeeds) {
                    View appSpeedPartView = inflater.inflate(R.layout.external_layout_speed_part, null);
                    TextView appName = (TextView)appSpeedPartView.findViewById(R.id.externalAppName);
                    TextView appSpeed = (TextView)appSpeedPartView.findViewById(R.id.externalAppSpeed);
                    appSpeed.setText(Tools.SpeedRound(appNameWithSpeed.appTrafficSize / 1024F));
                    PackageManager pm = getPackageManager();
                    String packageName = pm.getNameForUid(appNameWithSpeed.uid);
                    String appLabel = "System";
                    try {
                        appLabel = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
                    } catch(PackageManager.NameNotFoundException e) { }
                    appName.setText(appLabel);
                    appSpeedLayout.addView(appSpeedPartView);
                }

                Log.d("layoutHeight", appSpeedLayoutheight+"");
                return true;
            }
        });
    }

    /**
     * Returning null means the service cannot be bound; it is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When only showing while connected and there is no connection, the service stops right away
     * and nothing is registered or started. A later start while the service runs changes nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping here skips all registration and returns 0 below (START_STICKY_COMPATIBILITY),
        // not the value from super. The preference defaults to true when it was never set.
        if(Tools.getBooleanPreferences(getApplicationContext(), Constants.EXTRA_SHOW_WHEN_CONNECTED, true) && !Tools.isOnline(getApplicationContext())) {
            stopSelf();
        } else if(!isUpdateInfoRunningFirstTime) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            isUpdateInfoRunningFirstTime = false;
            // One receiver object is registered under two filters; unregisterReceiver in onDestroy
            // removes both registrations at once.
            registerReceiver(receiver, new IntentFilter(Constants.ACTION_EXTERNAL_LAYOUT_SWITCHED));
            registerReceiver(receiver, new IntentFilter(Constants.ACTION_APP_SPEED_FOR_ACTIVITY));
            // sp must be assigned before updateNotif, which reads the saved counters from it
            // straight away.
            sp = getSharedPreferences("switchPrefs", Context.MODE_MULTI_PROCESS);
            updateNotif();
            // Restores the overlay if it was switched on before, building it first because addView
            // needs the window manager, params and views that registerExternalLayout creates.
            isExternalLayoutEnabled = Tools.getBooleanPreferences(getApplicationContext(), Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, false);
            if(isExternalLayoutEnabled) {
                registerExternalLayout();
                wm.addView(externalLayout, externalLayoutParams);
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return 0;
    }

    private void registerExternalLayout() {
        if(!isExtrenalLayoutRegistred) {
            isExtrenalLayoutRegistred = true;
            wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 40dp converted to pixels for the screen density; at density 3.0 this is 120px.
            externalLayoutheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, getResources().getDisplayMetrics());
            SharedPreferences preferences = getSharedPreferences("my_prefs", Context.MODE_MULTI_PROCESS);
            appSpeedLayoutheight = preferences.getInt(Constants.EXTRA_APP_SPEED_LAYOUT_HEIGHT, 0);
            // Height is base plus the saved extra. The not-focusable and not-touch-modal flags let
            // key input and touches outside the overlay reach the app underneath, and
            // TYPE_SYSTEM_ALERT places the window above other apps.
            externalLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    externalLayoutheight + appSpeedLayoutheight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT);
            externalLayoutParams.gravity = Gravity.NO_GRAVITY;
            externalLayout = (LinearLayout)inflater.inflate(R.layout.external_info_layout, null);
            appSpeedLayout = (LinearLayout)externalLayout.findViewById(R.id.appSpeedLayout);
            int appSpeedLayoutWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200F, getResources().getDisplayMetrics());
            appSpeedLayout.setLayoutParams(new LinearLayout.LayoutParams(appSpeedLayoutWidth, appSpeedLayoutheight));
            LinearLayout externalAddLayoutLayout = (LinearLayout)externalLayout.findViewById(R.id.externalAddLayoutLayout);
            LinearLayout externalRemoveLayoutLayout = (LinearLayout)externalLayout.findViewById(R.id.externalRemoveLayoutLayout);
            externalAddLayoutLayout.setOnClickListener(externalLayoutSizeChangeListener);
            externalRemoveLayoutLayout.setOnClickListener(externalLayoutSizeChangeListener);
            // Dragging: on down the raw position is stored, and each move adds the change to the
            // window offset. Down at (100,200) then a move to (130,190) adds 30 to x and subtracts
            // 10 from y, and (130,190) becomes the new reference.
            externalLayout.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("external", "Action down");
                        externalX0 = event.getRawX();
                        externalY0 = event.getRawY();
                    }
                    if(event.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.d("external", "Action move");
                        externalLayoutParams.x = externalLayoutParams.x + (int)(event.getRawX() - externalX0);
                        externalLayoutParams.y = externalLayoutParams.y + (int)(event.getRawY() - externalY0);
                        externalX0 = event.getRawX();
                        externalY0 = event.getRawY();
                        wm.updateViewLayout(externalLayout, externalLayoutParams);
                    }
                    return false;
                }
            });
            externalDownloadTextView = (TextView)externalLayout.findViewById(R.id.externalDownloadTextView);
            externalUploadTextView = (TextView)externalLayout.findViewById(R.id.externalUploadTextView);
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Loads the persisted counters into fields before starting the polling thread, so totals
     * continue across restarts. The thread loops with a one-second sleep until the service stops
     * itself or is destroyed.
     */
    public void updateNotif() {
        // Totals saved on earlier ticks are restored so counting continues across restarts; the
        // combined totals are rebuilt from their down and up parts.
        tdayWiFiDownByte = sp.getLong(Constants.EXTRA_TODAY_WIFI_DOWN, 0L);
        tdayWiFiUpByte = sp.getLong(Constants.EXTRA_TODAY_WIFI_UP, 0L);
        tdayTotalWiFiByte = tdayWiFiDownByte + tdayWiFiUpByte;
        tdayMobileDownByte = sp.getLong(Constants.EXTRA_TODAY_MOBILE_DOWN, 0L);
        tdayMobileUpByte = sp.getLong(Constants.EXTRA_TODAY_MOBILE_UP, 0L);
        tdayTotalMobileBytes = tdayMobileDownByte + tdayMobileUpByte;
        monthMobileBytes = sp.getLong(Constants.EXTRA_MONTH_MOBILE, 0L);
        monthWiFiBytes = sp.getLong(Constants.EXTRA_MONTH_WIFI, 0L);
        // One intent is reused for every tick and limited to this app by setPackage; extras set on
        // earlier ticks stay on it until they are overwritten.
        final Intent intent = new Intent();
        intent.setAction(Constants.ACTION_INTERNET_DATA_INFO);
        intent.setPackage(getPackageName());
        final SharedPreferences.Editor ed = sp.edit();
        nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        final Context context = getApplicationContext();
        // One builder is reused by the thread; each tick replaces its icon, content and content
        // intent before build.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setOngoing(true);
        new Thread(new Runnable() {

            public void run() {
                do {
                    try {
                        Thread.sleep(1000L);
                    } catch(Exception e) { }
                    // Checked right after the sleep so that, after onDestroy or a self-stop, the
                    // thread ends within about a second and posts nothing more.
                    if(isGonnaStopSelf) return;
                    speedName = "KB/s";
                    Log.d("dim", "online :" + onlineCount + " offline : " + offlineCount);
                    // Offline branch. After an online tick offlineCount is -1, so the first
                    // offline tick only sets forceToFixeUsage and the next tick saves instead. The
                    // tick after that sees 0 and may stop the service. Later offline ticks count
                    // up, posting the zero notification once. When offlineCount passes 20 the
                    // branch is skipped for one tick. The online path then sets offlineCount to -1
                    // and the cycle repeats.
                    if(!Tools.isOnline(context) && offlineCount <= 20 && !forceToFixeUsage) {
                        if(offlineCount == -1) {
                            forceToFixeUsage = true;
                            offlineCount++;
                            continue;
                        }
                        Log.d("dim", "" + offlineCount);
                        // Only the first counted offline tick can stop the service, and only when
                        // the show-when-connected preference is on; otherwise the service stays
                        // and shows zeros.
                        if(offlineCount == 0 && !Tools.isOnline(context)) {
                            if(Tools.getBooleanPreferences(getApplicationContext(), Constants.EXTRA_SHOW_WHEN_CONNECTED, true)) {
                                isGonnaStopSelf = true;
                                Log.d("dim", "canceled");
                                nm.cancelAll();
                                stopSelf();
                            }
                        }
                        offlineCount++;
                        if(!isNotifZero) {
                            builder.setSmallIcon(R.drawable.num_0);
                            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
                            contentView.setTextViewText(R.id.notification_title, "Mobile: " + trafficRound(tdayMobileDownByte + tdayMobileUpByte) + " WiFi: " + trafficRound(tdayWiFiDownByte + tdayWiFiUpByte));
                            contentView.setTextViewText(R.id.notification_text, "Down: 0.0 KB/s Up: 0.0 KB/s");
                            builder.setContent(contentView);
                            builder.setOngoing(true);
                            PendingIntent pintent = PendingIntent.getActivity(MainEngineService.this, 0, nintent, 0);
                            builder.setContentIntent(pintent);
                            notif = builder.build();
                            if(!isGonnaStopSelf)
                                nm.notify(Constants.NOTIFICATION_ID, notif);
                            isNotifZero = true;
                        }
                        continue;
                    }
                    // Speed is the change since the last snapshot divided by 1024: a snapshot of
                    // 1,000,000 received bytes and a reading of 1,051,200 give 50 KB/s. On the
                    // first tick the snapshot is 0, so the value covers all traffic since boot.
                    currentSpeed_DOWN = (float)(((double)TrafficStats.getTotalRxBytes() - (double)inetSpeedDown) / 1024.0);
                    currentSpeed_UP = (float)(((double)TrafficStats.getTotalTxBytes() - (double)inetSpeedUp) / 1024.0);
                    getAppUsage();
                    // A forced save tick neither counts as online nor sets offlineCount to -1, so
                    // offlineCount stays 0 and the next offline tick reaches the stop check.
                    if(!forceToFixeUsage) {
                        onlineCount++;
                        offlineCount = -1;
                    }
                    // The save pass runs when onlineCount reaches 11, which is every 11th online
                    // tick, or on the tick after connectivity was lost.
                    if(onlineCount > 10 || offlineCount > 20 || forceToFixeUsage) {
                        forceToFixeUsage = false;
                        Log.d("dim", "Fixed");
                        onlineCount = 0;
                        String currentDate = DateFormat.format("yyyy/MM/dd", new Date(System.currentTimeMillis())).toString();
                        String MonthdateString = DateFormat.format("MM/yyyy", new Date(System.currentTimeMillis())).toString();
                        // The "2011/11/11" default only marks that no date was stored yet; today
                        // is then stored and used, so no day rollover is written.
                        String olddaydate = sp.getString(TODAY_DATE, "2011/11/11");
                        if(olddaydate.equals("2011/11/11")) {
                            ed.putString(TODAY_DATE, currentDate);
                            ed.commit();
                            olddaydate = currentDate;
                        }
                        String oldmonthdate = sp.getString(MONTH_DATE, "11/2011");
                        int year;
                        int month;
                        int day;
                        int differance;
                        Cursor c;
                        // Day rollover: the finished day's counters are written to the per-day
                        // table under a day index from Tools.diffBitweenDates against 1970/1/1.
                        // The row is updated if one with that index exists, otherwise inserted.
                        // The substrings assume the yyyy/MM/dd layout: year at 0–3, month at 5–6,
                        // day at 8–9.
                        if(!olddaydate.equals(currentDate)) {
                            year = Integer.parseInt(olddaydate.substring(0, 4));
                            month = Integer.parseInt(olddaydate.substring(5, 7));
                            day = Integer.parseInt(olddaydate.substring(8, 10));
                            differance = Tools.diffBitweenDates(year, month, day, 1970, 1, 1);
                            SQLiteDatabase base = new DBaseHelper(getApplicationContext(), DBaseHelper.isi_DB_NAME, 1).getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("day", differance);
                            cv.put("downw", tdayWiFiDownByte);
                            cv.put("upw", tdayWiFiUpByte);
                            cv.put("downm", tdayMobileDownByte);
                            cv.put("upm", tdayMobileUpByte);
                            c = base.query(DBaseHelper.isi_DB_TABLE, null, "day=?", new String[] {
                                "" + differance
                            }, null, null, null);
                            if(c.getCount() == 0)
                                base.insert(DBaseHelper.isi_DB_TABLE, null, cv);
                            else
                                base.update(DBaseHelper.isi_DB_TABLE, cv, "day=?", new String[] {
                                    "" + differance
                                });
                            c.close();
                            // Today's counters are zeroed and then loaded from today's row if one
                            // was already saved, so totals continue when the day was written
                            // earlier.
                            year = Integer.parseInt(currentDate.substring(0, 4));
                            month = Integer.parseInt(currentDate.substring(5, 7));
                            day = Integer.parseInt(currentDate.substring(8, 10));
                            differance = Tools.diffBitweenDates(year, month, day, 1970, 1, 1);
                            c = base.query(DBaseHelper.isi_DB_TABLE, null, "day=?", new String[] {
                                "" + differance
                            }, null, null, null);
                            tdayTotalWiFiByte = tdayWiFiDownByte = tdayWiFiUpByte = 0L;
                            tdayTotalMobileBytes = tdayMobileDownByte = tdayMobileUpByte = 0L;
                            if(c.getCount() != 0 && c.moveToFirst()) {
                                tdayWiFiUpByte = c.getLong(c.getColumnIndex("upw"));
                                tdayWiFiDownByte = c.getLong(c.getColumnIndex("downw"));
                                tdayMobileUpByte = c.getLong(c.getColumnIndex("upm"));
                                tdayMobileDownByte = c.getLong(c.getColumnIndex("downm"));
                            }
                            c.close();
                            base.close();
                            ed.putString(TODAY_DATE, currentDate);
                            ed.commit();
                        }
                        // A month change only zeroes the month counters; no per-month history is
                        // written.
                        if(!oldmonthdate.equals(MonthdateString)) {
                            monthMobileBytes = 0L;
                            monthWiFiBytes = 0L;
                            ed.putString(MONTH_DATE, MonthdateString);
                            ed.commit();
                        }
                        // The main-info table keeps one row, selected by id 1, with the latest
                        // today and month totals: it is updated if present, otherwise inserted.
                        SQLiteDatabase db = new DBaseHelper(getApplicationContext(), DBaseHelper.MAIN_INFO_NAME, 1).getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("downw", tdayWiFiDownByte);
                        cv.put("upw", tdayWiFiUpByte);
                        cv.put("downm", tdayMobileDownByte);
                        cv.put("upm", tdayMobileUpByte);
                        cv.put("wifimonth", monthWiFiBytes);
                        cv.put("mobilemonth", monthMobileBytes);
                        c = db.query(DBaseHelper.MAIN_INFO_TABLE, null, "id=?", new String[] {
                            "1"
                        }, null, null, null);
                        if(c.getCount() == 0)
                            db.insert(DBaseHelper.MAIN_INFO_TABLE, null, cv);
                        else
                            db.update(DBaseHelper.MAIN_INFO_TABLE, cv, "id=?", new String[] {
                                "1"
                            });
                        c.close();
                        db.close();
                    }
                    // Deltas are added only once a snapshot exists. WiFi is derived as total minus
                    // mobile, so all non-mobile traffic counts as WiFi: if total received grew by
                    // 300,000 and mobile received by 100,000, then 100,000 goes to mobile down and
                    // 200,000 to WiFi down.
                    if(inetTotalSpeed != 0L) {
                        long mobiledataDown = TrafficStats.getMobileRxBytes() - inetDownMOBILE;
                        long mobiledataUp = TrafficStats.getMobileTxBytes() - inetUpMOBILE;
                        long wifidataDown = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()) - inetDownWiFi;
                        long wifidataUp = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()) - inetUpWiFi;
                        tdayWiFiDownByte += wifidataDown;
                        tdayWiFiUpByte += wifidataUp;
                        tdayMobileDownByte += mobiledataDown;
                        tdayMobileUpByte += mobiledataUp;
                        monthMobileBytes += mobiledataDown + mobiledataUp;
                        monthWiFiBytes += wifidataDown + wifidataUp;
                        intent.putExtra(Constants.EXTRA_TODAY_WIFI_DOWN, tdayWiFiDownByte);
                        intent.putExtra(Constants.EXTRA_TODAY_WIFI_UP, tdayWiFiUpByte);
                        intent.putExtra(Constants.EXTRA_TODAY_MOBILE_DOWN, tdayMobileDownByte);
                        intent.putExtra(Constants.EXTRA_TODAY_MOBILE_UP, tdayMobileUpByte);
                        intent.putExtra(Constants.EXTRA_MONTH_WIFI, monthWiFiBytes);
                        intent.putExtra(Constants.EXTRA_MONTH_MOBILE, monthMobileBytes);
                        intent.putExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, currentSpeed_DOWN);
                        intent.putExtra(Constants.EXTRA_CURRENT_SPEED_UP, currentSpeed_UP);
                        // The overlay text is updated only after registerExternalLayout has built
                        // its views.
                        if(isExtrenalLayoutRegistred)
                            externalUpdaterHandler.sendEmptyMessage(0);
                        sendBroadcast(intent);
                        // first half of the history holds download speeds, second half upload speeds
                        for(int i = 0; i <= Constants.RealTimeGraphPointCount / 2 - 2; i++)
                            speedFloatHistory[i] = speedFloatHistory[i + 1];

                        // The loop above moved each download point one slot left, dropping index
                        // 0; the newest goes in the last download slot. With 60 points, for
                        // example, indices 0–29 hold downloads with the newest at 29, and 30–59
                        // hold uploads with the newest at 59.
                        speedFloatHistory[Constants.RealTimeGraphPointCount / 2 - 1] = currentSpeed_DOWN;
                        for(int i = Constants.RealTimeGraphPointCount / 2; i <= Constants.RealTimeGraphPointCount - 2; i++)
                            speedFloatHistory[i] = speedFloatHistory[i + 1];

                        speedFloatHistory[Constants.RealTimeGraphPointCount - 1] = currentSpeed_UP;
                        Bundle bundle = new Bundle();
                        bundle.putFloatArray(Constants.speedHistoryBundleFloatKey, speedFloatHistory);
                        intent.putExtra(Constants.speedHistoryBundleKey, bundle);
                        // This second broadcast carries the same counters as the first plus the
                        // history bundle.
                        sendBroadcast(intent);
                        // Saved on every accumulating tick so that updateNotif can resume from
                        // them after a restart.
                        ed.putLong(Constants.EXTRA_TODAY_WIFI_DOWN, tdayWiFiDownByte);
                        ed.putLong(Constants.EXTRA_TODAY_WIFI_UP, tdayWiFiUpByte);
                        ed.putLong(Constants.EXTRA_TODAY_MOBILE_DOWN, tdayMobileDownByte);
                        ed.putLong(Constants.EXTRA_TODAY_MOBILE_UP, tdayMobileUpByte);
                        ed.putLong(Constants.EXTRA_MONTH_MOBILE, monthMobileBytes);
                        ed.putLong(Constants.EXTRA_MONTH_WIFI, monthWiFiBytes);
                        ed.commit();
                    }
                    // Snapshots are taken after the deltas are added, so the next tick measures
                    // exactly one interval; they are also taken on the first tick, which has no
                    // deltas.
                    inetSpeedDown = TrafficStats.getTotalRxBytes();
                    inetSpeedUp = TrafficStats.getTotalTxBytes();
                    inetTotalSpeed = inetSpeedDown + inetSpeedUp;
                    inetDownWiFi = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
                    inetUpWiFi = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
                    inetDownMOBILE = TrafficStats.getMobileRxBytes();
                    inetUpMOBILE = TrafficStats.getMobileTxBytes();
                    // The icon reflects up and down speed combined; determineIconbySpeed picks the
                    // drawable.
                    builder.setSmallIcon(determineIconbySpeed(currentSpeed_UP + currentSpeed_DOWN));
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
                    contentView.setTextViewText(R.id.notification_title, "Mobile: " + trafficRound(tdayMobileDownByte + tdayMobileUpByte) + " WiFi: " + trafficRound(tdayWiFiDownByte + tdayWiFiUpByte));
                    contentView.setTextViewText(R.id.notification_text, "Down: " + Tools.SpeedRound(currentSpeed_DOWN) + " Up: " + Tools.SpeedRound(currentSpeed_UP));
                    builder.setContent(contentView);
                    builder.setOngoing(true);
                    // nintent is created in onCreate, so tapping the notification opens
                    // InternetActivity with FLAG_ACTIVITY_SINGLE_TOP.
                    PendingIntent pintent = PendingIntent.getActivity(MainEngineService.this, 0, nintent, 0);
                    builder.setContentIntent(pintent);
                    notif = builder.build();
                    nm.notify(Constants.NOTIFICATION_ID, notif);
                    isNotifZero = false;
                } while(true);
            }

        }).start();
    }

    /**
     * Maps a KB/s value to a drawable name, with '.' and ',' in the number replaced by 'a'. After
     * rounding to one decimal: 0.5 gives "num_0a5", 0 gives "num_0", and 45.7 gives "num_45".
     * Above 999 it switches to MB/s: 1500 becomes 1.5 and gives "num_m1a5", and 1000 becomes 1.0
     * and gives "num_m1". Anything above 10 MB/s uses one fixed drawable. getIdentifier returns 0
     * when no drawable has the name.
     */
    private int determineIconbySpeed(float current_speed) {
        current_speed = Tools.roundFloat(current_speed, 1);
        String speedText = "" + current_speed;
        int speed_resource_id;
        // A value such as 0.04 rounds to 0.0 before this test, so it takes the zero branch.
        if(current_speed < 1.0F && current_speed != 0.0F) {
            speedText = speedText.replace('.', 'a').replace(',', 'a');
            speed_resource_id = getResources().getIdentifier("num_" + speedText, "drawable", Constants.PACKAGE_NAME);
        } else if(current_speed == 0.0F) {
            speed_resource_id = getResources().getIdentifier("num_0", "drawable", Constants.PACKAGE_NAME);
        } else if((int)current_speed <= 999) {
            speed_resource_id = getResources().getIdentifier("num_" + (int)current_speed, "drawable", Constants.PACKAGE_NAME);
        } else {
            speedName = "MB/s";
            current_speed = Tools.roundFloat(current_speed / 1024F, 1);
            speedText = ("" + current_speed).replace('.', 'a').replace(',', 'a');
            if(current_speed <= 10F) {
                if((int)current_speed == current_speed)
                    speed_resource_id = getResources().getIdentifier("num_m" + (int)current_speed, "drawable", Constants.PACKAGE_NAME);
                else
                    speed_resource_id = getResources().getIdentifier("num_m" + speedText, "drawable", Constants.PACKAGE_NAME);
            } else {
                speed_resource_id = getResources().getIdentifier("num_m10num_lus", "drawable", Constants.PACKAGE_NAME);
            }
        }
        return speed_resource_id;
    }

    /**
     * startForeground runs here with a bare placeholder notification. The polling thread later
     * posts under the same NOTIFICATION_ID, which replaces it. nintent must exist before
     * updateNotif starts the thread, because every tick uses it.
     */
    public void onCreate() {
        for(int i = 0; i < Constants.RealTimeGraphPointCount; i++)
            speedFloatHistory[i] = 0.0F;

        nintent = new Intent(getApplicationContext(), InternetActivity.class);
        nintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setOngoing(true);
        PendingIntent pintent = PendingIntent.getActivity(this, 0, nintent, 0);
        builder.setContentIntent(pintent);
        builder.setSmallIcon(R.drawable.num_0);
        notif = builder.build();
        startForeground(Constants.NOTIFICATION_ID, notif);
    }

    /**
     * The thread ends at its next check of isGonnaStopSelf. wm is only set when the overlay was
     * built, so removeView is wrapped to tolerate a service that never showed one.
     */
    public void onDestroy() {
        isGonnaStopSelf = true;
        try {
            wm.removeView(externalLayout);
        } catch(Exception e) { }
        try {
            nm.cancelAll();
            unregisterReceiver(receiver);
        } catch(Exception e) { }
        super.onDestroy();
    }

    /**
     * Formats a byte count in steps. Below 10,485.76 bytes (0.01 MB) it gives "0 MB". Below 5 MB
     * it uses two decimals (3,000,000 → 2.86 MB) and below 35 MB one decimal. Below 1 GiB it gives
     * whole MB (100,000,000 → 95 MB); otherwise GB with two decimals (2 GiB → 2.0 GB).
     */
    String trafficRound(long byteSize) {
        String ret = "";
        if(byteSize < 10485.76)
            ret = "0 MB";
        else
        if(byteSize < 5242880L)
            ret = Tools.roundFloat(byteSize / 1048576F, 2) + " MB";
        else
        if(byteSize < 36700160L)
            ret = Tools.roundFloat(byteSize / 1048576F, 1) + " MB";
        else
        if(byteSize < 0x40000000L)
            ret = byteSize / 1024L / 1024L + " MB";
        else
            ret = Tools.roundFloat(byteSize / 1.0737418E09F, 2) + " GB";
        return ret;
    }

    /**
     * Does nothing unless the overlay is shown or an activity asked for per-app speeds. It takes
     * each directory name under /proc/uid_stat as a uid and reads that uid's rx+tx total through
     * AppTrafficStats. It then sends the sorted deltas to the overlay handler and/or broadcasts
     * them.
     */
    private void getAppUsage() {
        if(isExternalLayoutEnabled || isWaitingForAppSpeedInfoBroadcast) {
            Map<Integer, Long> appTrafficForBroadcast = new HashMap<Integer, Long>();
            List<AppNameWithSpeed> appNameWithSpeeds = new ArrayList<AppNameWithSpeed>();
            File dir = new File("/proc/uid_stat");
            String dirNames[] = dir.list();
            if(dirNames != null) {
                for(String s : dirNames) {
                    // For example, a stored total of 5000 and a reading of 5060 report nothing. A
                    // later reading of 5150 reports 150 and stores 5150.
                    int uid = Integer.parseInt(s);
                    long appTrafficSize = AppTrafficStats.getUidRxBytes(uid) + AppTrafficStats.getUidTxBytes(uid);
                    long oldTrafficSzie = appTrafficSize;
                    if(appUsageMap.get(uid) != null) {
                        oldTrafficSzie = appUsageMap.get(uid).longValue();
                    } else {
                        appUsageMap.put(uid, appTrafficSize);
                    }
                    // A uid is reported only when it moved more than 100 bytes since its last
                    // stored total. Smaller changes are not stored, so they add up until they
                    // cross the threshold. A uid seen for the first time only stores its total,
                    // which the next intervals are measured from.
                    if(appTrafficSize - oldTrafficSzie > 100L) {
                        appUsageMap.put(uid, appTrafficSize);
                        appTrafficForBroadcast.put(uid, appTrafficSize - oldTrafficSzie);
                        AppNameWithSpeed appNameWithSpeed = new AppNameWithSpeed();
                        appNameWithSpeed.uid = uid;
                        appNameWithSpeed.appTrafficSize = appTrafficSize - oldTrafficSzie;
                        appNameWithSpeeds.add(appNameWithSpeed);
                    }
                }
            }

            // Largest delta first, so the overlay and the activity list the busiest apps at the
            // top.
            appNameWithSpeeds = sortAppNameWithSpeedsListBySpeed(appNameWithSpeeds);
            if(isExternalLayoutEnabled) {
                Message msg = new Message();
                msg.obj = appNameWithSpeeds;
                appSpeedLayoutAdderHandler.sendMessage(msg);
                Log.d("seri", "ENabled externaLay");
            } else
                Log.d("seri", "disabled externaLay");
            if(isWaitingForAppSpeedInfoBroadcast) {
                Intent appSpeedIntent = new Intent();
                appSpeedIntent.setAction(Constants.ACTION_APP_SPEED);
                appSpeedIntent.setPackage(getPackageName());
                // The extra key is the list's canonical class name, java.util.ArrayList here, so
                // receivers must read it under that same key.
                appSpeedIntent.putExtra(appNameWithSpeeds.getClass().getCanonicalName(), (Serializable)appNameWithSpeeds);
                sendBroadcast(appSpeedIntent);
                Log.d("serial", "send brodcasr");
            }
        }
    }

    /**
     * Sorts in place, in descending order of appTrafficSize; equal sizes compare as 0, and
     * Collections.sort keeps their order. The same list is returned.
     */
    public List<AppNameWithSpeed> sortAppNameWithSpeedsListBySpeed(List<AppNameWithSpeed> list) {
        Collections.sort(list, new Comparator<AppNameWithSpeed>() {

            public int compare(AppNameWithSpeed lhs, AppNameWithSpeed rhs) {
                if(lhs.appTrafficSize > rhs.appTrafficSize)
                    return -1;
                return lhs.appTrafficSize >= rhs.appTrafficSize ? 0 : 1;
            }
        });
        return list;
    }

}
