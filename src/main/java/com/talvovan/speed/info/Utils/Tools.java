/*
 * Static helpers used across the app: a connectivity check, formatting of speed and usage numbers
 * into KB/MB or M/G strings, day-number arithmetic for dates, and boolean preferences kept in a
 * SQLite table through DBaseHelper. Usage rows elsewhere store days as numbers counted from
 * 1970/1/1. diffBitweenDates produces those numbers, and dateAfterDaysAdd turns them back into
 * readable dates. writePreferences inserts or updates one row per name, and getBooleanPreferences
 * reads that row back. Each preference call opens its own helper and closes it before returning.
 */
package com.talvovan.speed.info.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

// Tools Class
public class Tools {

    // check wether Device is Online or Offline
    public static boolean isOnline(Context c) {
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    // formate speedMesured value
    public static String SpeedRound(float data) {
        StringBuilder finalData;
        float finalFltData;
        // roundFloat truncates rather than rounds, so 12.39 becomes 12.3 and the KB/MB choice
        // below is made on the truncated value.
        finalFltData = roundFloat(data, 1);
        if (finalFltData <= 1023) {
            finalData = new StringBuilder();
            finalData.append(finalFltData).append(" KB/s");
        } else {
            // Above 1023 KB/s the value is shown in MB/s, e.g. 1536.0 becomes 1536 / 1024 = 1.5,
            // giving "1.5 MB/s".
            finalFltData = finalFltData / 1024f;
            finalFltData = roundFloat(finalFltData, 1);
            finalData = new StringBuilder();
            finalData.append(finalFltData).append(" MB/s");
        }

        return finalData.toString();
    }

    //==============================================================================================
    // return the day number of a date (days counted from year 0, March-based year)
    // input: (y,m,d), output: day number as integer

    private static int daysCalculator(int y, int m, int d) {

        // Shifts the month so March is 0 and February is 11 (January gives 10). m / 10 is then 1
        // only for January and February, so the year is reduced by one and the leap day falls at
        // the end of the shifted year.
        m = (m + 9) % 12;
        y = y - m / 10;
        // (m * 306 + 5) / 10 is the number of days before the shifted month, e.g. m = 1 (April)
        // gives 311 / 10 = 31. y / 4 - y / 100 + y / 400 adds the Gregorian leap days.
        return 365 * y + y / 4 - y / 100 + y / 400 + (m * 306 + 5) / 10 + (d - 1);

    }


    //==============================================================================================
    // return differance between two dates
    // input: (Endy1,Endm1,Endd1,y2,m2,d2) End date parts (year,month,day)
    // Input date parts (year,month,day) output: differance between two dates in Int.

    public static int diffBitweenDates(int Endy1, int Endm1, int Endd1, int y2, int m2, int d2) {

        int days1 = daysCalculator(Endy1, Endm1, Endd1);
        int days2 = daysCalculator(y2, m2, d2);

        // The result is positive when the first date is later, e.g. (1970,1,2) against (1970,1,1)
        // gives 1. UsageListViewAdapter passes 1970/1/1 as the second date to get a day count
        // since that date.
        return days1 - days2;
    }


    //==============================================================================================
    // return formated dat form dde took string date (yyyy/MM/dd) and number of days
    // Input (dt) Intial date, (differanceDays) number of days between start date and end date
    // Output date After added number of days to start date

    public static String dateAfterDaysAdd(String dt, int differanceDays) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        try {
            // If the text does not parse, the calendar keeps the current date and time, so the
            // days are added to now.
            c.setTime(sdf.parse(dt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: ("1970/1/1", 1) gives "Jan 02 1970". The month name follows the default locale
        // and the result follows the default time zone.
        c.add(Calendar.DATE, differanceDays);
        sdf = new SimpleDateFormat("MMM dd yyyy");
        String output = sdf.format(c.getTime());

        return output;
    }

    public static float roundFloat(float number, int digit) {


        // The cast to long drops the extra digits toward zero, e.g. (2.678f, 1) gives 26.78, then
        // 26, then 2.6. A negative value such as -2.67 gives -2.6.
        long num = (long) (number * Math.pow(10, digit));

        double num1 = num;

        return (float) (num1 / Math.pow(10, digit));


    }

    /**
     * Builds a map ordered by ascending value. For each sorted value it takes the first key in
     * sorted key order whose value has the same string form. Keys must be Strings and values
     * Doubles for the put casts to succeed. Matched entries are removed from the map that is
     * passed in.
     */
    public LinkedHashMap sortHashMapByValuesD(HashMap passedMap) {
        List mapKeys = new ArrayList(passedMap.keySet());
        List mapValues = new ArrayList(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap sortedMap =
                new LinkedHashMap();


        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                String comp1 = passedMap.get(key).toString();
                String comp2 = val.toString();

                if (comp1.equals(comp2)) {
                    // Removing the matched key keeps a duplicate value from pairing with the same
                    // key twice. The break leaves the inner iterator before the changed list is
                    // iterated again.
                    passedMap.remove(key);
                    mapKeys.remove(key);
                    sortedMap.put((String) key, (Double) val);
                    break;
                }

            }

        }
        return sortedMap;
    }

    public static boolean getBooleanPreferences(Context c, String name, boolean defaultValue) {
        Cursor c2;
        DBaseHelper db;
        SQLiteDatabase base;
        boolean value = defaultValue;
        // Both preference methods open the same database name at version 1 and use a name column
        // to find the row.
        db = new DBaseHelper(c, DBaseHelper.PREFERENCES_NAME, 1);
        base = db.getWritableDatabase();
        c2 = base.query(DBaseHelper.PREFERENCES_TABLE, null,
                "name=?", new String[]{name}, null, null, null);
        if (c2 != null) {
            if (c2.moveToFirst()) {
                // Column 1 holds the stored flag, and any nonzero value reads as true. When no row
                // has this name, defaultValue is returned.
                if ((int) c2.getLong(1) == 0) {
                    value = false;
                } else {
                    value = true;
                }
            }
            c2.close();
        }
        c2.close();
        db.close();
        Log.d("dbh", value + "  pref val");
        return value;
    }

    //==============================================================================================
    //write Refrences form preferences
    // Input : name as string  indecate prefrence name and Boolean true
    // or false to on and off the prefrence
    //==============================================================================================

    public static void writePreferences(Context c, String name, boolean value) {

        DBaseHelper db;
        SQLiteDatabase base;
        ContentValues cv;
        Cursor c2;
        db = new DBaseHelper(c, DBaseHelper.PREFERENCES_NAME, 1);
        base = db.getWritableDatabase();
        cv = new ContentValues();
        cv.put("name", name);
        // The flag is stored as 1 or 0 in the enabled column.
        if (value == true) {
            cv.put("enabled", 1);
        } else {
            cv.put("enabled", 0);
        }
        c2 = base.query(DBaseHelper.PREFERENCES_TABLE, null,
                "name=?", new String[]{name}, null, null, null);
        // Looking the name up first decides between insert and update, so a name written only
        // through this method keeps a single row.
        if (c2.getCount() == 0) {
            base.insert(DBaseHelper.PREFERENCES_TABLE, null, cv);
        } else {
            base.update(DBaseHelper.PREFERENCES_TABLE, cv, "name=?", new String[]{name});
        }
        c2.close();
        db.close();
    }

    //==============================================================================================
    // format TrafficUsaged
    // Input : float value for the usage in M and Return string to represent the value with
    // Dependncy on the digits

    public static String getFormatedUsage(float value) {
        // The input is in M. Values above 1023 are divided by 1024 and shown in G, e.g. 1536
        // becomes "1.5 G".
        String Type = " M";
        String s;
        if (value > 1023) {
            value /= 1024;
            Type = " G";
        }
        // The number of decimals shrinks as the value grows: under 10 keeps two (5.678 gives 567,
        // then "5.67 M"), under 100 keeps one, and under 1024 keeps none.
        if (value == 0) {
            s = "0" + Type;
        } else if (value < 10) {
            long val = (long) (value * 100);
            s = (val / 100.0F) + Type;
        } else if (value < 100) {
            long val = (long) (value * 10);
            s = (val / 10.0) + Type;
        } else if (value < 1024) {
            long val = (long) (value);
            s = (val) + Type;
        } else {
            // This branch is reached only when the value is still 1024 or more after conversion to
            // G, e.g. 2048 becomes 204800 / 100.0 = "2048.0 G".
            long val = (long) (value) * 100;
            s = (val / 100.0) + Type;
        }
        return s;
    }
}
