/*
 * Lists the Bluetooth devices already bonded to this phone and shows ads around that list.
 * onCreate logs an analytics event, sets up the toolbar and, when prefManager.getvalue() is false
 * and the isActive_adMob constant is true, starts an interstitial load and puts a banner in
 * adLayout. startSearching then fills bluetoothModelList with one BluetoothModel per bonded
 * device, with an icon picked from its device class. The list is handed to PairBtDeviceAdapter for
 * the RecyclerView. Leaving the screen goes through onBackPressed, which shows a loaded
 * interstitial and lets its dismissal callback finish the activity, or finishes at once when no ad
 * is held.
 */
package find.headphone.headset.bluetooth.device.ActivityScreen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import find.headphone.headset.bluetooth.device.Adapter.PairBtDeviceAdapter;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.CreationAppsLLC_Const;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.PrefManager;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothModel;
import find.headphone.headset.bluetooth.device.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("ALL")
public class CALBTPairDeviceActivity extends AppCompatActivity {

    /**
     * Set in onCreate just before startSearching reads it; null on hardware without Bluetooth, a
     * case the catch in startSearching handles.
     */
    BluetoothAdapter bluetoothAdapter = null;
    RecyclerView recyclerView;
    PairBtDeviceAdapter mAdapter;
    TextView txtNoDeviceFound;
    /**
     * Null until LoadAD's callback stores a loaded ad, and null again after a load failure or once
     * the ad has been shown; onBackPressed chooses between showing it and finishing by this field.
     */
    InterstitialAd mInterstitialAd;
    PrefManager prefManager;
    /**
     * Filled once by startSearching and shared with mAdapter, which displays this same list
     * object.
     */
    List<BluetoothModel> bluetoothModelList = new ArrayList<>();
    /**
     * Toolbar class for to handle toolbar
     */
    public Toolbar mToolbar;
    /**
     * Firebase event log
     */
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Banner container; onCreate shows it only when the device list has entries.
     */
    RelativeLayout adLayout;
    /**
     * Turns the screen width into dp for an adaptive banner: 1080 pixels at density 2.625 give an
     * adWidth of 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Starts an asynchronous load; mInterstitialAd is set only later in onAdLoaded, so a back
     * press before then finishes the screen without an ad.
     */
    void LoadAD()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,CreationAppsLLC_Const.INTERSTITIAL_AD_PUB_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // Closing the ad is tied to leaving the screen through this callback.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                       // The activity is finished here rather than in onBackPressed, because the
                       // back press that showed the ad left the activity open.
                       finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // With no ad held, onBackPressed falls back to finishing straight away.
                mInterstitialAd = null;
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_bt_pair_device);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        /**
         * Log event for opening the paired devices screen
         */
        Bundle params = new Bundle();
        params.putInt("BTFindOpenPairDeviceScreenId", 4);
        mFirebaseAnalytics.logEvent("BTFindOpenPairDeviceScreen", params);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar above must run first, otherwise getSupportActionBar has no bar to
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(this);
        adLayout = findViewById(R.id.adView);
        // Both the interstitial and the banner load only when this preference value is false and
        // the isActive_adMob constant is true.
        if (prefManager.getvalue()==false) {
            if (CreationAppsLLC_Const.isActive_adMob) {
                //Load AD
                LoadAD();
                // The banner is built in code at the medium-rectangle size and added to adLayout
                // before its request is sent.
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdUnitId(CreationAppsLLC_Const.RECTANGLE_BANNER_AD_PUB_ID);
                adLayout.addView(mAdView);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
        txtNoDeviceFound = findViewById(R.id.txtNoDeviceFound);
        // getDefaultAdapter returns null on devices without Bluetooth; startSearching then fails
        // inside its try and the catch shows the empty message.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The list is filled synchronously here, before the adapter is built and before the size
        // check below uses it.
        startSearching();
        recyclerView = findViewById(R.id.rvAvailableDevice);
        // The adapter holds the same list, so any later change to bluetoothModelList would need a
        // notify call on mAdapter to appear.
        mAdapter = new PairBtDeviceAdapter(CALBTPairDeviceActivity.this, bluetoothModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // An empty list hides the banner area; one or more devices show it.
        if (bluetoothModelList.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Builds bluetoothModelList from the adapter's bonded devices, one entry per device except
     * uncategorized wearables, or shows txtNoDeviceFound when there is nothing to list.
     */
    private void startSearching() {

        try {
            int icon;
            // Reads stored pairings only; no discovery scan is started.
            Set<BluetoothDevice> bondedSet = bluetoothAdapter.getBondedDevices();

            Log.v("", "BluetoothDemo : bondedSet: " + bondedSet);

            // An empty set adds nothing and only reveals the no-device message.
            if (bondedSet.size() > 0) {

                for (BluetoothDevice bd : bondedSet) {
                    // Each device starts with the unknown icon; the class checks below are
                    // disjoint, so at most one of them replaces it.
                    icon = R.drawable.ic_unknown_device_icon;
                    // An exception for any device jumps to the catch below and ends the loop, and
                    // devices already added stay in the list.
                    BluetoothClass bluetoothClass = bd.getBluetoothClass();
                    if ((bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO)
                    ) {
                        icon = R.drawable.ic_headphone_icon;
                    }
                    if ((bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER)) {
                        icon = R.drawable.ic_computer;
                    }
                    if ((bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR)
                    ) {
                        icon = R.drawable.ic_phone;
                    }

                    if ((bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES) ||
                            (bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET)
                    ) {
                        // Watch, glasses and helmet classes get the wearable icon and are added.
                        icon = R.drawable.ic_wearable;
                        BluetoothModel bt = new BluetoothModel(bd.getName(), bd.getAddress(), icon, bd, bd.getBondState(), bd.getUuids());
                        bluetoothModelList.add(bt);
                    } else {

                        // Uncategorized wearables are left out of the list
                        if (bluetoothClass.getDeviceClass() != BluetoothClass.Device.WEARABLE_UNCATEGORIZED) {
                            // Each remaining class, including ones matching no check and keeping
                            // the unknown icon, is added with name, address, icon, the device
                            // itself, bond state and UUIDs.
                            BluetoothModel bt = new BluetoothModel(bd.getName(), bd.getAddress(), icon, bd, bd.getBondState(), bd.getUuids());
                            bluetoothModelList.add(bt);
                        }
                    }

                }
            } else {
                txtNoDeviceFound.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("", e.toString(), e.fillInStackTrace());
            // No adapter, or the bonded devices can't be read: say so rather than show a blank list.
            if (bluetoothModelList.isEmpty()) {
                txtNoDeviceFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the body at url as bytes with a default HttpURLConnection request, returning null on
     * any failure.
     */
    public static byte[] getbtdetail(final String url) {
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        try {
            URL urlInfo = new URL(url);
            httpConn = (HttpURLConnection) urlInfo.openConnection();
            // getResponseCode sends the request; any reply other than 200 leaves inputStream null.
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream makes inputStreamToByte catch a NullPointerException and return null, so
        // null signals every failure path.
        byte[] result = inputStreamToByte(inputStream);
        if (httpConn != null) {
            // Disconnect follows the read because it releases the connection the stream depends
            // on.
            httpConn.disconnect();
        }
        return result;
    }

    /**
     * Reads one byte at a time until -1 and returns all bytes read; any exception, a null stream
     * included, gives null instead of a partial array.
     */
    public static byte[] inputStreamToByte(InputStream in) {

        byte[] result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                int rsz = in.read();
                if (rsz != -1)
                    out.write(rsz);
                else
                    break;

            }
            result = out.toByteArray();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns splitsize bytes of the file from byte position, or the whole file when splitsize is
     * -1; null for a null name, missing file, out-of-range region or read error.
     */
    public static byte[] readFromFile(String fileName, int position, int splitsize) {
        byte[] result = null;

        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        // With -1, a 100-byte file gets splitsize 100 and position 0 reads all of it; an empty
        // file gives 0, rejected below.
        if (splitsize == -1) {
            splitsize = (int) file.length();
        }

        if (position < 0) {
            return null;
        }
        if (splitsize <= 0) {
            return null;
        }
        // The region must end inside the file: length 100, position 90 and splitsize 20 gives 110,
        // above 100, so null is returned.
        if (position + splitsize > (int) file.length()) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "r");
            result = new byte[splitsize];
            raf.seek(position);
            // readFully throws EOFException on a short read, which the catch converts to null.
            raf.readFully(result, 0, result.length); // Read till end of
            // buffer length and store
            // in buffer byte []
            // result
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Drops a partly filled buffer so callers only get a full region or null.
            result = null;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the activity closes either through finish here or
        // later through the ad's dismissal callback.
        if (mInterstitialAd != null) {
            // Show the ad only while the app is in the foreground
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // Showing fires onAdShowedFullScreenContent, which clears mInterstitialAd, so the
                // ad is shown at most once per load.
                mInterstitialAd.show(this);
            }
        } else {
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through the same ad-or-finish logic; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }
}
