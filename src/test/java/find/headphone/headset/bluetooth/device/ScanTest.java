package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTScanActivity;
import find.headphone.headset.bluetooth.device.Fragments.CALBluetoothDetectorFragments;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.ModelClass.Detector;
import find.headphone.headset.bluetooth.device.UtilsFile.GneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScanTest {
    private final BluetoothDevice near = TestSupport.device("00:00:00:00:00:01", "Near", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
    private final BluetoothDevice middle = TestSupport.device("00:00:00:00:00:02", "Middle", BluetoothClass.Device.PHONE_SMART);
    private final BluetoothDevice far = TestSupport.device("00:00:00:00:00:03", "Far", BluetoothClass.Device.COMPUTER_LAPTOP);
    private ActivityController<CALBTScanActivity> controller;
    private CALBTScanActivity scan;

    /** Home's Scan button opens the scanner, which starts discovery. */
    @Before
    public void openScanner() {
        TestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.btnScanDevice.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(CALBTScanActivity.class, intent).setup();
        scan = controller.get();
        assertTrue(TestSupport.adapter().isDiscovering());
    }

    static void found(CALBTScanActivity scan, BluetoothDevice device, int rssi) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        scan.sendBroadcast(intent);
        TestSupport.idle(0);
    }

    static void passEnds(CALBTScanActivity scan) {
        TestSupport.adapter().cancelDiscovery();
        scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.idle(0);
    }

    private void findAll() {
        found(scan, near, -50);
        found(scan, middle, -80);
        found(scan, far, -90);
    }

    private String rowText(int position, int id) {
        RecyclerView list = scan.findViewById(R.id.rc_devices);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private String detailText(int container, int id) {
        // The detail is laid over the list or the detector, as the last child of its container.
        ViewGroup content = scan.findViewById(container);
        return ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(id)).getText().toString();
    }

    @Test
    public void listsDevicesAndMarksOnesNotFoundAgain() {
        findAll();
        assertEquals("3 Devices", ((TextView) scan.findViewById(R.id.tv_num_device)).getText().toString());
        assertEquals("0.4 m", rowText(0, R.id.tv_distance));
        assertEquals("11.2 m", rowText(1, R.id.tv_distance));
        assertEquals("35.5 m", rowText(2, R.id.tv_distance));
        assertEquals("Now", rowText(2, R.id.tv_time));

        passEnds(scan);
        TestSupport.idle(4999);
        assertFalse(TestSupport.adapter().isDiscovering());
        TestSupport.idle(1);
        assertTrue(TestSupport.adapter().isDiscovering());

        found(scan, near, -52);
        found(scan, middle, -80);
        TestSupport.idle(3000);
        passEnds(scan);
        assertEquals("3 Devices", ((TextView) scan.findViewById(R.id.tv_num_device)).getText().toString());
        assertEquals("> 35m", rowText(2, R.id.tv_distance));
        assertEquals("0 s ago", rowText(2, R.id.tv_time));
        assertEquals("Now", rowText(0, R.id.tv_time));

        // Found again: the same row, online with its new signal.
        found(scan, far, -60);
        assertEquals(3, ((RecyclerView) scan.findViewById(R.id.rc_devices)).getAdapter().getItemCount());
        assertEquals("Now", rowText(2, R.id.tv_time));
        assertEquals("1.1 m", rowText(2, R.id.tv_distance));
    }

    @Test
    public void detectorPlacesTilesByDistanceAndOpensDetail() {
        findAll();
        scan.findViewById(R.id.iv_detector).performClick();
        TestSupport.idle(1000);
        assertEquals(View.GONE, ((View) scan.findViewById(R.id.rc_devices).getParent()).getVisibility());
        int height = scan.getResources().getDisplayMetrics().heightPixels - 150;
        Detector nearTile = CALBluetoothDetectorFragments.detectorList.get(0);
        Detector middleTile = CALBluetoothDetectorFragments.detectorList.get(1);
        Detector farTile = CALBluetoothDetectorFragments.detectorList.get(2);
        assertTrue(nearTile.getToY() >= height * 2 / 3);
        assertTrue(middleTile.getToY() >= height / 3 && middleTile.getToY() < height * 2 / 3);
        assertTrue(farTile.getToY() < height / 3);
        assertEquals("Middle", ((TextView) middleTile.getView().findViewById(R.id.tv_device)).getText().toString());

        // Every tile lies wholly inside the window.
        View window = scan.getWindow().getDecorView();
        int[] at = new int[2];
        for (Detector tile : CALBluetoothDetectorFragments.detectorList) {
            tile.getView().getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + 150 <= window.getWidth() && at[1] >= 0 && at[1] + 150 <= window.getHeight());
        }

        // A tap on a tile's centre, through the window, selects the first tile that covers it.
        int x = farTile.getToX() + 75, y = farTile.getToY() + 75;
        Detector tapped = farTile;
        for (Detector tile : CALBluetoothDetectorFragments.detectorList) {
            if (x >= tile.getToX() && x <= tile.getToX() + 150 && y >= tile.getToY() && y <= tile.getToY() + 150) {
                tapped = tile;
                break;
            }
        }
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(tapped.getDevice().getName(), detailText(R.id.ln_detector, R.id.tv_device));
        assertEquals(String.format("%.1f m", tapped.getDevice().getDistances()), detailText(R.id.ln_detector, R.id.tv_distance));

        scan.onBackPressed();
        assertNull(scan.findViewById(R.id.fr_content));
        assertEquals(View.VISIBLE, ((View) scan.findViewById(R.id.rc_devices).getParent()).getVisibility());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void rotatedWithDetectorOpenScansAgainInTheList() {
        findAll();
        scan.findViewById(R.id.iv_detector).performClick();
        TestSupport.idle(1000);
        scan = controller.recreate().get();
        TestSupport.idle(1000);
        assertNull(scan.findViewById(R.id.fr_content));
        assertTrue(TestSupport.adapter().isDiscovering());
        found(scan, middle, -80);
        assertEquals("1 Devices", ((TextView) scan.findViewById(R.id.tv_num_device)).getText().toString());
        assertEquals("Middle", rowText(0, R.id.tv_device));
    }

    @Test
    public void rowOpensDetailKeptCurrent() {
        findAll();
        RecyclerView list = scan.findViewById(R.id.rc_devices);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Near", detailText(R.id.layoutContent, R.id.tv_device));
        assertEquals("Very good signal", detailText(R.id.layoutContent, R.id.tv_info));

        found(scan, near, -79);
        assertEquals("10.0 m", detailText(R.id.layoutContent, R.id.tv_distance));
        assertEquals("Weak signal", detailText(R.id.layoutContent, R.id.tv_info));
        scan.onBackPressed();
        assertNotNull(scan.findViewById(R.id.rc_devices));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void distanceLevelAndTimeRules() {
        BluetoothDevices device = new BluetoothDevices("d", "00:00:00:00:00:09", R.drawable.ic_phone);
        int[][] rssiToLevel = {{-60, 4}, {-61, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-90, 1}, {-91, 0}};
        for (int[] pair : rssiToLevel) {
            device.setRssi(pair[0]);
            assertEquals("rssi " + pair[0], pair[1], device.getLevel());
        }
        device.setRssi(-59);
        assertEquals(1.0, device.getDistances(), 1e-9);
        device.setRssi(-79);
        assertEquals(10.0, device.getDistances(), 1e-9);
        device.setRssi(0);
        assertEquals(10.0, device.getDistances(), 1e-9);
        assertEquals(0, device.getLevel());

        assertEquals("59 s", GneralUtils.getTimeDelay(59_999));
        assertEquals("3 min", GneralUtils.getTimeDelay(180_000));
        assertEquals("2 h", GneralUtils.getTimeDelay(7_200_000));
    }
}
