/*
 * Builds one of five pages of the app from the "index" argument that newInstance stores: a summary
 * of today's and this month's Wi-Fi and mobile traffic, connection and telephony details, a 32-day
 * usage bar chart, a live speed line chart with a per-app speed list, or startup settings.
 * onCreateView picks the page builder, and each builder inflates its layout, hides a RevealLayout
 * and shows it 25 ms after the first layout pass. Stored totals come from two SQLite databases
 * through DBaseHelper. Live figures arrive as broadcasts that the summary and live speed pages
 * register for and onDestroyView unregisters. The live chart series live in fields that
 * getLiveSpeedView seeds and setData overwrites on every speed broadcast.
 */
package com.talvovan.speed.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.talvovan.speed.info.Utils.CheckBoxWithPref;
import com.talvovan.speed.info.Utils.Constants;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.ShowCaseImageView;
import com.talvovan.speed.info.Utils.Tools;
import com.talvovan.speed.info.data.usage.ListViewAdapter;
import com.lion.material.widget.LSwitch;
import com.lion.material.widget.LSwitchWiFi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.daltarel.github.reveallayout.RevealLayout;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Each instance shows a single page, so most view fields are set only by that page's builder and
 * stay null otherwise; the try/catch blocks around receiver cleanup rely on this.
 */
public class FragmentActivities extends Fragment {


