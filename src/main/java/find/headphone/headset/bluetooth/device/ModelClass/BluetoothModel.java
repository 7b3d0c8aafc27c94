/*
 * Holds what the paired-devices list shows for one bonded device: its name, address, icon, the
 * platform device itself, and a bond state that can change after construction.
 */
package find.headphone.headset.bluetooth.device.ModelClass;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * A bonded device as the paired-devices list shows it.
 */
public class BluetoothModel {
    private final String bluetoothName;
    private final String bluetoothDeviceMAC;
    private final int deviceIcon;
    private final BluetoothDevice bluetoothDevice;
    private int bondState;

    public BluetoothModel(String bluetoothName, String bluetoothDeviceMAC, int deviceIcon, BluetoothDevice bluetoothDevice, int bondState, ParcelUuid[] uuids) {
        this.bluetoothName = bluetoothName;
        this.bluetoothDeviceMAC = bluetoothDeviceMAC;
        this.deviceIcon = deviceIcon;
        this.bluetoothDevice = bluetoothDevice;
        // bondState is the only mutable field, so a row can follow bonding changes without a new
        // model.
        this.bondState = bondState;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothDeviceMAC() {
        return bluetoothDeviceMAC;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }
}
