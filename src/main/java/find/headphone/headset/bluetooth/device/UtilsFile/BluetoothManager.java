/*
 * Wraps the adapter's discovery for one screen. startScan registers a receiver once and starts a
 * pass, and the receiver turns found-device and discovery-finished broadcasts into Listener calls.
 * Each found device passes through merge, which keeps the in-memory list unique by address,
 * updates known entries in place and writes them to the history. stopScan cancels discovery and
 * unregisters, and a later startScan registers again.
 */
package find.headphone.headset.bluetooth.device.UtilsFile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the adapter's discovery and keeps every device found, one per address. Each found device
 * is also recorded in the history.
 */
public class BluetoothManager {
    public interface Listener {
        void onDeviceFound(BluetoothDevices device);

        void onScanFinished();
    }

    private final Context context;
    private final Listener listener;
    private final List<BluetoothDevices> bluetoothDevices = new ArrayList<>();
    /**
     * Tracks registration so that repeated passes register only once and stopScan unregisters only
     * what was registered; unregistering twice would throw.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI reads as Short.MIN_VALUE, which levelOf turns into level 0.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // Broadcasts registered without a handler arrive on the main thread, so listener
                // calls run there too.
                listener.onDeviceFound(merge(device, rssi));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                listener.onScanFinished();
            }
        }
    };

    public BluetoothManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<BluetoothDevices> getBluetoothDevices() {
        // Returns the live list, not a copy, and merge changes it in place.
        return bluetoothDevices;
    }

    /** Starts a discovery pass. */
    public void startScan() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * A new address is added; a known one gets the new signal and is online again, seen now.
     */
    BluetoothDevices merge(BluetoothDevice device, int rssi) {
        BluetoothDevices found = RecentUtils.find(bluetoothDevices, device.getAddress());
        if (found == null) {
            found = new BluetoothDevices(device, rssi);
            bluetoothDevices.add(found);
        } else {
            found.setRssi(rssi);
            found.setOnline(true);
            found.setLastTime(System.currentTimeMillis());
        }
        // Every sighting, new or known, rewrites the whole history through RecentUtils.
        RecentUtils.getInstance(context).addDevice(found);
        return found;
    }
}
