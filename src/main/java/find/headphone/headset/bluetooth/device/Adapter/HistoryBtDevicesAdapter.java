/*
 * A RecyclerView adapter that shows a list of BluetoothDevices records, one inflated
 * item_history_device row each, with name, distance and elapsed times since first and last
 * sighting. Taps on a row's share icon, delete icon or body are passed to the ICallback given
 * through setCallback, so that must be set before any row can be tapped. Three static helpers sit
 * alongside: one fetches a URL's response body as bytes, one drains an InputStream into a byte
 * array, and one reads a byte range from a file.
 */
package find.headphone.headset.bluetooth.device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.R;
import find.headphone.headset.bluetooth.device.UtilsFile.GneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HistoryBtDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BluetoothDevices> bluetoothDevices;
    /**
     * Each click listener calls this without a null check, so it must hold a value once rows are
     * on screen.
     */
    public ICallback callback;

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public HistoryBtDevicesAdapter(Context context, List<BluetoothDevices> bluetoothDevices) {
        this.context = context;
        this.bluetoothDevices = bluetoothDevices;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final so each listener below acts on the record bound at this position, not
        // on whatever the holder shows later.
        final BluetoothDevices device = bluetoothDevices.get(position);
        DevicesViewHolder viewHolder = (DevicesViewHolder) holder;
        String deviceName = device.getName();
        viewHolder.tvDevice.setText("" + deviceName);
        // Formats with one decimal in the default locale, e.g. a distance of 2.345 shows as "2.3
        // Metter".
        viewHolder.tvDistance.setText(String.format("%.1f Metter", device.getDistances()));
        // Passes elapsed milliseconds to GneralUtils.getTimeDelay, e.g. now 10000 and firstTime
        // 4000 give 6000.
        viewHolder.tvFirstTime.setText(GneralUtils.getTimeDelay(System.currentTimeMillis() - device.getFirstTime()));
        viewHolder.tvLastTime.setText(GneralUtils.getTimeDelay(System.currentTimeMillis() - device.getLastTime()));
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.shareLocation(device);
            }
        });
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.deleteDevice(device);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClickItem(device);
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return bluetoothDevices == null ? 0 : bluetoothDevices.size();
    }

    /**
     * Replaces the list reference and rebinds every visible row, since no finer change
     * notification is sent.
     */
    public void updateList(List<BluetoothDevices> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the layout again.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDelete, ivShare;
        TextView tvDevice, tvDistance, tvFirstTime, tvLastTime;

        public DevicesViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivShare = itemView.findViewById(R.id.iv_share);

            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvFirstTime = itemView.findViewById(R.id.tv_first_time);
            tvLastTime = itemView.findViewById(R.id.tv_last_time);
        }
    }

    /**
     * Returns the body only when the server answers HTTP 200; otherwise input stays null, and
     * inputStreamToByte then returns null.
     */
    public static byte[] getbtdetail(final String detailUrls) {
        InputStream input = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(detailUrls);
            conn = (HttpURLConnection) url.openConnection();
            int responsecode = conn.getResponseCode();
            if (responsecode == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reading happens after the try block, so the failure paths also reach here and the
        // connection is still disconnected.
        byte[] result = inputStreamToByte(input);
        if (conn != null) {
            conn.disconnect();
        }
        return result;

    }

    /**
     * Copies one byte at a time until read returns -1; any exception, including a null stream, is
     * printed and null is returned.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // A length of -1 reads the whole file
    public static byte[] readFromFile(String filePath, int offset, int length) {
        byte[] bytes = null;
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        if (length == -1) {
            length = (int) file.length();
        }
        if (offset < 0) {
            return null;
        }
        if (length <= 0) {
            return null;
        }
        if (offset + length > (int) file.length()) {
            return null;
        }
        try {
            // Seeks to offset and fills exactly length bytes; any read error discards the buffer
            // and yields null.
            RandomAccessFile raf = new RandomAccessFile(filePath, "r");
            bytes = new byte[length];
            raf.seek(offset);
            raf.readFully(bytes);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }


    /**
     * Each method receives the record of the row whose view was tapped.
     */
    public interface ICallback {
        void deleteDevice(BluetoothDevices bluetoothDevice);

        void shareLocation(BluetoothDevices bluetoothDevice);

        void onClickItem(BluetoothDevices bluetoothDevice);
    }
}
