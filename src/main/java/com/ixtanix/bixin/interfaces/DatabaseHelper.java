/*
 * Stores strings by table and key; save writes through apply, which updates the in-memory values
 * at once and writes the file in the background.
 */
package com.ixtanix.bixin.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store: each table is one SharedPreferences file, and an unset key reads as "".
 */
public class DatabaseHelper {

    public static void save(Context context, String table, String key, String value) {
        preferences(context, table).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String table, String key) {
        return preferences(context, table).getString(key, "");
    }

    private static SharedPreferences preferences(Context context, String table) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }
}
