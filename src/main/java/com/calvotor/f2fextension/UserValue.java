package com.calvotor.f2fextension;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The framework's saved user values (ages and consent), kept in their own preferences file.
 */
public class UserValue {
    static final String PREFS_NAME = "F2F_USER_VALUE";
    public static Context context = null;

    private static SharedPreferences getStore() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getValueDataInt(String key, int defaultValue) {
        return getStore().getInt(key, defaultValue);
    }

    /**
     * Moves the values that an older version kept in the default preferences into this store; a
     * value already in this store is kept.
     */
    public static void mirageFromOldRef() {
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences store = getStore();
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (store.contains(key)) {
                continue;
            }
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        editor.apply();
        old.edit().clear().apply();
    }
}
