/*
 * Follows devices from a scan into the recent-history store and its screen. The first test opens
 * history empty, then scans two devices with a known last GPS fix. It checks the rows, sharing and
 * deletion, and that the deletion survives rebuilding RecentUtils from storage. The second test
 * drives RecentUtils directly to show that re-adding an address updates the entry in place,
 * keeping its first-seen time, and that deletion matches on address alone.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTHistoryActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTScanActivity;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.UtilsFile.RecentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private CALBTHistoryActivity openHistory(MainActivity main) {
        // Home starts history through an intent. Building the screen from that intent gives a
        // fresh screen that reads the current store each time it opens.
        main.btnFindDeviceHistory.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CALBTHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void scanFillsHistoryToShareAndDelete() {
        TestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CALBTHistoryActivity history = openHistory(main);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvNoHistory).getVisibility());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(-3.25);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The scan screen is expected to take this last-known fix, so the share row later must
        // carry 12.5 and -3.25.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CALBTScanActivity scan = Robolectric.buildActivity(CALBTScanActivity.class).setup().get();
        // ScanTest.found reports a discovery with the given RSSI, and each discovery lands in
        // history.
        ScanTest.found(scan, TestSupport.device("00:00:00:00:00:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES), -59);
        ScanTest.found(scan, TestSupport.device("00:00:00:00:00:02", "Phone", BluetoothClass.Device.PHONE_SMART), -79);

        // Opened again so the screen reads the two scanned devices.
        history = openHistory(main);
        assertEquals(View.GONE, history.findViewById(R.id.tvNoHistory).getVisibility());
        RecyclerView list = history.findViewById(R.id.rc_devices);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second device found, so rows keep the order in which devices were
        // added.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Phone", ((TextView) row.findViewById(R.id.tv_device)).getText().toString());
        // An RSSI of -79 is expected to show as 10.0, with the label spelled as the app spells it.
        assertEquals("10.0 Metter", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        // The device was found moments ago, so the first-seen field reads 0 s.
        assertEquals("0 s", ((TextView) row.findViewById(R.id.tv_first_time)).getText().toString());

        row.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=12.5,-3.25", share.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 0 removes Buds and leaves Phone.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        // A new process starts with no instance in memory; the history is read from storage.
        ReflectionHelpers.setStaticField(RecentUtils.class, "instance", null);
        // A count of 1 after the reload shows the delete was written to storage, not only to the
        // adapter.
        RecyclerView reopened = openHistory(main).findViewById(R.id.rc_devices);
        assertEquals(1, reopened.getAdapter().getItemCount());
        assertEquals("Phone", ((TextView) reopened.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_device)).getText().toString());
    }

    @Test
    public void updateKeepsFirstSeenAndDeleteGoesByAddress() throws InterruptedException {
        RecentUtils recent = RecentUtils.getInstance(RuntimeEnvironment.getApplication());
        BluetoothDevices device = new BluetoothDevices("Buds", "00:00:00:00:00:01", R.drawable.ic_headphone_icon);
        device.setRssi(-59);
        recent.addDevice(device);
        // firstSeen is captured before the second add. The 5 ms sleep makes the update's timestamp
        // differ from it.
        long firstSeen = recent.getHistoryList().get(0).getFirstTime();
        Thread.sleep(5);
        device.setRssi(-79);
        // The same address again updates the stored entry instead of adding a second one, and the
        // RSSI goes from -59 to -79.
        recent.addDevice(device);
        recent.addDevice(new BluetoothDevices("Phone", "00:00:00:00:00:02", R.drawable.ic_phone));

        List<BluetoothDevices> stored = recent.getHistoryList();
        assertEquals(2, stored.size());
        assertEquals(firstSeen, stored.get(0).getFirstTime());
        assertNotEquals(firstSeen, stored.get(0).getLastTime());
        // The distance follows the latest RSSI, -79, giving the same 10.0 the history row shows.
        assertEquals(10.0, stored.get(0).getDistances(), 1e-9);

        // A different name and icon with the same address still removes the entry.
        recent.deleteDevice(new BluetoothDevices("renamed", "00:00:00:00:00:01", 0));
        stored = recent.getHistoryList();
        assertEquals(1, stored.size());
        assertEquals("00:00:00:00:00:02", stored.get(0).getAddress());
    }
}
