/*
 * Covers the paired-devices screen and the adapter information screen, both opened from home with
 * permissions granted. Bonded devices are set on the shadow adapter in a LinkedHashSet, so the
 * list order is fixed. Rows show name, address, a pair or unpair label and an icon chosen by
 * device class, and the row button toggles the bond. The information screen reads name, address,
 * state, scan mode and discovery from the adapter and lists supported profiles from UUID strings.
 * A shadow that returns no UUIDs checks that the screen still opens with Bluetooth off.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTInfoActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTPairDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class PairInfoTest {
    private MainActivity main;

    @Before
    public void openHome() {
        TestSupport.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Home starts the paired screen through an intent. Building the screen from it lists the
     * adapter's bonded devices as they are at that moment.
     */
    private CALBTPairDeviceActivity openPaired() {
        main.btnPairDevice.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CALBTPairDeviceActivity.class, intent).setup().get();
    }

    private BluetoothDevice bonded(String address, String name, int deviceClass) {
        BluetoothDevice device = TestSupport.device(address, name, deviceClass);
        // Marked bonded, so the row starts with the unpair label.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so every
     * position used must be on screen.
     */
    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pairedListUnpairsAndPairs() {
        BluetoothDevice headset = bonded("00:00:00:00:00:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        // The shadow is told that bond creation succeeds. This is set again before the second
        // click, which pairs.
        shadowOf(headset).setCreatedBond(true);
        shadowOf(TestSupport.adapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(headset,
                bonded("00:00:00:00:00:02", "Pixel", BluetoothClass.Device.PHONE_SMART),
                bonded("00:00:00:00:00:03", "Band", BluetoothClass.Device.WEARABLE_UNCATEGORIZED))));

        RecyclerView list = openPaired().findViewById(R.id.rvAvailableDevice);
        // Three bonded devices give two rows: Buds and Pixel are listed, Band is not.
        assertEquals(2, list.getAdapter().getItemCount());
        View buds = row(list, 0);
        assertEquals("Buds", text(buds, R.id.deviceName));
        assertEquals("00:00:00:00:00:01", text(buds, R.id.deviceMAC));
        assertEquals("Un Pair", text(buds, R.id.txtBondStatus));
        assertEquals("Pixel", text(row(list, 1), R.id.deviceName));

        // Clicking a bonded row removes the bond, and after idle its label flips to Pair.
        buds.findViewById(R.id.btnPair).performClick();
        TestSupport.idle(0);
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
        assertEquals("Pair", text(row(list, 0), R.id.txtBondStatus));
        shadowOf(headset).setCreatedBond(true);
        // Row 0 is looked up again after the change rather than reusing the old view.
        row(list, 0).findViewById(R.id.btnPair).performClick();
        TestSupport.idle(0);
        assertEquals("Un Pair", text(row(list, 0), R.id.txtBondStatus));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void iconFollowsDeviceClass() {
        // Pairs of device class and expected icon. Car audio shares the headphone icon, and a
        // class not matched, such as a toy, falls back to the unknown icon.
        int[][] classToIcon = {
                {BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, R.drawable.ic_headphone_icon},
                {BluetoothClass.Device.COMPUTER_LAPTOP, R.drawable.ic_computer},
                {BluetoothClass.Device.PHONE_CELLULAR, R.drawable.ic_phone},
                {BluetoothClass.Device.WEARABLE_WRIST_WATCH, R.drawable.ic_wearable},
                {BluetoothClass.Device.TOY_ROBOT, R.drawable.ic_unknown_device_icon}};
        LinkedHashSet<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < classToIcon.length; i++) {
            // Addresses end in 10 to 14, so each device is distinct and the set keeps this order.
            devices.add(bonded("00:00:00:00:00:1" + i, "d" + i, classToIcon[i][0]));
        }
        shadowOf(TestSupport.adapter()).setBondedDevices(devices);
        RecyclerView list = openPaired().findViewById(R.id.rvAvailableDevice);
        for (int i = 0; i < classToIcon.length; i++) {
            ImageView icon = row(list, i).findViewById(R.id.bluetoothDeviceType);
            // The device class goes in the assertion message, so a failure names the case.
            assertEquals("class " + classToIcon[i][0], classToIcon[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void noBondedDeviceShowsTextAndBackLeaves() {
        // With no bonded devices, the empty text shows.
        shadowOf(TestSupport.adapter()).setBondedDevices(Collections.emptySet());
        CALBTPairDeviceActivity paired = openPaired();
        assertEquals(View.VISIBLE, paired.findViewById(R.id.txtNoDeviceFound).getVisibility());
        paired.onSupportNavigateUp();
        assertTrue(paired.isFinishing());
    }

    @Test
    public void infoShowsAdapterAndProfiles() {
        BluetoothAdapter adapter = TestSupport.adapter();
        // Enabled, with a set name, address and connectable scan mode. Discovery is left off,
        // which the screen shows as False.
        shadowOf(adapter).setEnabled(true);
        adapter.setName("My Phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        main.btnMyBluetoothInformation.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CALBTInfoActivity info = Robolectric.buildActivity(CALBTInfoActivity.class, intent).setup().get();
        assertEquals("My Phone", text(info.getWindow().getDecorView(), R.id.txtName));
        assertEquals("AA:BB:CC:DD:EE:FF", text(info.getWindow().getDecorView(), R.id.txtAddress));
        assertEquals("On", text(info.getWindow().getDecorView(), R.id.txtState));
        assertEquals("CONNECTABLE", text(info.getWindow().getDecorView(), R.id.txtScanMode));
        assertEquals("False", text(info.getWindow().getDecorView(), R.id.txtDiscovering));

        // Each recognised UUID appends a newline and a profile name. The expected text shows two
        // of the three calls adding a line.
        info.setProfile("0000110b-0000-1000-8000-00805f9b34fb");
        info.setProfile("0000111E-0000-1000-8000-00805F9B34FB");
        info.setProfile("0000fe2c-0000-1000-8000-00805f9b34fb");
        assertEquals("\nA2DP - SNK\nHFP", text(info.getWindow().getDecorView(), R.id.txtProfileSupported));
        // An unknown scan mode maps to an empty string.
        assertEquals("", info.setScanMode(-5));

        info.onSupportNavigateUp();
        assertTrue(info.isFinishing());
    }

    /** The adapter as Android 12L and earlier answer while Bluetooth is off: no UUID array. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapterOff extends ShadowBluetoothAdapter {
        /**
         * Robolectric calls this in place of the adapter's own method, so the info screen gets
         * null instead of an array.
         */
        @Implementation
        protected ParcelUuid[] getUuids() {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowAdapterOff.class)
    public void infoOpensWithBluetoothOff() {
        // With a disabled adapter and null UUIDs, the screen must still open, show Off and leave
        // the UUID list empty.
        shadowOf(TestSupport.adapter()).setEnabled(false);
        main.btnMyBluetoothInformation.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CALBTInfoActivity info = Robolectric.buildActivity(CALBTInfoActivity.class, intent).setup().get();
        assertEquals("Off", text(info.getWindow().getDecorView(), R.id.txtState));
        assertEquals("", text(info.getWindow().getDecorView(), R.id.txtUUIDList));
    }
}
