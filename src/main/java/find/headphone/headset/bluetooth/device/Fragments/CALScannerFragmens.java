/*
 * Shows the scan results held by a BluetoothManager as a list with a device count, and marks
 * devices offline when a scan round ends without them. The host calls setManager before the view
 * is built, so that initView can attach the adapter made there. Each device reported during a
 * round goes through updateList, which records it in bluetoothDevices and refreshes the count and
 * the list. scanDone then flags online devices not seen this round, clears the round's set and
 * asks the callback to continue scanning 5 seconds later. Tapping the detector icon calls
 * onDetector.
 */
package find.headphone.headset.bluetooth.device.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.Adapter.ScanBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.R;
import find.headphone.headset.bluetooth.device.UtilsFile.BluetoothManager;
import find.headphone.headset.bluetooth.device.UtilsFile.GneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CALScannerFragmens extends Fragment {
    private View view;
    RecyclerView rcDevices;
    TextView tvNumDevice;
    private ScanBtDevicesAdapter adapter;

    private BluetoothManager manager;
    private Context context;
    /**
     * Devices reported during the current scan round. scanDone compares against this set and then
     * empties it.
     */
    private List<BluetoothDevices> bluetoothDevices;
    ImageView iv_detector;
    /**
     * Receives continueScan and onDetector. It must be set before a round ends or the icon is
     * tapped.
     */
    public ICallback callback;


    /**
     * The adapter is built on the manager's own list, with the given item callback. This must run
     * before onCreateView, because initView hands this adapter to the RecyclerView.
     */
    public void setManager(BluetoothManager manager, ScanBtDevicesAdapter.ICallback callback) {
        this.manager = manager;
        adapter = new ScanBtDevicesAdapter(context, manager.getBluetoothDevices());
        adapter.setCallback(callback);

    }

    /**
     * This context, not the fragment's attached one, is used for the adapter, the layout manager
     * and the animations.
     */
    public CALScannerFragmens(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cal_frgments_btscaner, container, false);
        initView(view);
        return view;

    }

    private void initView(View view) {
        rcDevices = view.findViewById(R.id.rc_devices);
        tvNumDevice = view.findViewById(R.id.tv_num_device);
        iv_detector = view.findViewById(R.id.iv_detector);
        // Each view creation starts an empty round set. updateList and scanDone need initView to
        // have run first.
        bluetoothDevices = new ArrayList<>();
        rcDevices.setLayoutManager(new LinearLayoutManager(context));
        rcDevices.setAdapter(adapter);
        iv_detector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDetector();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateList(BluetoothDevices devices) {
        bluetoothDevices.add(devices);
        // The count comes from the manager's list, not from this round's set: 3 devices known
        // overall show "3 Devices" even if only one was reported this round.
        tvNumDevice.setText(manager.getBluetoothDevices().size() + " Devices");
        adapter.updateList(manager.getBluetoothDevices());
    }

    public void hideView() {
        // hideView and showView both animate the root view kept from onCreateView, so the view
        // must already exist.
        GneralUtils.loadAnimation(context, this.view, R.anim.anim_hide_home);
    }

    public void showView() {
        GneralUtils.loadAnimation(context, this.view, R.anim.anim_show_home);

    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void scanDone() {
        // A device missing from this round that was online is flagged offline with the current
        // time and an RSSI of 0. One already offline keeps its earlier time. Devices reported this
        // round are left as they are.
        for (int i = 0; i < manager.getBluetoothDevices().size(); i++) {
            BluetoothDevices devices = manager.getBluetoothDevices().get(i);
            if (isFound(devices)) {
                continue;
            }
            if (devices.isOnline()) {
                devices.setOnline(false);
                devices.setTimeOff(System.currentTimeMillis());
                devices.setRssi(0);
            }
        }
        adapter.updateList(manager.getBluetoothDevices());
        // Clearing after the check starts the next round empty, so a device must be reported again
        // to stay online.
        bluetoothDevices.clear();
        // The next scan is requested 5000 ms later through a Handler on the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.continueScan();
            }
        }, 5000);
    }

    /**
     * Matches by address, so repeated reports of one device count once.
     */
    private boolean isFound(BluetoothDevices device) {
        for (BluetoothDevices devices : bluetoothDevices) {
            if (devices.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }
    /**
     * A non-200 status or a connection error leaves the stream null, so the result is null.
     */
    public static 	byte[] getbtdetail(String url) {
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is =urlConnection.getInputStream();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] result = inputStreamToByte(is);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return result;
    }
    /**
     * Reads a byte range. Returns null when the name is null, the file is missing, the range is
     * invalid or the read fails.
     */
    public static byte[] readFromFile(String fileName, int position, int blocksize) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);

        if (!file.exists()) {
            return null;
        }

        int sizeFile = blocksize == -1 ? (int) file.length() : blocksize;

        if (position < 0) {
            return null;
        }

        if (sizeFile <= 0) {
            return null;
        }

        if (position + sizeFile > (int) file.length()) {

            return null;
        }

        byte[] buffer = null;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(fileName, "r");
            buffer = new byte[sizeFile];
            raf.seek(position);
            raf.readFully(buffer);
            raf.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * Buffers the whole stream in memory and returns null if reading throws.
     */
    public static byte[] inputStreamToByte(InputStream inputStream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1)
                bos.write(ch);
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Implemented by the host: continueScan follows each finished round after the 5-second delay,
     * and onDetector follows a tap on the detector icon.
     */
    public interface ICallback {
        void continueScan();

        void onDetector();
    }
}
