/*
 * Connects or disconnects a device on a profile without holding a proxy. Each call asks the
 * adapter for a fresh profile proxy; when the proxy arrives, the hidden method is invoked by
 * reflection and the proxy is then closed. Failures are logged and never thrown to the caller, and
 * the call returns before the work is done.
 */
package find.headphone.headset.bluetooth.device.BTConnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Connects or disconnects a device on one Bluetooth profile (BluetoothProfile.HEADSET,
 * BluetoothProfile.A2DP). The profile proxies' connect and disconnect are hidden, so they are
 * called by reflection.
 */
public class BTConnectDisconnect {
    private final Context context;

    public BTConnectDisconnect(Context context) {
        this.context = context;
    }

    /** Disconnects the device of this address on the profile. */
    public void disconnect(int profile, String address) {
        callProxy(profile, address, "disconnect");
    }

    /** Connects the device of this address on the profile. */
    public void connect(int profile, String address) {
        callProxy(profile, address, "connect");
    }

    private void callProxy(int profile, final String address, final String methodName) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
                try {
                    // getMethod finds only public methods, here one on the proxy's runtime class
                    // that takes a single BluetoothDevice.
                    Method method = proxy.getClass().getMethod(methodName, BluetoothDevice.class);
                    // An invalid address makes getRemoteDevice throw IllegalArgumentException,
                    // which is caught below like a missing method or a failed invoke.
                    method.invoke(proxy, adapter.getRemoteDevice(address));
                } catch (Exception e) {
                    // The log is the only trace of a failure; the proxy is still closed
                    // afterwards.
                    Log.e("BTConnectDisconnect", methodName + " failed on profile " + profile, e);
                }
                // Closed once the calls made in this turn of the main loop have run, so that a
                // disconnect followed at once by a connect on the same profile finds it open.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the proxy with the profile the service reported, which is the one
                        // requested.
                        adapter.closeProfileProxy(profile, proxy);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, profile);
    }
}
