/*
 * Shows the how-to-use text under a toolbar whose up arrow acts as back; nothing here reads state
 * or starts other screens.
 */
package find.headphone.headset.bluetooth.device.ActivityScreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import find.headphone.headset.bluetooth.device.R;

/**
 * The steps of use, as text.
 */
public class CALHowToUseActivity extends AppCompatActivity {
    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_howtouse);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, so it closes the screen just as the back key does.
        onBackPressed();
        return true;
    }
}
