/*
 * Checks what the home screen shows and how it gates itself on permissions. With permissions
 * granted, it binds its views at once and shows either no device or a connected headset in the
 * mode stored under "hsp". Without them, it asks under a request code and leaves views such as
 * cvHSP unbound until a matching, sufficient answer arrives. The back key opens an exit dialog
 * whose two buttons decide whether the activity finishes.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.RelativeLayout;

import find.headphone.headset.bluetooth.device.UtilsFile.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void showsNoDeviceConnected() {
        TestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No device connected", main.txtStatus.getText().toString());
        // Both cards stay white when nothing is connected.
        assertEquals(Color.WHITE, main.cvHSP.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, main.cvA2DP.getCardBackgroundColor().getDefaultColor());
        assertFalse(main.swHSP.isChecked());
        assertFalse(main.swA2DP.isChecked());
    }

    @Test
    public void showsConnectedHeadsetInStoredMode() {
        TestSupport.grantPermissions();
        // Stored before home is built, because the mode is read while the connected headset is
        // shown.
        SharedPrefsUtils.setBooleanPreference(RuntimeEnvironment.getApplication(), "hsp", true);
        BluetoothDevice headset = TestSupport.device("00:11:22:33:44:55", "My Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        shadowOf(headset).setConnected(true);
        shadowOf(TestSupport.adapter()).setBondedDevices(Collections.singleton(headset));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("My Headset", main.txtName.getText().toString());
        assertEquals("Bluetooth device connected", main.txtStatus.getText().toString());
        // The HSP card takes the highlight color, and the A2DP switch stays off.
        assertEquals(Color.parseColor("#3C83FD"), main.cvHSP.getCardBackgroundColor().getDefaultColor());
        assertTrue(main.swHSP.isChecked());
        assertFalse(main.swA2DP.isChecked());
    }

    @Test
    public void permissionResultGoesOnOnlyWithCoarseLocationAndConnect() {
        // No grantPermissions here, so home has to ask.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        // Views stay unbound until the permissions arrive.
        assertNull(main.cvHSP);

        // The platform clears its pending request before it delivers the answer.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Fine location, scan and privileged may be denied; connect may not.
        main.onRequestPermissionsResult(12, main.permissions, new int[]{granted, denied, denied, denied, denied});
        assertNull(main.cvHSP);
        // Denied for good ("don't ask again"): the system would answer at once, so no new ask.
        assertSame(asked, shadow.getLastRequestedPermission());
        // Once the rationale flag is set for connect, the same denial makes home ask again, so the
        // latest request is a new object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);
        main.onRequestPermissionsResult(12, main.permissions, new int[]{granted, denied, denied, denied, denied});
        assertNotSame(asked, shadow.getLastRequestedPermission());
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        // The right grants under a different request code are ignored.
        main.onRequestPermissionsResult(99, main.permissions, new int[]{granted, denied, denied, granted, denied});
        assertNull(main.cvHSP);

        // The grants are made real on the app as well as in the result array before the accepted
        // answer is sent.
        TestSupport.grantPermissions();
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        // Code 12 with the fourth entry granted is enough: home binds its views and shows the
        // empty state.
        main.onRequestPermissionsResult(12, main.permissions, new int[]{granted, denied, denied, granted, denied});
        assertNotNull(main.cvHSP);
        assertEquals("No device connected", main.txtStatus.getText().toString());
    }

    @Test
    public void exitDialogYesFinishesNoStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's ad container is expected to hold exactly one view.
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.adView)).getChildCount());
        // No dismisses the dialog and leaves home running. A second back press opens a fresh
        // dialog, whose Yes finishes the activity.
        dialog.findViewById(R.id.lin_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_yes).performClick();
        assertTrue(main.isFinishing());
    }
}
