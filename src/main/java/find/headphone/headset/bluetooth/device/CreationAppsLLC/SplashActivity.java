/*
 * Shows the splash layout for two seconds and sets the static Ad_Show flag on the way in. It then
 * starts MainActivity and finishes itself so that back does not return here.
 */
package find.headphone.headset.bluetooth.device.CreationAppsLLC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import find.headphone.headset.bluetooth.device.MainActivity;
import find.headphone.headset.bluetooth.device.R;

/**
 * The launcher: shows the splash, then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Set here at each start; MainActivity.onResume opens the purchase screen once while it is set.
     */
    public static boolean Ad_Show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);
        // Set before the delay, so the flag is already true when MainActivity first resumes.
        Ad_Show = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }
}
