/*
 * Models one device found by discovery and turns its RSSI into an estimated distance in metres and
 * a signal level from 0 to 4. A device is built either from a platform BluetoothDevice plus an
 * RSSI, which also picks an icon by device class, or from stored fields when the history is read
 * back. setRssi updates the same object on later sightings. The time, online and location fields
 * are plain state that the scan and history code write.
 */
package find.headphone.headset.bluetooth.device.ModelClass;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import find.headphone.headset.bluetooth.device.R;

/**
 * A device seen by the scan: its signal, the distance and level estimated from it, whether the
 * last pass saw it, and when and where it was seen.
 */
public class BluetoothDevices {
    /** RSSI at 1 m, in dBm. */
    private static final int TX_POWER = -59;
    /** Path-loss exponent: 2 is free space. */
    private static final double PATH_LOSS = 2.0;

    private final String name;
    private final String address;
    private final int image;
    private double distances;
    private int level;
    /**
     * A new object counts as online until setOnline(false) is called.
     */
    private boolean online = true;
    private long timeOff;
    private long firstTime;
    private long lastTime;
    private double latitude;
    private double longitude;

    public BluetoothDevices(String name, String address, int image) {
        this.name = name;
        this.address = address;
        this.image = image;
        // Both times start at the creation instant, in epoch milliseconds.
        firstTime = lastTime = System.currentTimeMillis();
    }

    public BluetoothDevices(BluetoothDevice device, int rssi) {
        // getBluetoothClass may return null, which iconOf maps to the unknown icon.
        this(device.getName(), device.getAddress(), iconOf(device.getBluetoothClass()));
        setRssi(rssi);
    }

    /**
     * Log-distance path loss: d = 10 ^ ((TX_POWER - rssi) / (10 * PATH_LOSS)) metres, so -59 dBm
     * is 1 m and every 20 dB less is ten times farther. An RSSI of 0 means no signal: the last
     * distance stays and the level drops to 0.
     */
    public void setRssi(int rssi) {
        if (rssi != 0) {
            // An RSSI of -79 gives 10^((-59+79)/20) = 10^1 = 10 m, -69 gives 10^0.5 ≈ 3.2 m, and
            // -49 gives 10^-0.5 ≈ 0.32 m. PATH_LOSS is a double, so the exponent keeps its
            // fraction.
            distances = Math.pow(10, (TX_POWER - rssi) / (10 * PATH_LOSS));
        }
        level = levelOf(rssi);
    }

    /** 4 from -60 dBm up, 3 from -70, 2 from -80, 1 from -90, else 0. */
    static int levelOf(int rssi) {
        // Anything below -90 dBm is level 0, including a missing RSSI that BluetoothManager reads
        // as Short.MIN_VALUE.
        if (rssi == 0 || rssi < -90) {
            return 0;
        }
        // Each band includes its lower bound: -60 is 4, -61 is 3, -70 is 3, -80 is 2 and -90 is 1.
        return rssi >= -60 ? 4 : rssi >= -70 ? 3 : rssi >= -80 ? 2 : 1;
    }

    /** The icon by device class, in the groups the paired-devices list uses. */
    static int iconOf(BluetoothClass bluetoothClass) {
        if (bluetoothClass == null) {
            return R.drawable.ic_unknown_device_icon;
        }
        // getDeviceClass gives the major and minor class together, so each case is one exact
        // device type. Any type not listed, including whole major classes such as peripherals,
        // gets the unknown icon.
        switch (bluetoothClass.getDeviceClass()) {
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                return R.drawable.ic_headphone_icon;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
            case BluetoothClass.Device.COMPUTER_WEARABLE:
            case BluetoothClass.Device.COMPUTER_DESKTOP:
            case BluetoothClass.Device.COMPUTER_SERVER:
                return R.drawable.ic_computer;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
            case BluetoothClass.Device.PHONE_SMART:
            case BluetoothClass.Device.PHONE_CELLULAR:
                return R.drawable.ic_phone;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
            case BluetoothClass.Device.WEARABLE_GLASSES:
            case BluetoothClass.Device.WEARABLE_HELMET:
                return R.drawable.ic_wearable;
            default:
                return R.drawable.ic_unknown_device_icon;
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getImage() {
        return image;
    }

    public double getDistances() {
        return distances;
    }

    /**
     * Sets a distance directly instead of estimating it, as RecentUtils does for values read back
     * from the history.
     */
    public void setDistances(double distances) {
        this.distances = distances;
    }

    public int getLevel() {
        return level;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getTimeOff() {
        return timeOff;
    }

    public void setTimeOff(long timeOff) {
        this.timeOff = timeOff;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
