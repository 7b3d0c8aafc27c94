/*
 * Checks home's how-to and menu buttons and what each menu row launches. Home is built fresh
 * before each test without granting permissions. open takes the activity that was just started,
 * checks that it targets the expected class, and builds it from that intent.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALHowToUseActivity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.CreationAppsLLC_Const;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MainActivity main;

    @Before
    public void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each started intent is consumed by getNextStartedActivity, so calls must follow the order in
     * which screens were started.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void howToUseShowsSteps() {
        main.btnHowToUse.performClick();
        CALHowToUseActivity howTo = open(CALHowToUseActivity.class);
        // The steps text is the how_to_use string resource, unchanged.
        assertEquals(howTo.getString(R.string.how_to_use), ((TextView) howTo.findViewById(R.id.tv_info)).getText().toString());
        howTo.onSupportNavigateUp();
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void menuRowsFireTheirIntents() {
        main.imgMenu.performClick();
        MenuActivity menu = open(MenuActivity.class);
        String pkg = menu.getPackageName();

        // Share wraps a send intent in a chooser. The text is the store link constant followed by
        // the package name.
        menu.findViewById(R.id.linShare).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CreationAppsLLC_Const.STORE_LINK + pkg, share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate sends a view intent for the store's details page for this package.
        menu.findViewById(R.id.linRate).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        menu.findViewById(R.id.linPrivacy).performClick();
        assertEquals(CreationAppsLLC_Const.PRIVACY_POLICY_LINK, shadowOf(menu).getNextStartedActivity().getDataString());

        // Contact uses SENDTO with a mailto URI built from the contact address constant.
        menu.findViewById(R.id.linContact).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + CreationAppsLLC_Const.CONTACT_EMAIL, mail.getDataString());

        // Navigating up finishes the menu.
        menu.onSupportNavigateUp();
        assertTrue(menu.isFinishing());
    }
}
