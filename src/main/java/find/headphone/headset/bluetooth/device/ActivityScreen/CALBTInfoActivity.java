/*
 * Shows facts about this phone's own Bluetooth adapter on one screen. onCreate logs an analytics
 * event, sets up the toolbar, fills uuidMapList with 16-bit service codes and then calls
 * getBluetoothDeviceInfo. That method writes the adapter's name, address, discovery flag, on/off
 * state and scan mode into text views. It then passes each adapter UUID to setProfile, which looks
 * up the short code in the map and appends any matching profile name. The static helpers fetch a
 * URL or a file region as bytes and are not called from within this class.
 */
package find.headphone.headset.bluetooth.device.ActivityScreen;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import find.headphone.headset.bluetooth.device.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

@SuppressWarnings("ALL")
public class CALBTInfoActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; getBluetoothDeviceInfo writes into all of them, so it must run after the
     * findViewById calls.
     */
    TextView txtState, txtUUIDList, txtName, txtAddress, txtScanMode, txtDiscovering, txtProfileSupported;

    /**
     * Null until the first getBluetoothDeviceInfo call fetches the default adapter; later calls
     * reuse it.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Keys are four upper-case hex digits, the 16-bit short form cut out of a UUID by setProfile;
     * values are the profile names shown in txtProfileSupported.
     */
    private final HashMap<String, String> uuidMapList = new HashMap<>();

    /**
     * Toolbar class for to handle toolbar
     */
    public Toolbar mToolbar;
    /**
     * Firebase event log
     */
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_bt_info);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        /**
         * Log event for opening the Bluetooth info screen
         */
        Bundle params = new Bundle();
        params.putInt("BTFindOpenBTInfoScreenId", 7);
        mFirebaseAnalytics.logEvent("BTFindOpenBTInfoScreen", params);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar must run first, otherwise getSupportActionBar has no bar to return
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtState = findViewById(R.id.txtState);
        txtUUIDList = findViewById(R.id.txtUUIDList);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);
        txtDiscovering = findViewById(R.id.txtDiscovering);
        txtScanMode = findViewById(R.id.txtScanMode);
        txtProfileSupported = findViewById(R.id.txtProfileSupported);

        // If the two calls were swapped, setProfile would find an empty map and no profile lines
        // would appear.
        setUUIDHashMap();
        getBluetoothDeviceInfo();
    }

    /**
     * Show the adapter's name, address, discovering state, state, scan mode and UUIDs; UUIDs are also printed in log
     */
    public void getBluetoothDeviceInfo() {

        // Lazy fetch, so a repeated call does not look the adapter up again.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        txtName.setText(mBluetoothAdapter.getName());
        txtAddress.setText(mBluetoothAdapter.getAddress());
        // Discovery and enabled states are read once, so these labels do not change while the
        // screen stays open.
        txtDiscovering.setText(mBluetoothAdapter.isDiscovering() ? "True" : "False");
        txtState.setText(mBluetoothAdapter.isEnabled() ? "On" : "Off");
        // setScanMode turns the int mode into a label; a value it does not know shows as an empty
        // string.
        txtScanMode.setText(setScanMode(mBluetoothAdapter.getScanMode()));

        try {
            // getUuids is hidden, so it is called through reflection
            Method getUuidsMethod = BluetoothAdapter.class.getDeclaredMethod("getUuids", null);
            // invoke returns Object, hence the cast; an exception thrown inside the hidden method
            // arrives wrapped in InvocationTargetException and is caught below.
            ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(mBluetoothAdapter, null);

            // A null array (Bluetooth switched off) makes requireNonNull throw
            // NullPointerException, which the catch below takes, so both lists stay as they are,
            // as with an empty array.
            for (ParcelUuid uuid : Objects.requireNonNull(uuids)) {
                Log.d("", "UUID: " + uuid.getUuid().toString());
                // Each UUID is appended after a newline to the text already in the view, so
                // calling this method again would add the whole list a second time.
                txtUUIDList.setText(txtUUIDList.getText().toString() + "\n" + uuid.getUuid().toString());
                // Passed in its 36-character string form, e.g.
                // 0000110b-0000-1000-8000-00805f9b34fb.
                setProfile(uuid.getUuid().toString());
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param uuid Set Profile from Uuid
     */
    public void setProfile(String uuid) {

        // Characters 4 to 7 of the canonical UUID string hold the 16-bit short code:
        // 0000110b-0000-1000-8000-00805f9b34fb yields 110b, which becomes 110B and maps to A2DP -
        // SNK.
        String sub = uuid.substring(4, 8);
        if (sub != null) {
            // UUID.toString gives lower-case hex while the map keys are upper case, so without
            // this no lookup would match codes containing letters.
            sub = sub.toUpperCase();
            if (uuidMapList.containsKey(sub)) {
                // Codes missing from the map add nothing; a match goes on a new line below earlier
                // ones.
                txtProfileSupported.setText(txtProfileSupported.getText().toString() + "\n" + uuidMapList.get(sub));
            }
        }

    }

    /**
     * Fill the map of 16-bit UUIDs to profile names
     */
    private void setUUIDHashMap() {

        // Keys must stay upper-case four-digit hex to match the lookup in setProfile; a second put
        // with the same key would replace the earlier name.
        uuidMapList.put("1101", "Serial Port(SPP)");
        uuidMapList.put("1102", "LAN Access");
        uuidMapList.put("1103", "Dial-up Networking(DUN)");
        uuidMapList.put("1104", "SYNC - IrMC");
        uuidMapList.put("1105", "OPP");
        uuidMapList.put("1106", "FTP");
        uuidMapList.put("1107", "SYNC - IrMC Command");
        uuidMapList.put("1108", "HSP");
        uuidMapList.put("1109", "Cordless Telephony(CTP)");
        uuidMapList.put("110A", "A2DP - SRC");
        uuidMapList.put("110B", "A2DP - SNK");
        uuidMapList.put("110C", "AVRCP - TG");
        uuidMapList.put("110D", "A2DP");
        uuidMapList.put("110E", "AVRCP");
        uuidMapList.put("110F", "AVRCP - CT");
        uuidMapList.put("1110", "Intercom Profile(ICP)");
        uuidMapList.put("1111", "FAX");
        uuidMapList.put("1112", "HSP");
        uuidMapList.put("1113", "WAP");
        uuidMapList.put("1114", "WAP_CLIENT");
        uuidMapList.put("1115", "Personal Area Networking(PAN) - PANU");
        uuidMapList.put("1116", "Personal Area Networking(PAN) - NAP");
        uuidMapList.put("1117", "Personal Area Networking(PAN) - GN");
        uuidMapList.put("1118", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1119", "Basic Printing(BPP) - Reference");
        uuidMapList.put("111A", "Basic Imaging(BIP)");
        uuidMapList.put("111B", "Basic Imaging(BIP) - Imaging Responder");
        uuidMapList.put("111C", "Basic Imaging(BIP) - Imaging Automotive Archive");
        uuidMapList.put("111D", "Basic Imaging(BIP) - Imaging Referenced Objects");
        uuidMapList.put("111E", "HFP");
        uuidMapList.put("111F", "HFP - Audio Gateway");
        uuidMapList.put("1120", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1121", "Basic Printing(BPP) - Reflected UI");
        uuidMapList.put("1122", "Basic Printing(BPP)");
        uuidMapList.put("1123", "Basic Printing(BPP)- Printing Status");
        uuidMapList.put("1124", "HID");
        uuidMapList.put("1125", "HCRP");
        uuidMapList.put("1126", "HCRP - Print");
        uuidMapList.put("1127", "HCRP - Scan");
        uuidMapList.put("1128", "Common ISDN Access(CIP)");
        uuidMapList.put("112D", "SAP");
        uuidMapList.put("112E", "Phonebook Access(PBAP) - PCE");
        uuidMapList.put("112F", "Phonebook Access(PBAP) - PSE");
        uuidMapList.put("1130", "Phonebook Access(PBAP)");
        uuidMapList.put("1131", "HSP");
        uuidMapList.put("1132", "Message Access(MAP) - Server");
        uuidMapList.put("1133", "Message Access(MAP) - Notification");
        uuidMapList.put("1134", "Message Access(MAP)");
        uuidMapList.put("1135", "GNSS");
        uuidMapList.put("1136", "GNSS - Server");
        uuidMapList.put("1137", "3D Synchronization(3DSP) - Display");
        uuidMapList.put("1138", "3D Synchronization(3DSP) - Glasses");
        uuidMapList.put("1139", "3D Synchronization(3DSP) - Sync ");
        uuidMapList.put("113A", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113B", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113C", "Calendar, Task, and Notes(CTN) - Access");
        uuidMapList.put("113D", "Calendar, Task, and Notes(CTN) - Notification");
        uuidMapList.put("113E", "Calendar, Task, and Notes(CTN)");
        uuidMapList.put("1200", "Device Identification(DID)");
        uuidMapList.put("1201", "Generic Networking");
        uuidMapList.put("1202", "Generic FileTransfer");
        uuidMapList.put("1203", "Generic Audio");
        uuidMapList.put("1204", "Generic Telephony");
        uuidMapList.put("1205", "ESDP");
        uuidMapList.put("1206", "ESDP");
        uuidMapList.put("1300", "ESDP");
        uuidMapList.put("1301", "ESDP");
        uuidMapList.put("1302", "ESDP");
        uuidMapList.put("1303", "Video Distribution(VDP) - SRC");
        uuidMapList.put("1304", "Video Distribution(VDP) - SNK");
        uuidMapList.put("1305", "Video Distribution(VDP)");
        uuidMapList.put("1400", "Health Device(HDP)");
        uuidMapList.put("1401", "Health Device(HDP) - SRC");
        uuidMapList.put("1402", "Health Device(HDP) - SNK");
        uuidMapList.put("1800", "Generic Access");
        uuidMapList.put("1801", "Generic Attribute");
        uuidMapList.put("1802", "Immediate Alert");
        uuidMapList.put("1803", "Link Loss");
        uuidMapList.put("1804", "Tx Power");
        uuidMapList.put("1805", "Current Time Service");
        uuidMapList.put("1806", "Reference Time Update Service");
        uuidMapList.put("1807", "Next DST Change Service");
        uuidMapList.put("1808", "Glucose");
        uuidMapList.put("1809", "Health Thermometer");
        uuidMapList.put("180A", "Device Information");
        uuidMapList.put("180D", "Heart Rate");
        uuidMapList.put("180E", "Phone Alert Status Service");
        uuidMapList.put("180F", "Battery Service");
        uuidMapList.put("1810", "Blood Pressure");
        uuidMapList.put("1811", "Alert Notification Service");
        uuidMapList.put("1812", "GATT - HID");
        uuidMapList.put("1813", "Scan Parameters");
        uuidMapList.put("1814", "Running Speed and Cadence");
        uuidMapList.put("1815", "Automation IO");
        uuidMapList.put("1816", "Cycling Speed and Cadence");
        uuidMapList.put("1818", "Cycling Power");
        uuidMapList.put("1819", "Location and Navigation");
        uuidMapList.put("181A", "Environmental Sensing");
        uuidMapList.put("181B", "Body Composition");
        uuidMapList.put("181C", "User Data");
        uuidMapList.put("181D", "Weight Scale");
        uuidMapList.put("181E", "Bond Management Service");
        uuidMapList.put("181F", "Continuous Glucose Monitoring");
        uuidMapList.put("1820", "Internet Protocol Support Service");
        uuidMapList.put("1821", "Indoor Positioning");
        uuidMapList.put("1822", "Pulse Oximeter Service");
        uuidMapList.put("1823", "HTTP Proxy");
        uuidMapList.put("1824", "Transport Discovery");
        uuidMapList.put("1825", "Object Transfer Service");
        uuidMapList.put("1826", "Fitness Machine");
        uuidMapList.put("1827", "Mesh Provisioning Service");
        uuidMapList.put("1828", "Mesh Proxy Service");
        uuidMapList.put("1829", "Reconnection Configuration");
        uuidMapList.put("183A", "Insulin Delivery");

    }

    /**
     * Downloads the body at url with a default HttpURLConnection request and returns it as bytes,
     * or null when anything fails.
     */
    public static byte[] getbtdetail(final String url) {
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        try {
            URL urlInfo = new URL(url);
            httpConn = (HttpURLConnection) urlInfo.openConnection();
            // getResponseCode sends the request; only a 200 reply opens the input stream, so any
            // other code leaves inputStream null.
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream (bad URL, I/O error or non-200 reply) makes inputStreamToByte catch a
        // NullPointerException and return null, which becomes the failure result here.
        byte[] result = inputStreamToByte(inputStream);
        if (httpConn != null) {
            // Disconnect comes only after the body is fully read, because it releases the
            // connection the stream reads from.
            httpConn.disconnect();
        }
        return result;
    }

    /**
     * Copies the stream one byte at a time until read returns -1 and returns every byte collected;
     * any exception, including a null stream, yields null rather than partial data.
     */
    public static byte[] inputStreamToByte(InputStream in) {

        byte[] result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                int rsz = in.read();
                if (rsz != -1)
                    out.write(rsz);
                else
                    break;

            }
            // Reached only after end of stream, so result is the complete content, e.g. a 3-byte
            // stream gives a 3-element array.
            result = out.toByteArray();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns splitsize bytes of the file starting at byte position, or the whole file when
     * splitsize is -1; a null name, missing file, out-of-range request or read error gives null.
     */
    public static byte[] readFromFile(String fileName, int position, int splitsize) {
        byte[] result = null;

        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        // -1 stands for the whole file: a 100-byte file gives splitsize 100, and with position 0
        // all 100 bytes are read.
        if (splitsize == -1) {
            splitsize = (int) file.length();
        }

        // Checked after the -1 substitution, so an empty file with splitsize -1 becomes 0 and is
        // rejected by the next test.
        if (position < 0) {
            return null;
        }
        if (splitsize <= 0) {
            return null;
        }
        // The region must end inside the file: with length 100, position 90 and splitsize 20, 110
        // is above 100 and null is returned, while position 80 reads bytes 80 to 99.
        if (position + splitsize > (int) file.length()) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "r");
            result = new byte[splitsize];
            raf.seek(position);
            // readFully throws EOFException if fewer bytes arrive than asked, which the catch
            // below turns into null.
            raf.readFully(result, 0, result.length); // Read till end of
            // buffer length and store
            // in buffer byte []
            // result
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Discards a partly filled buffer so callers only ever get a full region or null.
            result = null;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed; returning true tells the framework
        // the navigation was handled.
        onBackPressed();
        return true;
    }

    /**
     * Returns the label for one of the three BluetoothAdapter scan-mode constants and an empty
     * string for any other value.
     */
    public String setScanMode(int scanMode) {
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                return "CONNECTABLE_DISCOVERABLE";
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                return "CONNECTABLE";
            case BluetoothAdapter.SCAN_MODE_NONE:
                return "NONE";
            default:
                return "";
        }


    }
}
