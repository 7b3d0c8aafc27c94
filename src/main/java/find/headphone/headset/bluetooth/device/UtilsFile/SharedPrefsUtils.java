/*
 * Reads and writes boolean flags in the app's default SharedPreferences; a key never written reads
 * as the caller's default.
 */
package find.headphone.headset.bluetooth.device.UtilsFile;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean settings in the app's default SharedPreferences.
 */
public class SharedPrefsUtils {
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
