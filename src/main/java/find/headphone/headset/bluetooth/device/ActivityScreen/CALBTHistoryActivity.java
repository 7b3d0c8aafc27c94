/*
 * Shows the device history by placing a CALBluetoothHistoryFragment under a toolbar whose up arrow
 * acts as back.
 */
package find.headphone.headset.bluetooth.device.ActivityScreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import find.headphone.headset.bluetooth.device.Fragments.CALBluetoothHistoryFragment;
import find.headphone.headset.bluetooth.device.R;

/**
 * Hosts the history of devices seen.
 */
public class CALBTHistoryActivity extends AppCompatActivity {
    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_bt_history);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only a fresh start adds the fragment. On recreation the fragment manager restores the
        // one already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, new CALBluetoothHistoryFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it behaves like the system back key.
        onBackPressed();
        return true;
    }
}
