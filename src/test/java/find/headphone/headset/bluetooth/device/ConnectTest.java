/*
 * Drives home's two connection cards against a Robolectric Bluetooth stack. A bonded headset
 * counts as connected while home is built, then is marked disconnected so a card click has
 * something to connect. Each test clicks a card, lets the looper run, and checks the headset proxy
 * state and the stored "hsp" flag. It then sends profile state broadcasts and checks audio routing
 * and the switches. Proxies must be offered again before any later click that needs one.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import find.headphone.headset.bluetooth.device.UtilsFile.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private BluetoothDevice headset;
    private BluetoothHeadset headsetProxy;
    private MainActivity main;
    private AudioManager audio;

    /** A bonded headset that was connected when home opened and has since been disconnected. */
    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        headset = TestSupport.device("00:11:22:33:44:55", "My Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        // Connected only while the activity is built, so home picks this headset up. It is cleared
        // again after setup, so a click has to connect it.
        shadowOf(headset).setConnected(true);
        shadowOf(TestSupport.adapter()).setBondedDevices(Collections.singleton(headset));
        headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        offerProxies();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(headset).setConnected(false);
        audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The service hands out its proxies again after the app closed them. */
    private void offerProxies() {
        shadowOf(TestSupport.adapter()).setProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
        shadowOf(TestSupport.adapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
    }

    private void broadcastState(String action, int state) {
        Intent intent = new Intent(action);
        intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
        // The intent carries both the new state and the headset, as a profile broadcast does.
        // idle(0) then lets the activity's receiver run before the caller asserts.
        main.sendBroadcast(intent);
        TestSupport.idle(0);
    }

    @Test
    public void hspConnectsRoutesScoAndDisconnects() {
        // The HSP card click stores hsp=true and asks the headset proxy to connect. idle lets the
        // work queued by the click finish before the checks.
        main.cvHSP.performClick();
        TestSupport.idle(0);
        assertTrue(SharedPrefsUtils.getBooleanPreference(main, "hsp", false));
        assertEquals(BluetoothProfile.STATE_CONNECTED, headsetProxy.getConnectionState(headset));

        // A connected-headset broadcast puts audio in communication mode with SCO on and A2DP off,
        // and only the HSP switch turns on.
        broadcastState(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.STATE_CONNECTED);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isBluetoothA2dpOn());
        assertTrue(main.swHSP.isChecked());
        assertFalse(main.swA2DP.isChecked());

        // Marking the device connected and offering proxies again makes the next HSP click a
        // disconnect rather than a second connect.
        shadowOf(headset).setConnected(true);
        offerProxies();
        main.cvHSP.performClick();
        TestSupport.idle(0);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headsetProxy.getConnectionState(headset));
        assertFalse(main.swHSP.isChecked());
    }

    @Test
    public void a2dpRoutesMusicThenDisconnectResetsCards() {
        // hsp starts true, so the later false reading shows that the A2DP click cleared it.
        SharedPrefsUtils.setBooleanPreference(main, "hsp", true);
        main.swA2DP.setChecked(false);
        main.cvA2DP.performClick();
        // Checked before idling: the A2DP proxy is requested during the click itself.
        assertTrue(shadowOf(TestSupport.adapter()).hasActiveProfileProxy(BluetoothProfile.A2DP));
        TestSupport.idle(0);
        assertFalse(SharedPrefsUtils.getBooleanPreference(main, "hsp", true));
        // Music goes over A2DP: the headset profile is let go, not connected.
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headsetProxy.getConnectionState(headset));

        // An A2DP connect broadcast leaves audio in normal mode with A2DP on, and only the A2DP
        // switch turns on.
        broadcastState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.STATE_CONNECTED);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isBluetoothA2dpOn());
        assertTrue(main.swA2DP.isChecked());
        assertFalse(main.swHSP.isChecked());

        // An A2DP disconnect resets the status text and turns both switches off.
        broadcastState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("Disconnected", main.txtStatus.getText().toString());
        assertFalse(main.swA2DP.isChecked());
        assertFalse(main.swHSP.isChecked());
    }

    @Test
    public void connectedDeviceOrNoDeviceOnlyGetsAMessage() {
        // A device that is already connected when the card is clicked only gets the toast, and the
        // headset proxy stays disconnected.
        shadowOf(headset).setConnected(true);
        main.cvHSP.performClick();
        assertEquals("Please disconnect A2DP first and try again", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headsetProxy.getConnectionState(headset));

        // With no bonded device, a freshly built home has nothing to connect, so the A2DP card
        // only shows the prompt toast.
        shadowOf(TestSupport.adapter()).setBondedDevices(Collections.emptySet());
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        empty.cvA2DP.performClick();
        assertEquals("Please connect to any device", ShadowToast.getTextOfLatestToast());
    }
}
