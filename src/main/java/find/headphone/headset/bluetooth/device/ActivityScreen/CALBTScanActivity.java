/*
 * Runs discovery while the screen is open and shows the results in layers: the scanner list, a
 * detector view added over it on request, and a detail card for one tapped device.
 * BluetoothManager reports each found device and each pass end to this activity, which forwards
 * them to the fragments and refreshes the card. continueScan, called back from a fragment, starts
 * the next pass. Back unwinds the card and the detector, and onDestroy stops discovery.
 */
package find.headphone.headset.bluetooth.device.ActivityScreen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import find.headphone.headset.bluetooth.device.Adapter.ScanBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.Fragments.CALBluetoothDetectorFragments;
import find.headphone.headset.bluetooth.device.Fragments.CALScannerFragmens;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.R;
import find.headphone.headset.bluetooth.device.UtilsFile.BluetoothManager;

/**
 * Scans nearby devices: the list first, the detector view on request, and one device's detail on
 * a tap. Discovery runs while the screen is open, a new pass 5 s after each one ends.
 */
public class CALBTScanActivity extends AppCompatActivity implements ScanBtDevicesAdapter.ICallback,
        CALScannerFragmens.ICallback, BluetoothManager.Listener {
    /**
     * Indexed by a device's level, 0 to 4, the range BluetoothDevices.levelOf returns; an offline
     * device always takes entry 0.
     */
    private static final int[] LEVEL_TEXT = {R.string.txt_lv0, R.string.txt_lv1, R.string.txt_lv2, R.string.txt_lv3, R.string.txt_lv4};

    public Toolbar mToolbar;
    BluetoothManager manager;
    CALScannerFragmens scannerFragment;
    CALBluetoothDetectorFragments detectorFragment;
    View detailView;
    BluetoothDevices detailDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take this screen's scan manager, which no saved state can carry, so the
        // system restores none of them: after a rotation or a restart they are made anew below.
        super.onCreate(null);
        setContentView(R.layout.activity_scan);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // One manager serves the screen and both fragments, and it reports to this activity as its
        // Listener.
        manager = new BluetoothManager(this, this);
        scannerFragment = new CALScannerFragmens(this);
        scannerFragment.setManager(manager, this);
        scannerFragment.setCallback(this);
        detectorFragment = new CALBluetoothDetectorFragments(manager);
        detectorFragment.setCallback(this);
        // commitNow attaches the list synchronously, so it is in place before the first pass
        // starts.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_scan, scannerFragment).commitNow();
        manager.startScan();
    }

    @Override
    public void onDeviceFound(BluetoothDevices device) {
        // The card is rebound on every report, since its device may be the object merge has just
        // updated in place.
        scannerFragment.updateList(device);
        bindDetail();
    }

    @Override
    public void onScanFinished() {
        scannerFragment.scanDone();
        detectorFragment.scanDone();
        bindDetail();
    }

    @Override
    public void continueScan() {
        // After teardown startScan would register the receiver again, so no pass starts once the
        // screen is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            manager.startScan();
        }
    }

    @Override
    public void onDetector() {
        scannerFragment.hideView();
        // commitNow makes isAdded true at once, and onClickItem and onBackPressed both test it.
        getSupportFragmentManager().beginTransaction().add(R.id.ln_detector, detectorFragment).commitNow();
    }

    /** Shows the tapped device alone, kept current while the scan goes on. */
    @Override
    public void onClickItem(BluetoothDevices bluetoothDevice) {
        // The card is inflated once; later taps only swap detailDevice.
        if (detailView == null) {
            // Over the detector when it is open, else over the list below the toolbar.
            ViewGroup content = findViewById(detectorFragment.isAdded() ? R.id.ln_detector : R.id.layoutContent);
            detailView = getLayoutInflater().inflate(R.layout.ca_frgment_btdetail, content, false);
            content.addView(detailView);
        }
        detailDevice = bluetoothDevice;
        bindDetail();
    }

    /**
     * Rereads detailDevice on each call and does nothing until a device is tapped. An online
     * device at -79 dBm shows "10.0 m" and the level 2 text.
     */
    private void bindDetail() {
        if (detailView == null) {
            return;
        }
        ((ImageView) detailView.findViewById(R.id.iv_devices)).setImageResource(detailDevice.getImage());
        ((TextView) detailView.findViewById(R.id.tv_device)).setText(detailDevice.getName() + "");
        ((TextView) detailView.findViewById(R.id.tv_distance)).setText(detailDevice.isOnline()
                ? String.format("%.1f m", detailDevice.getDistances()) : "> 35m");
        ((TextView) detailView.findViewById(R.id.tv_info)).setText(LEVEL_TEXT[detailDevice.isOnline() ? detailDevice.getLevel() : 0]);
    }

    /** Back from the detail or the detector returns to the list. */
    @Override
    public void onBackPressed() {
        // With neither layer open, back leaves the screen.
        if (detailView == null && !detectorFragment.isAdded()) {
            super.onBackPressed();
            return;
        }
        // Otherwise one press closes the card and the detector, whichever are open, and shows the
        // list again.
        if (detailView != null) {
            ((ViewGroup) detailView.getParent()).removeView(detailView);
            detailView = null;
            detailDevice = null;
        }
        if (detectorFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(detectorFragment).commitNow();
            scannerFragment.showView();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.stopScan();
    }
}
