/*
 * Small app-wide helpers: toasts on the application context, so they need no activity, and a
 * per-install request key kept through DatabaseHelper.
 */
package com.ixtanix.bixin.interfaces;

import android.widget.Toast;

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;

import java.util.UUID;

public class AppUtils {

    public static void showToast(String message) {
        Toast.makeText(MyAppliction.appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The key that identifies this install to the server: made once, then kept, so it stays the
     * same across starts.
     */
    public static String getRequestKey() {
        String key = DatabaseHelper.getString(MyAppliction.appContext, "APPTABLE", "REQUESTKEY");
        // An unset key reads as "" from DatabaseHelper, so the first call makes a random UUID and
        // stores it for later calls.
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString();
            DatabaseHelper.save(MyAppliction.appContext, "APPTABLE", "REQUESTKEY", key);
        }
        return key;
    }

    /**
     * No screen shows a loading indicator, so there is nothing to hide.
     */
    public static void hideLoading() {
    }
}