    /**
     * Screen width in pixels, read in installActivity and used by instalChart to cap how many bar
     * values get labels.
     */
    int dwidth;
    /**
     * Reassigned by every page builder, so it refers to the reveal layout of whichever page this
     * instance built.
     */
    RevealLayout mRevealLayout;
    LSwitch externalLayoutSwitch;
    TelephonyManager tManager;
    LSwitchWiFi wifiSwitch;
    BroadcastTextView wifiStateTxt;
    BroadcastTextView wifiBSSIDTxt;
    BroadcastTextView wifiSSIDTxt;
    BroadcastTextView wifiMACTxt;
    BroadcastTextView internetStatusTxt;
    BarChart barChart;
    LineChart chart;
    TextView momobile;
    TextView mowifi;
    TextView tdmobile;
    TextView tdwifi;
    TextView date;
    TextView downloadSpeedTxt;
    TextView uploadSpeedTxt;
    ViewFlow viewFlow;
    List<BarData> barDataList = new ArrayList<>();
    ArrayList<String> xValsDOWN = new ArrayList<>();
    ArrayList<Entry> vals1DOWN = new ArrayList<>();
    ArrayList<String> xValsUP = new ArrayList<>();
    ArrayList<Entry> vals1UP = new ArrayList<>();
    /**
     * Live speed history with download speeds in the first half and upload speeds in the second.
     * Each speed broadcast swaps in the array it carries, so that array needs at least
     * RealTimeGraphPointCount values; a shorter one makes setData throw inside the receiver's
     * catch.
     */
    float[] speedHistory = new float[Constants.RealTimeGraphPointCount];
    TextView liveDownSpeedTxt;
    TextView liveUpSpeedTxt;
    LinearLayout appSpeedLayout;
    /**
     * Registered only by getLiveSpeedView, for both ACTION_INTERNET_DATA_INFO and
     * ACTION_APP_SPEED; the single unregister call in onDestroyView removes both filters.
     */
    BroadcastReceiver speedReceiverForLiveSpeed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failure here, such as a missing history bundle, is swallowed, so a bad broadcast
            // skips the update instead of crashing the receiver.
            if (intent.getAction().equals(Constants.ACTION_INTERNET_DATA_INFO)) {
                try {
                    Bundle bundle = intent.getBundleExtra(Constants.speedHistoryBundleKey);
                    speedHistory = bundle.getFloatArray(Constants.speedHistoryBundleFloatKey);

                    // Both speeds default to 0 when the extra is absent. They only drive the two
                    // text labels, while the curves are drawn from speedHistory.
                    float speedDownload = intent.getFloatExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 0);
                    float speedUpload = intent.getFloatExtra(Constants.EXTRA_CURRENT_SPEED_UP, 0);
                    liveDownSpeedTxt.setText(Tools.SpeedRound(speedDownload));
                    liveUpSpeedTxt.setText(Tools.SpeedRound(speedUpload));
                    setData(speedDownload, speedUpload);
                }catch (Exception ex){
                }
            }
            if(intent.getAction().equals(Constants.ACTION_APP_SPEED)){
                List<AppNameWithSpeed> appNameWithSpeeds = new ArrayList<>();
                // The list is looked up under the canonical name of the ArrayList just created, so
                // the sender has to use that same class name as the key. A missing extra gives
                // null, which the handler turns into an empty row layout.
                appNameWithSpeeds = (List<AppNameWithSpeed>)intent.getSerializableExtra(appNameWithSpeeds.getClass().getCanonicalName());

                if(appNameWithSpeeds!=null)
                    Log.d("serial" ,appNameWithSpeeds.size()+" size");

                // The list, null included, goes through appSpeedLayoutAdderHandler, so the rows
                // are rebuilt from the handler's message queue; a null list clears the rows.
                Message msg = new Message();
                msg.obj = appNameWithSpeeds;
                appSpeedLayoutAdderHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created with the fragment object, so it dispatches on the looper of that thread. Each
     * message replaces every row in appSpeedLayout with one row per app in msg.obj. Nothing is
     * done while the live speed page has not been built and appSpeedLayout is still null.
     */
    Handler appSpeedLayoutAdderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(appSpeedLayout!=null){
                appSpeedLayout.removeAllViews();
                List<AppNameWithSpeed> appNameWithSpeeds =(List<AppNameWithSpeed>) msg.obj;
                if(appNameWithSpeeds==null){
                    appSpeedLayout.removeAllViews();
                }else {
                    for (AppNameWithSpeed appNameWithSpeed : appNameWithSpeeds) {
                        // Each row is inflated without a parent and then added, so every app gets
                        // its own fresh view.
                        View appSpeedPartView = getActivity().getLayoutInflater().inflate(R.layout.external_layout_speed_part, null);
                        TextView appName = (TextView) appSpeedPartView.findViewById(R.id.externalAppName);
                        TextView appSpeed = (TextView) appSpeedPartView.findViewById(R.id.externalAppSpeed);

                        // appTrafficSize is divided by 1024 before formatting, e.g. 2048 reaches
                        // Tools.SpeedRound as 2.0.
                        appSpeed.setText(Tools.SpeedRound(appNameWithSpeed.appTrafficSize / 1024f));

                        PackageManager pm = getActivity().getPackageManager();
                        // The uid is mapped to a package name and then to its visible label. When
                        // the package lookup fails, the row keeps the fallback label System.
                        String packageName = pm.getNameForUid(appNameWithSpeed.uid);
                        String appLabel = "System";
                        try {
                            appLabel = pm.getApplicationLabel(
                                    pm.getApplicationInfo(packageName, 0)).toString();
                        } catch (PackageManager.NameNotFoundException e) {

                        }

                        appName.setText(appLabel);
                        appSpeedLayout.addView(appSpeedPartView);
                    }
                }
            }
            return true;
        }
    });
    /**
     * Registered only by the summary page. It refreshes that page's four totals, two speeds and
     * date from each ACTION_INTERNET_DATA_INFO broadcast.
     */
    BroadcastReceiver internetInfoReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long todayWIFIdata = 0;
            long todayMOBILEdata = 0;
            long monthWIFIdata = 0;
            long monthMOBILEdata = 0;

            // Today's figures are download plus upload for each network, while each month figure
            // arrives as one total; absent extras count as 0.
            todayWIFIdata = intent.getLongExtra(Constants.EXTRA_TODAY_WIFI_DOWN, 0) + intent.getLongExtra(Constants.EXTRA_TODAY_WIFI_UP, 0);
            todayMOBILEdata = intent.getLongExtra(Constants.EXTRA_TODAY_MOBILE_DOWN, 0) + intent.getLongExtra(Constants.EXTRA_TODAY_MOBILE_UP, 0);
            monthWIFIdata = intent.getLongExtra(Constants.EXTRA_MONTH_WIFI, 0);
            monthMOBILEdata = intent.getLongExtra(Constants.EXTRA_MONTH_MOBILE, 0);
            float liveDownloadSpeed = intent.getFloatExtra(Constants.EXTRA_CURRENT_SPEED_DOWN, 0);
            float liveUploadSpeed = intent.getFloatExtra(Constants.EXTRA_CURRENT_SPEED_UP, 0);

            // The month total is raised to at least today's, so the page never shows less for the
            // month than for today. For example, 30 MB today with 20 MB reported for the month
            // shows 30 MB for both.
            if (monthWIFIdata < todayWIFIdata) {
                monthWIFIdata = todayWIFIdata;
            }
            if (monthMOBILEdata < todayMOBILEdata) {
                monthMOBILEdata = todayMOBILEdata;
            }
            // These views exist only on the summary page, so failures from unset views are
            // swallowed here.
            try {
                tdmobile.setText("" + trafficRound(todayMOBILEdata));
                tdwifi.setText("" + trafficRound(todayWIFIdata));
                momobile.setText("" + trafficRound(monthMOBILEdata));
                mowifi.setText("" + trafficRound(monthWIFIdata));

                downloadSpeedTxt.setText("" + Tools.SpeedRound(liveDownloadSpeed));
                uploadSpeedTxt.setText("" + Tools.SpeedRound(liveUploadSpeed));


                // The date label is the full month name and a two-digit day, taken from the
                // current time on each broadcast.
                date.setText(DateFormat.format("MMMM dd", new Date(System.currentTimeMillis())).toString());
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Both receivers are unregistered whatever the page was. The one that was never registered
     * makes unregisterReceiver throw, and that exception is ignored.
     */
    @Override
    public void onDestroyView() {
        try{
        getActivity().unregisterReceiver(internetInfoReciever);
        }catch (Exception ex){}
        try {
            getActivity().unregisterReceiver(speedReceiverForLiveSpeed);
        }catch (Exception ex){}
        super.onDestroyView();
    }

    /**
     * Fills the summary page from the stored row with id 1 before any broadcast arrives. With no
     * such row, all four values stay 0 and show as 0 MB. Unlike the receiver, this method does not
     * raise the month totals to today's.
     */
    public void updateInformation(){

        long todayWIFIdata = 0;
        long todayMOBILEdata = 0;
        long monthWIFIdata = 0;
        long monthMOBILEdata = 0;

        DBaseHelper dbhelper = new DBaseHelper(getActivity(), DBaseHelper.MAIN_INFO_NAME, 1);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor c;
        // Only the single row keyed id 1 is read. It holds today's up and down counts for each
        // network and the running month totals.
        c = db.query(DBaseHelper.MAIN_INFO_TABLE, null, "id=?", new String[]{"1"}, null, null, null);
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                int indexUpw = c.getColumnIndex("upw");
                int indexDownw = c.getColumnIndex("downw");
                int indexUpm = c.getColumnIndex("upm");
                int indexDownm = c.getColumnIndex("downm");

                int indexMobileMonth = c.getColumnIndex("mobilemonth");
                int indexWifiMonth = c.getColumnIndex("wifimonth");

                todayWIFIdata = c.getLong(indexUpw) + c.getLong(indexDownw);
                todayMOBILEdata = c.getLong(indexUpm) + c.getLong(indexDownm);
                monthMOBILEdata = c.getLong(indexMobileMonth);
                monthWIFIdata = c.getLong(indexWifiMonth);
            }
        }
        c.close();
        dbhelper.close();
        db.close();

        // Failures from unset views are swallowed, as in internetInfoReciever.
        try {
            tdmobile.setText("" + trafficRound(todayMOBILEdata));
            tdwifi.setText("" + trafficRound(todayWIFIdata));
            momobile.setText("" + trafficRound(monthMOBILEdata));
            mowifi.setText("" + trafficRound(monthWIFIdata));
            date.setText(DateFormat.format("MMMM dd", new Date(System.currentTimeMillis())).toString());
        } catch (Exception ex) {
        }

    }

    /**
     * The index picks the page in onCreateView: 1 summary, 2 connection info, 3 data usage, 4 live
     * speed, 5 settings.
     */
    public static FragmentActivities newInstance(int index) {
        FragmentActivities f = new FragmentActivities();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receivers held by views of an earlier connection info page are unregistered before a new
        // view is built. On a first build the fields are null and the NullPointerException is
        // ignored. Because the five text views share one try, a failure on one skips the rest.
        try {
            wifiSwitch.unregisterReceiver();
        }catch (Exception ex){}
        try {
            wifiStateTxt.unregisterReciever();
            wifiBSSIDTxt.unregisterReciever();
            wifiSSIDTxt.unregisterReciever();
            wifiMACTxt.unregisterReciever();
            internetStatusTxt.unregisterReciever();
        }catch (Exception ex){
        }
        // An index outside 1 to 5 leaves v null, so the fragment gets no view.
        View v = null;
        if (getArguments().getInt("index") == 1) {
            v = getMainFragmentView(inflater , container , savedInstanceState);        }
        if (getArguments().getInt("index") == 2) {
            v = getConnectionInfoView(inflater , container , savedInstanceState);        }
        if (getArguments().getInt("index") == 3) {
            v = getDataUsageView(inflater , container , savedInstanceState);        }
        if (getArguments().getInt("index") == 4) {
            v = getLiveSpeedView(inflater , container , savedInstanceState);
        }
        if (getArguments().getInt("index") == 5) {
            v = getSettingsView(inflater , container , savedInstanceState);
        }

        return v;
    }

    /**
     * Builds the summary page: the external-info switch, the traffic totals and the live speeds.
     * The view fields have to be bound before updateInformation, which writes to them, and the
     * receiver is registered last so broadcasts only arrive once those fields exist.
     */
    public View getMainFragmentView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.main_fragment_layout, container, false);


        mRevealLayout = (RevealLayout) v.findViewById(R.id.reveal_layout_main);
        // Content starts hidden. The global layout listener below removes itself on its first
        // call, so the reveal runs once, 25 ms later.
        mRevealLayout.setContentShown(false);

        mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRevealLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRevealLayout.show();
                    }
                },25);
            }
        });

        externalLayoutSwitch = (LSwitch) v.findViewById(R.id.externalLayoutSwitch);

        // The switch state comes from the stored preference, false when unset. It is set before
        // the listener is attached, so restoring it sends no broadcast.
        externalLayoutSwitch.setChecked(Tools.getBooleanPreferences(getActivity().getApplicationContext() , Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS , false));

        externalLayoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle stores the new state and broadcasts ACTION_EXTERNAL_LAYOUT_SWITCHED
                // with it, so receivers of that action get the state without reading the
                // preference.
                Tools.writePreferences(getActivity().getApplicationContext() , Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS , isChecked);
                Intent intent = new Intent();
                intent.setAction(Constants.ACTION_EXTERNAL_LAYOUT_SWITCHED);
                intent.putExtra(Constants.EXTRA_EXTERNAL_INFO_ENABLE_STATUS, isChecked);
                getActivity().sendBroadcast(intent);
            }
        });


        tdmobile = (TextView) v.findViewById(R.id.tdmobile);
        tdwifi = (TextView) v.findViewById(R.id.tdwifi);
        momobile = (TextView) v.findViewById(R.id.mmobile);
        mowifi = (TextView) v.findViewById(R.id.mwifi);
        downloadSpeedTxt = (TextView) v.findViewById(R.id.downloadSpeedTxt);
        uploadSpeedTxt = (TextView) v.findViewById(R.id.uploadSpeedTxt);
        date = (TextView) v.findViewById(R.id.date);


        updateInformation();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_INTERNET_DATA_INFO);
        getActivity().registerReceiver(internetInfoReciever, intentFilter);

        return v;
    }

    /**
     * Repeats the view cleanup from onCreateView so receivers held by the connection info views
     * are released when the fragment goes away. For other pages the fields are null and the
     * exception is ignored.
     */
    @Override
    public void onDestroy() {
        try {
            wifiSwitch.unregisterReceiver();
        }catch (Exception ex){}
        try {
            wifiStateTxt.unregisterReciever();
            wifiBSSIDTxt.unregisterReciever();
            wifiSSIDTxt.unregisterReciever();
            wifiMACTxt.unregisterReciever();
            internetStatusTxt.unregisterReciever();
        }catch (Exception ex){}
        super.onDestroy();
    }

    /**
     * Formats a byte count for the summary page, with precision that drops as the size grows.
     * Below 0.01 MB (10,485.76 bytes) it shows 0 MB. Below 5 MB it uses two decimals, e.g.
     * 1,572,864 gives 1.50 MB, and below 20 MB one decimal. Below 1024 MB it shows whole megabytes
     * cut down, e.g. 52,953,088 gives 50 MB. From there on it shows gigabytes with two decimals,
     * e.g. 1,610,612,736 gives 1.50 GB.
     */
    String trafficRound(long byteSize) {
        String size;
        long mb_1 = 1024 * 1024;
        if (byteSize < (mb_1 * 0.01f)) {
            size = "0 MB";
        } else if (byteSize < mb_1 * 5) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            size = String.format("%.2f", byteSize / 1048576.) + " MB";
        } else if (byteSize < mb_1 * 20) {
            size = String.format("%.1f", byteSize / 1048576.) + " MB";
        } else if (byteSize < mb_1 * 1024) {
            size = (byteSize / 1024 / 1024) + " MB";
        } else {
            size = String.format("%.2f", byteSize / 1073741824.) + " GB";
        }
        return size;
    }





    /**
     * Builds the data usage page. installActivity runs first, so the pager, chart and month label
     * exist before the reveal, and the reveal also starts the showcase finger animation.
     */
    public View getDataUsageView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.data_usage_fragment, container, false);
        mRevealLayout = (RevealLayout) v.findViewById(R.id.reveal_layout_data_usage);
        mRevealLayout.setContentShown(false);

        installActivity(v);
        mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRevealLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRevealLayout.show();
                        ((ShowCaseImageView)v.findViewById(R.id.showCaseFinger)).startAnimation();
                    }
                },25);
            }
        });

        return v;
    }



    /**
     * Builds the live speed page. It registers speedReceiverForLiveSpeed for per-app speeds before
     * inflating, but for speed history only after the series are seeded, so no history broadcast
     * reaches setData before the lists have their entries.
     */
    public View getLiveSpeedView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        getActivity().registerReceiver(speedReceiverForLiveSpeed , new IntentFilter(Constants.ACTION_APP_SPEED));
        final View v = inflater.inflate(R.layout.live_speed_fragment, container, false);
        // Target of appSpeedLayoutAdderHandler; while this is null, app speed messages are
        // dropped.
        appSpeedLayout = (LinearLayout)v.findViewById(R.id.appSpeedLayoutInActivity);

        mRevealLayout = (RevealLayout) v.findViewById(R.id.reveal_layout_live_speed);
        mRevealLayout.setContentShown(false);

        mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRevealLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRevealLayout.show();
                    }
                },25);
            }
        });

        liveDownSpeedTxt = (TextView) v.findViewById(R.id.downloadSpeedLiveTxt);
        liveUpSpeedTxt = (TextView) v.findViewById(R.id.uploadSpeedLiveTxt);


        chart = (LineChart) v.findViewById(R.id.RealTimeChart);
        // Touch and zoom are off, so the chart is display only. Values and Y labels are both shown
        // through Tools.SpeedRound.
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setTouchEnabled(false);
        chart.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Tools.SpeedRound(value);
            }
        });
        chart.getYLabels().setPosition(YLabels.YLabelPosition.BOTH_SIDED);
        chart.getYLabels().setFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Tools.SpeedRound(value);
            }
        });
        // Point values are not drawn on the lines; only the Y axis labels carry numbers.
        chart.setDrawYValues(false);
        chart.setDrawVerticalGrid(false);

        // vals1DOWN and vals1UP must hold RealTimeGraphPointCount / 2 entries before setData runs,
        // because setData only replaces entries and never adds them. A view built again for this
        // fragment starts the lists over.
        xValsDOWN.clear();
        vals1DOWN.clear();
        xValsUP.clear();
        vals1UP.clear();
        for (int i = 0; i < Constants.RealTimeGraphPointCount / 2; i++) {
            xValsDOWN.add("");
            vals1DOWN.add(new Entry(0f, i));
            xValsUP.add("");
            vals1UP.add(new Entry(0f, i));
        }
        // Zeroes the history array the fragment currently holds, which may be one kept from an
        // earlier broadcast, so the first draw is two flat lines.
        for (int i = 0; i < Constants.RealTimeGraphPointCount; i++) {
            speedHistory[i] = 0f;
        }
        // Draws those flat lines at once; setData does not read its two speed arguments.
        setData(0, 0);
        getActivity().registerReceiver(speedReceiverForLiveSpeed, new IntentFilter(Constants.ACTION_INTERNET_DATA_INFO));

        return v;
    }



    /**
     * Builds the settings page: two CheckBoxWithPref views, each told by setType which setting it
     * stands for.
     */
    public View getSettingsView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.settings_fragment, container, false);

        mRevealLayout = (RevealLayout) v.findViewById(R.id.reveal_layout_settings);
        mRevealLayout.setContentShown(false);

        mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRevealLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRevealLayout.show();
                    }
                },25);
            }
        });
        CheckBoxWithPref loadCheckBox = (CheckBoxWithPref)v.findViewById(R.id.loadOnStartUpCheckBox);
        loadCheckBox.setType(CheckBoxWithPref.TYPE_LOAD_ON_STARTUP);

        CheckBoxWithPref showOnlyWhenConnected = (CheckBoxWithPref)v.findViewById(R.id.showOnlyonConnectedCheckBox);
        showOnlyWhenConnected.setType(CheckBoxWithPref.TYPE_SHOW_WHEN_CONNECTED);




        return v;
    }


    /**
     * Builds the connection info page from TelephonyManager and WifiManager. The BroadcastTextView
     * fields are kept so that onCreateView and onDestroy can unregister them later.
     */
    public View getConnectionInfoView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.connection_info_fragment, container, false);

        mRevealLayout = (RevealLayout) v.findViewById(R.id.reveal_layout_connection_info);
        mRevealLayout.setContentShown(false);

        mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRevealLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRevealLayout.show();
                    }
                },25);
            }
        });

        tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        TextView netOperatorValueTxt = (TextView) v.findViewById(R.id.netOperatorValue);
        netOperatorValueTxt.setText(tManager.getNetworkOperatorName());


        TextView simOperatorValueTxt = (TextView) v.findViewById(R.id.simOperatorValue);
        simOperatorValueTxt.setText(tManager.getSimOperatorName());

        wifiStateTxt = (BroadcastTextView) v.findViewById(R.id.wifiStateTxt);
        wifiBSSIDTxt = (BroadcastTextView) v.findViewById(R.id.wifiBSSIDTxt);
        wifiSSIDTxt = (BroadcastTextView) v.findViewById(R.id.wifiSSIDTxt);
        wifiMACTxt = (BroadcastTextView) v.findViewById(R.id.wifiMACTxt);

        internetStatusTxt = (BroadcastTextView) v.findViewById(R.id.internetStatusTxt);


        TextView netTypeValue = (TextView) v.findViewById(R.id.netTypeValue);

        // Maps the current mobile network type to a label. A type not listed here leaves the text
        // from the layout unchanged.
        switch (tManager.getNetworkType()) {

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netTypeValue.setText("1xRTT");
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netTypeValue.setText("CDMA");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netTypeValue.setText("EDGE");
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netTypeValue.setText("EHRPD");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netTypeValue.setText("EVDO_0");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netTypeValue.setText("EVDO_A");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netTypeValue.setText("EVDO_B");
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netTypeValue.setText("GPRS");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netTypeValue.setText("HSDPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netTypeValue.setText("HSPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netTypeValue.setText("HSPAP");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netTypeValue.setText("HSUPA");
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netTypeValue.setText("IDEN");
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netTypeValue.setText("LTE");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netTypeValue.setText("UMTS");
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netTypeValue.setText("UNKNOWN");
                break;

        }

        TextView phoneTypeValueTxt = (TextView) v.findViewById(R.id.phoneTypeValue);

        // Does the same for the phone type; PHONE_TYPE_NONE is shown as UNKNOWN.
        switch (tManager.getPhoneType()) {

            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeValueTxt.setText("CDMA");
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeValueTxt.setText("GSM");
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneTypeValueTxt.setText("UNKNOWN");
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeValueTxt.setText("SIP");
                break;

        }


        wifiSwitch = (LSwitchWiFi)v.findViewById(R.id.wifiSwitch);
        final WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        // The initial state is set before the listener is attached, so showing the current Wi-Fi
        // state does not call setWifiEnabled.
        wifiSwitch.setChecked(wifi.isWifiEnabled());
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle asks WifiManager to switch Wi-Fi on or off; the return value is not
                // checked.
                wifi.setWifiEnabled(isChecked);
            }
        });




        return v;
    }



    /**
     * Sums stored usage for this month, from the first day through today, for one pager position.
     * Positions map as 0 Wi-Fi up, 1 Wi-Fi down, 2 Wi-Fi both, 3 mobile both, 4 mobile down and 5
     * mobile up. Any other position runs no query and returns 0.
     */
    public long getSumUsage(int position) {
        long result = 0;
        DBaseHelper dbh = new DBaseHelper(getActivity().getApplicationContext() , DBaseHelper.isi_DB_NAME , 1);
        SQLiteDatabase base = dbh.getWritableDatabase();


        // Today's date is rendered as yyyy/MM/dd and cut back into numbers at fixed offsets. This
        // relies on the four-digit year and two-digit month and day of that pattern.
        String todaydate = (String) DateFormat.format("yyyy/MM/dd", System.currentTimeMillis());

        int year = Integer.parseInt(todaydate.substring(0, 4));
        int month = Integer.parseInt(todaydate.substring(5, 7));
        int day = Integer.parseInt(todaydate.substring(8, 10));

        // differance is today's day number counted from 1970/1/1, on the same scale as the day
        // column. Subtracting thisMonthDaysCount gives the day number of the first of this month,
        // which is the lower bound of the range queried below.
        int differance = Tools.diffBitweenDates(year, month, day, 1970, 1, 1);
        int thisMonthDaysCount = Tools.diffBitweenDates(year, month, day, year, month, 1);

        Cursor c = null;

        if (position == 0) {
            // Each query aggregates into one row with one or two sum columns, named after the
            // stored columns.
            c = base.query("datatable", new String[]{"sum(upw) as upw"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");
        }
        if (position == 1) {
            c = base.query("datatable", new String[]{"sum(downw) as downw"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");
        }

        if (position == 2) {
            c = base.query("datatable", new String[]{"sum(downw) as downw", "sum(upw) as upw"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");
        }

        if (position == 3) {
            c = base.query("datatable", new String[]{"sum(downm) as downm", "sum(upm) as upm"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");

        }

        if (position == 4) {
            c = base.query("datatable", new String[]{"sum(downm) as downm"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");
        }
        if (position == 5) {
            c = base.query("datatable", new String[]{"sum(upm) as upm"}, "day>=? and day<=?", new String[]{(differance - thisMonthDaysCount) + "", differance + ""}, null, null, "day DESC");
        }

        // Every column of every returned row is added into result, so for positions 2 and 3 the up
        // and down sums combine. The log line lists each column with its value.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String str = "";
                    for (String cn : c.getColumnNames()) {
                        str = str.concat(cn + " = "
                                + c.getLong(c.getColumnIndex(cn)) + "; ");
                        result+= c.getLong(c.getColumnIndex(cn));
                    }
                    Log.d("dbh", str + " nu");
                } while (c.moveToNext());
            }
            c.close();
        }
        dbh.close();


        return result;
    }


    /**
     * Sets up the data usage page: the ViewFlow pager over ListViewAdapter titles, the month total
     * label and the bar chart. The pager, label and chart all start at position 2 (Wi-Fi total). A
     * page switch updates both the chart and the label for the new position.
     */
    private void installActivity(View v) {
        viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
        // Display width in pixels, kept in dwidth for instalChart.
        dwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        ListViewAdapter adapter = new ListViewAdapter(getActivity());

        viewFlow.setAdapter(adapter, 2);


        final TextView thisMonthSumUsage = (TextView)v.findViewById(R.id.dataUsageThisMonthTextView);
        // The month total is the stored days of this month plus today's row, in bytes, turned into
        // megabytes before formatting; e.g. 3,145,728 bytes gives 3.0.
        thisMonthSumUsage.setText("This Month: " + Tools.getFormatedUsage((getSumUsage(2) + getTodayUsage(2) )/ 1024f / 1024));

        TitleFlowIndicator indicator = (TitleFlowIndicator) v.findViewById(R.id.viewflowindic);
        indicator.setColor(getActivity(), null, getResources().getColor(R.color.title_majar_color), getResources().getColor(R.color.title_minor_color));
        indicator.setTitleProvider(adapter);
        indicator.setTextColor(Color.BLUE);
        viewFlow.setFlowIndicator(indicator);
        // On each page switch the chart is rebuilt and the label recomputed for the new position,
        // each doing fresh database reads on the calling thread.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {

                instalChart(position);
                thisMonthSumUsage.setText("This Month: " + Tools.getFormatedUsage((getSumUsage(position) + getTodayUsage(position) )/ 1024f / 1024));

                Log.d("dim", position + "");

            }
        });

        barChart = (BarChart) v.findViewById(R.id.chartItem);
        barChart.setDrawValueAboveBar(true);
        barChart.setDrawValuesForWholeStack(true);
        barChart.setDoubleTapToZoomEnabled(false);

        // Bar values and Y labels both pass megabyte floats to Tools.getFormatedUsage, and the
        // axis labels append B.
        ValueFormatter f = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Tools.getFormatedUsage(value);
            }
        };
        barChart.setValueFormatter(f);
        barChart.setDrawUnitsInChart(false);
        barChart.setDescription("");
        barChart.set3DEnabled(false);
        barChart.setPinchZoom(false);
        barChart.getYLabels().setFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Tools.getFormatedUsage(value) + "B";
            }
        });
        barChart.setDrawVerticalGrid(false);
        Log.d("dim", "Begfore 2");

        // The first chart is filled on the UI thread once the chart is attached, as later page
        // switches rebuild it, so it never races them and never runs after the page is gone.
        barChart.post(new Runnable() {
            @Override
            public void run() {
                instalChart(2);
            }
        });

    }

    /**
     * Rebuilds the bar chart for a pager position: axis layout, a 1.5 s rise animation, fresh data
     * from getData and a value text size of 6 dp.
     */
    private void instalChart(int position) {


        XLabels xLabels = barChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        xLabels.setSpaceBetweenLabels(0);

        YLabels yl = barChart.getYLabels();
        yl.setPosition(YLabels.YLabelPosition.BOTH_SIDED);
        // instalChart runs on the UI thread, so animateY starts at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barChart.animateY(1500);
            }
        });
        BarData data = getData(position);
        barChart.setData(data);
        barChart.setDrawYValues(false);
        // The cap on labelled values is the screen width divided by six text sizes. For example, a
        // 1080 px screen at density 2 gives 12 px text and 1080 / 72 = 15 values. With more bars
        // visible than the cap, the chart draws no value labels.
        final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getActivity().getResources().getDisplayMetrics());
        barChart.setValueTextSize(textSize);
        barChart.setMaxVisibleValueCount((int) (dwidth / (6f * textSize)));
        barChart.setDrawYValues(true);
        barChart.invalidate();

    }


    /**
     * Builds 32 bars for a pager position: one for each of the 31 days before today, from the day
     * rows in the usage database, then one for today from the main info row. Every bar gets a date
     * label, and days with no row get a zero bar, so bar indexes and labels stay aligned.
     */
    private BarData getData(int position) {
        Log.d("dim", position + "");

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        int index = 0;
        DBaseHelper db = new DBaseHelper(getActivity(), DBaseHelper.isi_DB_NAME, 1);
        SQLiteDatabase base = db.getWritableDatabase();


        String todaydate = (String) DateFormat.format("yyyy/MM/dd", System.currentTimeMillis());

        int year = Integer.parseInt(todaydate.substring(0, 4));
        int month = Integer.parseInt(todaydate.substring(5, 7));
        int day = Integer.parseInt(todaydate.substring(8, 10));

        int differance = Tools.diffBitweenDates(year, month, day, 1970, 1, 1);


        // Day numbers run from differance - 31 up to differance - 1, so today is left out here and
        // added after the loop.
        for (int i = (differance - 31); i < differance; i++) {
            // One query per day. All returned rows share the same day, so the DESC order does not
            // decide which row moveToLast reads.
            Cursor c = base.query("datatable", null, "day=?", new String[]{i + ""}, null, null, "day DESC");
            if (c.getCount() != 0) {
                int dayI;
                if (c.moveToLast()) {

                    dayI = c.getColumnIndex("day");
                    int wDown = c.getColumnIndex("downw");
                    int wUp = c.getColumnIndex("upw");
                    int mDown = c.getColumnIndex("downm");
                    int mUp = c.getColumnIndex("upm");
                    // The label is the stored day number turned back into a date by
                    // Tools.dateAfterDaysAdd, counting from 1970/1/1.
                    xVals.add(Tools.dateAfterDaysAdd("1970/1/1", c.getInt(dayI)));

                    // Position picks the columns with the same mapping as getSumUsage, and
                    // dataFormat turns bytes into megabytes.
                    if (position == 0)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(wUp)), index));
                    if (position == 1)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(wDown)), index));
                    if (position == 2)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(wDown) + c.getLong(wUp)), index));

                    if (position == 3)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(mUp) + c.getLong(mDown)), index));
                    if (position == 4)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(mDown)), index));
                    if (position == 5)
                        yVals1.add(new BarEntry(dataFormat(c.getLong(mUp)), index));

                    index++;
                }
            } else {
                xVals.add(Tools.dateAfterDaysAdd("1970/1/1", i));
                yVals1.add(new BarEntry(0, index));
                index++;
            }
            c.close();
        }
        db.close();
        String currentDate = DateFormat.format("yyyy/MM/dd", new Date(System.currentTimeMillis())).toString();
        xVals.add(currentDate);
        long todayData = getTodayUsage(position);
        // Today's bar goes at the index after the last stored day, so it lines up with the date
        // label added above. It is added before set1 is built, so the set's range includes it.
        yVals1.add(new BarEntry(dataFormat(todayData), index++));
        BarDataSet set1 = new BarDataSet(yVals1, "");

        // There is a single unnamed data set, so the legend is turned off.
        barChart.setDrawLegend(false);

        set1.setBarSpacePercent(35f);
        set1.setColor(getResources().getColor(R.color.barchart_color));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);


        BarData data = new BarData(xVals, dataSets);

        return data;
    }
    /**
     * Reads today's bytes for a pager position from the main info row with id 1, using the same
     * position mapping as getSumUsage. Without that row, or for an unknown position, it returns 0.
     */
    public long getTodayUsage(int position) {

        long todayData =0;

        DBaseHelper dbhelper = new DBaseHelper(getActivity() , DBaseHelper.MAIN_INFO_NAME , 1);
        SQLiteDatabase dbase = dbhelper.getReadableDatabase();

        Cursor c = dbase.query(DBaseHelper.MAIN_INFO_TABLE , null , "id=?" , new String[]{"1"} , null ,null , null);

        if(c.getCount()!=0&&c.moveToFirst()){

            long upw , downw ,upm , downm;

            switch (position){
                case 0 :
                    upw = c.getLong(c.getColumnIndex("upw"));
                    todayData = upw;
                    break;
                case 1 :
                    downw = c.getLong(c.getColumnIndex("downw"));
                    todayData = downw;
                    break;
                case 2 :
                    upw = c.getLong(c.getColumnIndex("upw"));
                    downw = c.getLong(c.getColumnIndex("downw"));
                    todayData = upw+downw;
                    break;
                case 3 :
                    upm = c.getLong(c.getColumnIndex("upm"));
                    downm = c.getLong(c.getColumnIndex("downm"));
                    todayData = upm+downm;
                    break;
                case 4 :
                    downm = c.getLong(c.getColumnIndex("downm"));
                    todayData = downm;
                    break;
                case 5 :
                    upm = c.getLong(c.getColumnIndex("upm"));
                    todayData = upm;
                    break;

            }

        }
        c.close();
        dbhelper.close();

        return todayData;
    }



    /**
     * Turns a byte count into a megabyte float for the chart bars. Below 0.01 MB it gives 0. Below
     * 5 MB it truncates to two decimals, e.g. 1,600,000 bytes is 1.5259 MB and becomes 1.52. From
     * 5 MB up the value is the uncut megabyte count, e.g. 50,000,000 bytes gives about 47.68.
     */
    public float dataFormat(long byteSize) {

        long mb_1 = 1024 * 1024;
        float size = 0;

        if (byteSize < (mb_1 * 0.01f)) {
            size = 0;
        } else if (byteSize < mb_1 * 5) {
            size = (long) (byteSize / 1048576. * 100) / 100f;
        } else if (byteSize < mb_1 * 100) {
            size = (float) (byteSize / 1048576. * 10) / 10;
        } else {
            size = (byteSize / 1024f) / 1024;
        }
        return size;
    }


    /**
     * Redraws the live chart from speedHistory and does not read its two arguments. Both series
     * are rebuilt as new LineDataSet objects on every call and handed to the chart inside a new
     * LineData.
     */
    private void setData(float speedDownload, float speedUpload) {

        // first half of the history holds download speeds, second half upload speeds
        for (int i = 0; i < Constants.RealTimeGraphPointCount; i++) {
            // With N as RealTimeGraphPointCount, indexes 0 to N/2 - 1 fill the download series.
            // Indexes N/2 to N - 1 fill the upload series at positions 0 to N/2 - 1, so both
            // curves share the same x positions.
            if (i <= Constants.RealTimeGraphPointCount / 2 - 1) {
                vals1DOWN.set(i, new Entry(speedHistory[i], i));
            } else {
                vals1UP.set(i - Constants.RealTimeGraphPointCount / 2, new Entry(speedHistory[i], i - Constants.RealTimeGraphPointCount / 2));
            }
        }
        LineDataSet set1 = new LineDataSet(vals1DOWN, "Download");
        LineDataSet set2 = new LineDataSet(vals1UP, "Upload");
        set1.setDrawFilled(false);
        set2.setDrawFilled(false);
        set1.setDrawCubic(true);
        set2.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set2.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        set2.setDrawCircles(false);
        set1.setLineWidth(2f);
        set2.setLineWidth(2f);
        set1.setCircleSize(5f);
        set2.setCircleSize(5f);
        set1.setColor(getResources().getColor(R.color.live_speed_download_color));
        set2.setColor(getResources().getColor(R.color.live_speed_upload_color));
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        // Both series use xValsDOWN as their x labels, which lines up because both hold N/2
        // points. Those labels are empty strings, so the axis shows no text.
        LineData data = new LineData(xValsDOWN, dataSets);
        // The grid colour and white Y labels are applied again on every redraw.
        chart.setGridColor(getResources().getColor(R.color.live_speed_grid_color));
        chart.getYLabels().setTextColor(Color.WHITE);
        chart.setData(data);
        chart.invalidate();


    }


}
