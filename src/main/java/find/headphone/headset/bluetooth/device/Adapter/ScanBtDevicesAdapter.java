/*
 * Lists scanned BluetoothDevices with a name, an estimated distance, a signal-level icon, a device
 * image and how long ago each was last seen, and reports a row tap through the ICallback given to
 * setCallback. Online devices show their distance, their level and the time Now. Offline ones show
 * level 0, the text > 35m and the time elapsed since getTimeOff. The caller swaps in fresh scan
 * results with updateList, which redraws every row, and the same static download and file-reading
 * helpers as in the pairing adapter sit alongside, unused by the adapter methods here.
 */
package find.headphone.headset.bluetooth.device.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class ScanBtDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BluetoothDevices> bluetoothDevices;
    /**
     * Must be set through setCallback before any row is tapped, because the click listener calls
     * it without a null check.
     */
    public ICallback callback;

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public ScanBtDevicesAdapter(Context context, List<BluetoothDevices> data) {
        this.context = context;
        this.bluetoothDevices = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row keeps item_device's layout
        // params, and RecyclerView attaches it later.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final BluetoothDevices bluetoothDevice = bluetoothDevices.get(position);
        // A null name shows as the text null, because appending "" turns null into that string.
        String name = bluetoothDevice.getName();
        ((DevicesViewHolder) holder).tvDevice.setText(name + "");
        ((DevicesViewHolder) holder).tvDistance.setText(String.format("%.1f m", bluetoothDevice.getDistances()));
        // The distance above is formatted with %.1f in the default locale, so 2.36 shows as 2.4 m,
        // or 2,4 m where a comma is the decimal mark. The cell icon's drawable then takes its look
        // from the level stored on the device model.
        Drawable drawable = ((DevicesViewHolder) holder).ivCell.getDrawable();
        drawable.setLevel(bluetoothDevice.getLevel());

        ((DevicesViewHolder) holder).ivDevices.setImageResource(bluetoothDevice.getImage());

        // Offline rows override the values just set: level 0 and the fixed > 35m text replace the
        // measured ones.
        if (!bluetoothDevice.isOnline()) {
            drawable.setLevel(0);
            ((DevicesViewHolder) holder).tvDistance.setText("> 35m");
            // delay is in milliseconds; for a getTimeOff 90,000 ms in the past it is 90000, which
            // GneralUtils.getTimeDelay turns into the text shown before ago.
            long delay = System.currentTimeMillis() - bluetoothDevice.getTimeOff();
            ((DevicesViewHolder) holder).tvTime.setText(GneralUtils.getTimeDelay(delay) + " ago");
        } else {
            ((DevicesViewHolder) holder).tvTime.setText("Now");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this position's device, and each rebind after updateList
                // installs a fresh listener for the new item.
                callback.onClickItem(bluetoothDevice);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so updateList(null) clears the view instead of failing
        // here.
        return bluetoothDevices == null ? 0 : bluetoothDevices.size();
    }

    /**
     * Replaces the list reference and rebinds all rows, with no per-item change animation
     * computed.
     */
    public void updateList(List<BluetoothDevices> data) {
        this.bluetoothDevices = data;
        notifyDataSetChanged();
    }

    public class DevicesViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCell;
        ImageView ivDevices;
        TextView tvDevice;
        TextView tvDistance;
        TextView tvTime;

        public DevicesViewHolder(View itemView) {
            super(itemView);
            ivCell = itemView.findViewById(R.id.iv_cell);
            ivDevices = itemView.findViewById(R.id.iv_devices);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvTime = itemView.findViewById(R.id.tv_time);


        }
    }

    /**
     * Behaves the same as the pairing adapter's copy, returning the body bytes on HTTP 200 and
     * null otherwise.
     */
    public static byte[] getbtdetail(String uri) {
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            /* forming th java.net.URL object */
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();

            int statusCode = urlConnection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                iStream = urlConnection.getInputStream();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] result = inputStreamToByte(iStream);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Copies byte by byte until -1, and any exception, including one from a null stream, gives
     * null.
     */
    public static byte[] inputStreamToByte(InputStream input) {


        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int read = 0;

            while ((read = input.read()) != -1) {
                output.write(read);
            }

            byte[] result = output.toByteArray();
            output.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    ////  *read file
    public static byte[] readFromFile(String filePath, int position, int buffer) {
        byte[] bytes = null;
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        int len = (int) file.length();
        // A buffer of -1 means the whole file, which passes the range check below only when
        // position is 0.
        if (buffer == -1) {
            buffer = len;
        }
        if (position < 0) {
            return null;
        }
        if (buffer <= 0) {
            return null;
        }
        if (position + buffer > len) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(filePath, "r");
            bytes = new byte[buffer];
            raf.seek(position);
            raf.readFully(bytes);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;

    }

    /**
     * Receives the BluetoothDevices of the tapped row, on the main thread that delivers view
     * clicks.
     */
    public  interface ICallback {
        void onClickItem(BluetoothDevices bluetoothDevice);
    }
}
