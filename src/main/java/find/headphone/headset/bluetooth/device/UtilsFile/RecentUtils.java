/*
 * Keeps the device history as a single JSON array string in a private preferences file. Every
 * change reads the whole array into BluetoothDevices objects, edits that list and writes it all
 * back, with nothing cached between calls. The singleton is tied to the application context, and
 * BluetoothManager also uses find to match devices by address.
 */
package find.headphone.headset.bluetooth.device.UtilsFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of devices seen, one entry per address, kept in the app's SharedPreferences as
 * JSON.
 */
public class RecentUtils {
    private static final String PREF_NAME = "history";
    private static final String KEY_DEVICES = "devices";
    private static RecentUtils instance;
    private final Context context;

    private RecentUtils(Context context) {
        this.context = context;
    }

    public static synchronized RecentUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made only when none exists or the application context has changed, and
        // it holds the application context rather than an activity.
        if (instance == null || instance.context != app) {
            instance = new RecentUtils(app);
        }
        return instance;
    }

    public List<BluetoothDevices> getHistoryList() {
        List<BluetoothDevices> list = new ArrayList<>();
        try {
            // A missing key reads as an empty array, so a fresh install yields an empty list.
            JSONArray array = new JSONArray(preferences().getString(KEY_DEVICES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A saved entry without a name comes back with a null name. The other keys are
                // required, so a missing one throws and ends the read.
                BluetoothDevices device = new BluetoothDevices(o.optString("name", null), o.getString("address"), o.getInt("image"));
                device.setDistances(o.getDouble("distance"));
                device.setFirstTime(o.getLong("first"));
                device.setLastTime(o.getLong("last"));
                device.setLatitude(o.getDouble("lat"));
                device.setLongitude(o.getDouble("lng"));
                // online and level are not stored, so read-back entries are online with level 0.
                list.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Records a device seen now: a new address is stored with its first-seen time; a known one
     * keeps that and gets the new last-seen time, distance and the last known location.
     */
    public void addDevice(BluetoothDevices device) {
        List<BluetoothDevices> list = getHistoryList();
        long now = System.currentTimeMillis();
        BluetoothDevices entry = find(list, device.getAddress());
        if (entry == null) {
            // A new entry's first-seen time is its creation time.
            entry = new BluetoothDevices(device.getName(), device.getAddress(), device.getImage());
            list.add(entry);
        }
        entry.setLastTime(now);
        entry.setDistances(device.getDistances());
        // Without a fix, a known entry keeps its earlier position and a new one stays at 0, 0.
        Location location = lastKnownLocation();
        if (location != null) {
            entry.setLatitude(location.getLatitude());
            entry.setLongitude(location.getLongitude());
        }
        save(list);
    }

    public void deleteDevice(BluetoothDevices device) {
        List<BluetoothDevices> list = getHistoryList();
        // For an unknown address find returns null, remove(null) finds nothing, and the unchanged
        // list is saved anyway.
        list.remove(find(list, device.getAddress()));
        save(list);
    }

    /** The list's entry with this address, or null. */
    static BluetoothDevices find(List<BluetoothDevices> list, String address) {
        for (BluetoothDevices entry : list) {
            if (entry.getAddress().equals(address)) {
                return entry;
            }
        }
        return null;
    }

    /** The newest fix any location provider holds, or null. */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(false) lists disabled providers too, since each may still hold an old
            // fix.
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    private void save(List<BluetoothDevices> list) {
        JSONArray array = new JSONArray();
        try {
            for (BluetoothDevices device : list) {
                // JSONObject.put with a null value removes the key, so a nameless device is saved
                // without "name", which optString handles on read.
                array.put(new JSONObject()
                        .put("name", device.getName())
                        .put("address", device.getAddress())
                        .put("image", device.getImage())
                        .put("distance", device.getDistances())
                        .put("first", device.getFirstTime())
                        .put("last", device.getLastTime())
                        .put("lat", device.getLatitude())
                        .put("lng", device.getLongitude()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes in the background; a getHistoryList right after it reads the new string
        // from memory.
        preferences().edit().putString(KEY_DEVICES, array.toString()).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
