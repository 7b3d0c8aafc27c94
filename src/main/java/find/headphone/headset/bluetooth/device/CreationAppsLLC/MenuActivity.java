/*
 * Turns four rows of the menu layout into outgoing intents. Share sends the store page text
 * through a chooser, rate opens the store app or falls back to the web page, privacy opens the
 * policy page, and contact starts an email. Every action leaves the app, and this screen keeps no
 * state.
 */
package find.headphone.headset.bluetooth.device.CreationAppsLLC;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import find.headphone.headset.bluetooth.device.R;

/**
 * Share the app, rate it, read the privacy policy or write to us.
 */
public class MenuActivity extends AppCompatActivity {
    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.linShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the web store prefix plus this app's package name, so it
                // names this app's own listing.
                intent.putExtra(Intent.EXTRA_TEXT, CreationAppsLLC_Const.STORE_LINK + getPackageName());
                // createChooser asks every time instead of using a default sharing app.
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
        findViewById(R.id.linRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme is tried first. When no installed app handles it,
                    // ActivityNotFoundException sends the same package to the web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CreationAppsLLC_Const.MARKET_LINK + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CreationAppsLLC_Const.STORE_LINK + getPackageName())));
                }
            }
        });
        findViewById(R.id.linPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CreationAppsLLC_Const.PRIVACY_POLICY_LINK)));
            }
        });
        findViewById(R.id.linContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps, with the
                // address filled in and the app name as the subject.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CreationAppsLLC_Const.CONTACT_EMAIL));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
