/*
 * A tap on the pay row connects the billing client and, once setup succeeds, launches the store's
 * purchase flow. The result comes back through onPurchasesUpdated, which sets PrefManager's flag
 * and closes the screen on success. Every other outcome shows a toast and leaves the screen open.
 * The client connection ends in onDestroy.
 */
package find.headphone.headset.bluetooth.device.CreationAppsLLC;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import find.headphone.headset.bluetooth.device.R;

import java.util.List;

/**
 * Sells premium through Google Play Billing. Premium is stored only when a purchase of the
 * premium product comes back purchased.
 */
public class Purchase_Activity extends AppCompatActivity implements PurchasesUpdatedListener {
    public Toolbar mToolbar;
    BillingClient billingClient;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(this);
        // enablePendingPurchases lets the store report purchases still awaiting payment; those
        // have state PENDING and so do not unlock premium below.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        findViewById(R.id.lin_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
    }

    private void startPurchase() {
        // A connection is started on each tap. The flow is launched only from the setup callback,
        // because the client cannot bill before setup finishes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setProductId(CreationAppsLLC_Const.PREMIUM_PRODUCT_ID).build();
                    billingClient.launchBillingFlow(Purchase_Activity.this, params);
                } else {
                    // Any response other than OK ends here with a toast and no flow.
                    Toast.makeText(getApplicationContext(), "Store not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled flow or an error reaches the final toast, and so does an OK result whose
        // list holds no purchased premium item.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(CreationAppsLLC_Const.PREMIUM_PRODUCT_ID)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    prefManager.setvalue(true);
                    Toast.makeText(getApplicationContext(), "Premium unlocked", Toast.LENGTH_SHORT).show();
                    // finish and return stop at the first match, so the failure toast below is
                    // never shown after a success.
                    finish();
                    return;
                }
            }
        }
        Toast.makeText(getApplicationContext(), "Purchase not completed", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClient.endConnection();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
