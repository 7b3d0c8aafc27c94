/*
 * Lists the saved Bluetooth device history from the RecentUtils singleton in a RecyclerView and
 * handles the adapter's callbacks. onCreateView inflates the layout and initView reads the history
 * list once. initRcHistory then shows or hides the empty-state text and attaches a
 * HistoryBtDevicesAdapter with this fragment as its callback. Sharing sends a map link built from
 * the device's coordinates. Deleting removes the device in RecentUtils and refills the adapter
 * from a fresh read. Static helpers, apart from the view code, fetch a URL body and read a byte
 * range from a file.
 */
package find.headphone.headset.bluetooth.device.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.Adapter.HistoryBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.R;
import find.headphone.headset.bluetooth.device.UtilsFile.RecentUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CALBluetoothHistoryFragment extends Fragment implements HistoryBtDevicesAdapter.ICallback {
    RecyclerView rcDevices;
    private List<BluetoothDevices> list;
    private HistoryBtDevicesAdapter adapter;
    TextView tvNoHistory;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cal_frgments_bthistory, container, false);
        initView(view);
        return view;

    }

    private void initView(View view) {
        rcDevices = view.findViewById(R.id.rc_devices);
        tvNoHistory = view.findViewById(R.id.tvNoHistory);
        // The list is read once here. Later changes reach the adapter only through deleteDevice.
        list = RecentUtils.getInstance(getActivity()).getHistoryList();
        initRcHistory();
    }


    private void initRcHistory() {
        // The empty-state text is set only when the view is built, from the list's size at that
        // moment.
        if (list.size()>0) {
            tvNoHistory.setVisibility(View.GONE);
        }else {
            tvNoHistory.setVisibility(View.VISIBLE);
        }
        adapter = new HistoryBtDevicesAdapter(getContext(), list);
        adapter.setCallback(this);
        rcDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcDevices.setAdapter(adapter);
    }


    @Override
    public void onClickItem(BluetoothDevices bluetoothDevices) {

    }

    @Override
    public void shareLocation(BluetoothDevices bluetoothDevices) {
        // Coordinates are joined as text: latitude 10.5 and longitude 20.25 give a q value of
        // "10.5,20.25".
        String url = "http://maps.google.com/maps?q=" + bluetoothDevices.getLatitude() + "," + bluetoothDevices.getLongitude();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here is my location");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        // getContext() must be non-null, so this only works while the fragment is attached.
        getContext().startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void deleteDevice(BluetoothDevices bluetoothDevices) {
        // Deletes in storage first, then reads the whole list back, so the adapter shows what
        // RecentUtils now holds instead of an edited copy of the old list.
        RecentUtils.getInstance(getContext()).deleteDevice(bluetoothDevices);
        list = RecentUtils.getInstance(getContext()).getHistoryList();
        adapter.updateList(list);
    }
    /**
     * Returns the bytes of a 200 response body. Any other status, or an I/O error, leaves the
     * stream null, and inputStreamToByte then returns null.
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
     * Returns null for any invalid request, and -1 as blocksize means the whole file. Example: a
     * 50-byte file read at position 10 with blocksize -1 asks for 50 bytes, 60 > 50, so the result
     * is null. Position 0 returns all 50 bytes.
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
     * Reads the stream byte by byte into memory until it ends. Any failure, a null stream
     * included, prints the trace and returns null.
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
}
