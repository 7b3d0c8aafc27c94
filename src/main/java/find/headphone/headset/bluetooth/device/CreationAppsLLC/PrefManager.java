/*
 * Stores one flag, the premium state, in a private preferences file; it reads false until setvalue
 * writes it.
 */
package find.headphone.headset.bluetooth.device.CreationAppsLLC;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether premium has been bought. Only a paid purchase sets it.
 */
public class PrefManager {
    private static final String PREF_NAME = "premium_pref";
    private static final String KEY_PREMIUM = "is_premium";
    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getvalue() {
        return preferences.getBoolean(KEY_PREMIUM, false);
    }

    public void setvalue(boolean premium) {
        // apply writes to disk in the background, but a read right after it still sees the new
        // value in memory.
        preferences.edit().putBoolean(KEY_PREMIUM, premium).apply();
    }
}
