package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTPairDeviceActivity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.CreationAppsLLC_Const;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.PrefManager;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.Purchase_Activity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @After
    public void reset() {
        BillingClient.answerPaidForTest(false);
        CreationAppsLLC_Const.isActive_adMob = true;
        SplashActivity.Ad_Show = false;
    }

    private static boolean premium() {
        return new PrefManager(RuntimeEnvironment.getApplication()).getvalue();
    }

    private Purchase_Activity openPurchaseAndPay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.imgPremium.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Purchase_Activity purchase = Robolectric.buildActivity(Purchase_Activity.class, intent).setup().get();
        purchase.findViewById(R.id.lin_pay).performClick();
        TestSupport.idle(0);
        return purchase;
    }

    @Test
    public void homeAfterSplashOpensPurchaseOnce() {
        TestSupport.grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(500);
        assertEquals(Purchase_Activity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SplashActivity.Ad_Show);
        home.pause().resume();
        TestSupport.idle(500);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void payingStaysUnpaid() {
        Purchase_Activity purchase = openPurchaseAndPay();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(premium());
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void paidAnswerStoresPremium() {
        BillingClient.answerPaidForTest(true);
        Purchase_Activity purchase = openPurchaseAndPay();
        assertTrue(premium());
        assertTrue(purchase.isFinishing());
    }

    private int adsOnHomeDialogAndPaired() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        RelativeLayout dialogAd = ShadowDialog.getLatestDialog().findViewById(R.id.adView);
        CALBTPairDeviceActivity paired = Robolectric.buildActivity(CALBTPairDeviceActivity.class).setup().get();
        int ads = 0;
        for (RelativeLayout box : new RelativeLayout[]{main.findViewById(R.id.adView), dialogAd, paired.findViewById(R.id.adView)}) {
            if (box.getChildCount() > 0 && box.getChildAt(0) instanceof AdView) {
                ads++;
            }
        }
        return ads;
    }

    @Test
    public void adsShowOnlyWhileNotPremiumAndAdMobOn() {
        assertEquals(3, adsOnHomeDialogAndPaired());
        CreationAppsLLC_Const.isActive_adMob = false;
        assertEquals(0, adsOnHomeDialogAndPaired());
        CreationAppsLLC_Const.isActive_adMob = true;
        new PrefManager(RuntimeEnvironment.getApplication()).setvalue(true);
        assertEquals(0, adsOnHomeDialogAndPaired());
    }

    @Test
    public void leavingPairedScreenWithUnfilledInterstitialFinishes() {
        CALBTPairDeviceActivity paired = Robolectric.buildActivity(CALBTPairDeviceActivity.class).setup().get();
        TestSupport.idle(0);
        paired.onBackPressed();
        assertTrue(paired.isFinishing());
    }
}
