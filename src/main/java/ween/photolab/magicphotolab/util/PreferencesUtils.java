/*
 * Wraps the app_prefs shared preferences for string values. getInstance builds a new wrapper on
 * each call, but every wrapper opens the same file through the application context, so a value
 * written through one is read through another. A missing key reads as null. Writes use apply,
 * which updates memory at once and saves to disk later.
 */
package ween.photolab.magicphotolab.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app, such as the cached list JSON.
 */
public class PreferencesUtils {

    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        return preferences.getString(key, null);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
