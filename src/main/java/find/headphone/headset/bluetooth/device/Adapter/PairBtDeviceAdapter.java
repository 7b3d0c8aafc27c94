/*
 * Shows a list of BluetoothModel entries, each with its name, MAC, icon and a Pair or Un Pair
 * label chosen from its bond state, and lets a tap on the row's pair button start bonding or
 * remove an existing bond. The bond calls go through reflection on BluetoothDevice. When a call
 * returns true, the model's stored bond state is flipped at once and the whole list is redrawn, so
 * the label follows the model rather than any system broadcast. Static helpers also fetch a URL's
 * body as bytes and read a byte range from a file, and none of the adapter methods call them.
 */
package find.headphone.headset.bluetooth.device.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.ModelClass.BluetoothModel;
import find.headphone.headset.bluetooth.device.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PairBtDeviceAdapter extends RecyclerView.Adapter<PairBtDeviceAdapter.ToDoViewHolder> {
    public Context context;
    /**
     * Held by reference, so changes made to the list elsewhere show only after a notify call on
     * this adapter.
     */
    private List<BluetoothModel> deviceList;

    public PairBtDeviceAdapter(Context context, List<BluetoothModel> deviceList) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public PairBtDeviceAdapter.ToDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bt_list_item, null, false);
        return new PairBtDeviceAdapter.ToDoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ToDoViewHolder holder, int position) {
        BluetoothModel bluetoothModel = deviceList.get(position);
        holder.deviceName.setText(deviceList.get(position).getBluetoothName());
        holder.deviceMAC.setText(deviceList.get(position).getBluetoothDeviceMAC());
        holder.bluetoothDeviceType.setImageResource(bluetoothModel.getDeviceIcon());
        // Only BOND_BONDED rows offer to unpair; every other state, including BOND_BONDING, shows
        // Pair.
        if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED)
            holder.txtBondStatus.setText("Un Pair");
        else
            holder.txtBondStatus.setText("Pair");

        holder.btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bond state is read at click time, not at bind time, so a second tap after a
                // successful call takes the opposite branch.
                if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        // Only a true result updates the model. A false result or a thrown
                        // reflection error leaves the row unchanged, and the error is only
                        // printed.
                        if (removeBond(bluetoothModel.getBluetoothDevice())) {
                            bluetoothModel.setBondState(BluetoothDevice.BOND_NONE);
                            // notifyDataSetChanged rebinds every row, which re-runs the label
                            // choice above with the new state.
                            PairBtDeviceAdapter.this.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (createBond(bluetoothModel.getBluetoothDevice())) {
                            bluetoothModel.setBondState(BluetoothDevice.BOND_BONDED);
                            PairBtDeviceAdapter.this.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public boolean removeBond(BluetoothDevice btDevice)
            throws Exception
    {
        // Looks up a public no-argument removeBond on BluetoothDevice by name and invokes it on
        // the given device. The Boolean result is unboxed, and a lookup or invocation failure
        // propagates as Exception to the click handler, which prints it.
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }
    public boolean createBond(BluetoothDevice btDevice)
            throws Exception
    {
        // Uses the same reflective pattern as removeBond, calling createBond on the device.
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }
    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public class ToDoViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView deviceMAC;
        public TextView txtBondStatus;
        RelativeLayout btnPair;
        ImageView bluetoothDeviceType;
        RelativeLayout clickToConnect;

        public ToDoViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceName);
            deviceMAC = itemView.findViewById(R.id.deviceMAC);
            txtBondStatus = itemView.findViewById(R.id.txtBondStatus);
            btnPair = itemView.findViewById(R.id.btnPair);
            bluetoothDeviceType = itemView.findViewById(R.id.bluetoothDeviceType);
            clickToConnect = itemView.findViewById(R.id.clickToConnect);
        }
    }

    /**
     * Returns the response body for a request to uri, or null. A malformed URI, an I/O error or
     * any status other than 200 leaves iStream null, and inputStreamToByte then returns null.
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

        // The body is read before disconnect, because the stream belongs to the connection.
        byte[] result = inputStreamToByte(iStream);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Copies the stream one byte at a time until read returns -1. Any exception, including one
     * from a null input, is printed and yields null, and the input stream itself is not closed
     * here.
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
        // For a 100-byte file, position 10 with buffer 20 returns bytes 10 to 29. Buffer -1
        // becomes 100, so position 90 with buffer -1 fails because 90 + 100 > 100, and a
        // whole-file read succeeds only at position 0.
        int len = (int) file.length();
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
            // readFully either fills the whole array or throws, and any failure is printed and
            // turns the result into null.
            raf.readFully(bytes);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;

    }
}
