/*
 * Runs the app's home screen: it logs analytics events, may load a medium-rectangle ad, and opens
 * other screens from its buttons. Once location and Bluetooth permissions are granted, it picks a
 * connected device and shows two cards that switch it between the headset (HSP) and A2DP profiles.
 * The "hsp" boolean preference ties the parts together: connectHsp and connectA2dp write it before
 * asking BTConnectDisconnect to change profiles, and the broadcast receiver reads it on each
 * profile state change to route audio over SCO or A2DP and restyle the cards. Every connect and
 * disconnect call targets the device field, which getConnectedDevices refreshes.
 */
package find.headphone.headset.bluetooth.device;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTHistoryActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTInfoActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTPairDeviceActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTScanActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALHowToUseActivity;
import find.headphone.headset.bluetooth.device.BTConnect.BTConnectDisconnect;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.CreationAppsLLC_Const;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.MenuActivity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.PrefManager;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.Purchase_Activity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.SplashActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static find.headphone.headset.bluetooth.device.CreationAppsLLC.CreationAppsLLC_Const.RECTANGLE_BANNER_AD_PUB_ID;
import static find.headphone.headset.bluetooth.device.UtilsFile.SharedPrefsUtils.getBooleanPreference;
import static find.headphone.headset.bluetooth.device.UtilsFile.SharedPrefsUtils.setBooleanPreference;

/**
 * The connection cards, the receiver and the helper methods stay in step through shared fields:
 * device, connected, hsp and broadcastReceiver are read and rewritten by the click handlers, the
 * receiver and the helpers.
 */
public class MainActivity extends AppCompatActivity {
    Button btnScanDevice;
    LinearLayout btnPairDevice,btnFindDeviceHistory,btnMyBluetoothInformation;
    TextView btnHowToUse,txtName,txtStatus,tvTitleHSP,tvDescHSP,tvTitleA2DP,tvDescA2DP;
    public Toolbar mToolbar;
    BluetoothAdapter bluetoothAdapter;
    CardView cvHSP,cvA2DP;
    SwitchCompat swHSP,swA2DP;
    BroadcastReceiver broadcastReceiver;
    /**
     * Target of every profile connect and disconnect. getConnectedDevices sets it to the first
     * entry of connected, and the receiver replaces it with the broadcast's device only when it is
     * null or no longer reports as connected.
     */
    BluetoothDevice device;
    BluetoothAdapter mBluetoothAdapter;
    ImageView imgPremium,imgMenu,ivHSP,ivA2DP;
    RelativeLayout adLayout;

    PrefManager prefManager;
    /**
     * Requested on API 31 and above. onRequestPermissionsResult reads grant results by position,
     * so index 0 must stay coarse location and index 3 must stay BLUETOOTH_CONNECT.
     */
    String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Requested below API 31. Index 0 is coarse location, as in permissions, so the callback's
     * rationale check on this.permissions[0] still names the right permission on these versions.
     */
    String[] permissionsBelow31 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Cached copy of the "hsp" preference, refreshed from the preference before each use.
     */
    Boolean hsp;

    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Logged on every onCreate, so a re-created activity, for example after rotation, logs the
        // open event again.
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("BTFindOpenHomeScreenId", 2);
        mFirebaseAnalytics.logEvent("BTFindOpenHomeScreen", bundle);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(this);

        adLayout = findViewById(R.id.adView);

        // The ad is added only when prefManager.getvalue() is false and isActive_adMob is true;
        // otherwise adLayout stays empty. ExitDialog uses the same condition.
        if(!prefManager.getvalue() && CreationAppsLLC_Const.isActive_adMob){

            AdView adView = new AdView(MainActivity.this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(RECTANGLE_BANNER_AD_PUB_ID);
            adLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }


        btnScanDevice=findViewById(R.id.btnScanDevice);
        btnPairDevice=findViewById(R.id.btnPairDevice);
        btnFindDeviceHistory=findViewById(R.id.btnFindDeviceHistory);
        btnMyBluetoothInformation=findViewById(R.id.btnMyBluetoothInformation);
        btnHowToUse=findViewById(R.id.btnHowToUse);
        imgPremium=findViewById(R.id.imgPremium);
        imgMenu=findViewById(R.id.imgMenu);


        // The premium and menu icons open their screens without an analytics event, unlike the
        // buttons below.
        imgPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), Purchase_Activity.class);
                startActivity(intent);
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);
            }
        });
        // The span runs from index 0 to the string length, 10 for "How To Use", so the whole label
        // is underlined.
        SpannableString content = new SpannableString("How To Use");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnHowToUse.setText(content);

        // Each screen button logs its own event with the clicked view's id. It then starts its
        // screen with FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task, the
        // screens above it are finished instead of a second copy being stacked on top.
        btnScanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BTFindHomeScanDeviceBtnclickId", v.getId());
                mFirebaseAnalytics.logEvent("BTFindHomeScanDeviceBtnclick", bundle);

                Intent intent=new Intent(getApplicationContext(), CALBTScanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        btnPairDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BTFindHomePairDeviceBtnclickId", v.getId());
                mFirebaseAnalytics.logEvent("BTFindHomePairDeviceBtnclick", bundle);

                Intent intent=new Intent(getApplicationContext(), CALBTPairDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnFindDeviceHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BTFindHomeHistoryBtnclickId", v.getId());
                mFirebaseAnalytics.logEvent("BTFindHomeHistoryBtnclick", bundle);
                Intent intent=new Intent(getApplicationContext(), CALBTHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            }
        });

        btnHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BTFindHomeHowtouseBtnclickId", v.getId());
                mFirebaseAnalytics.logEvent("BTFindHomeHowtouseBtnclick", bundle);
                Intent intent=new Intent(getApplicationContext(), CALHowToUseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnMyBluetoothInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BTFindHomeBTInfoBtnclickId", v.getId());
                mFirebaseAnalytics.logEvent("BTFindHomeBTInfoBtnclick", bundle);
                Intent intent=new Intent(getApplicationContext(), CALBTInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // Picks the five-entry array on API 31 (S) and above and the two-entry array below. The
        // request uses the same choice, so the grant indexes read in the callback match what was
        // checked. With every permission held, the cards are set up at once; otherwise setup waits
        // for onRequestPermissionsResult.
        if(!checkManagePermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? permissions :permissionsBelow31)){
            try{
                ActivityCompat.requestPermissions(this,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? permissions :permissionsBelow31, 12);
            }catch (Exception e){

            }
        }else{
            setUpConnections();
            displayLocationSettingsRequest(MainActivity.this);
        }

    }

    /**
     * Binds the two profile cards and styles them from the stored "hsp" flag, then overrides that
     * style from the live connection. If no device is found, or the first one fails the reflective
     * isConnected check, both cards are shown plain with both switches off. Tapping a card whose
     * switch is on disconnects the device on both profiles; tapping one whose switch is off starts
     * that profile's connection.
     */
    public void setUpConnections(){
        cvHSP = findViewById(R.id.cvHSP);
        cvA2DP = findViewById(R.id.cvA2DP);
        swHSP = findViewById(R.id.swHSP);
        swA2DP = findViewById(R.id.swA2DP);
        txtName = findViewById(R.id.txtName);
        txtStatus = findViewById(R.id.txtStatus);
        tvTitleHSP = findViewById(R.id.tvTitleHSP);
        tvDescHSP = findViewById(R.id.tvDescHSP);
        tvTitleA2DP = findViewById(R.id.tvTitleA2DP);
        tvDescA2DP = findViewById(R.id.tvDescA2DP);
        ivHSP = findViewById(R.id.ivHSP);
        ivA2DP = findViewById(R.id.ivA2DP);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Defaults to false, so until a card has been tapped the A2DP card is drawn as the active
        // one.
        hsp = getBooleanPreference(getApplicationContext(), "hsp",false);
        if(hsp){
            cvHSP.setCardBackgroundColor(Color.parseColor("#3C83FD"));
            cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
            ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
            swHSP.setChecked(true);
            swA2DP.setChecked(false);
            tvTitleHSP.setTextColor(Color.parseColor("#ffffff"));
            tvDescHSP.setTextColor(Color.parseColor("#ffffff"));
            tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
            tvDescA2DP.setTextColor(Color.parseColor("#252525"));
        }else{
            cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
            cvA2DP.setCardBackgroundColor(Color.parseColor("#3C83FD"));
            ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
            ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            swHSP.setChecked(false);
            swA2DP.setChecked(true);
            tvTitleHSP.setTextColor(Color.parseColor("#252525"));
            tvDescHSP.setTextColor(Color.parseColor("#252525"));
            tvTitleA2DP.setTextColor(Color.parseColor("#ffffff"));
            tvDescA2DP.setTextColor(Color.parseColor("#ffffff"));
        }
        // Refreshes connected and, when it is not empty, also sets device, which the checks below
        // and the card handlers rely on.
        getConnectedDevices();


        // Example: one device connected over GATT and no bonded device reporting connected. That
        // device becomes device and is named as connected, and if the reflective check on it
        // returns false, the cards are cleared below.
        if(connected.size()>0){
            device = connected.get(0);
            txtName.setText(device.getName());
            txtStatus.setText("Bluetooth device connected");
            // The name and status set above stay even when this check fails; only the card styling
            // is cleared.
            if(!isConnected(this.device)) {
                cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                swHSP.setChecked(false);
                swA2DP.setChecked(false);
                ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                tvTitleHSP.setTextColor(Color.parseColor("#252525"));
                tvDescHSP.setTextColor(Color.parseColor("#252525"));
                tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
                tvDescA2DP.setTextColor(Color.parseColor("#252525"));
            }
        }else{
            // With nothing connected, device keeps its earlier value, which is null on a fresh
            // start, so a card tap then shows the "Please connect to any device" toast.
            txtName.setText("");
            txtStatus.setText("No device connected");
            cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
            cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
            swHSP.setChecked(false);
            swA2DP.setChecked(false);
            ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
            ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
            tvTitleHSP.setTextColor(Color.parseColor("#252525"));
            tvDescHSP.setTextColor(Color.parseColor("#252525"));
            tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
            tvDescA2DP.setTextColor(Color.parseColor("#252525"));
        }

        cvHSP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state, not the stored preference, decides whether a tap disconnects
                // or connects.
                if (swHSP.isChecked()) {
                    disconnectDevice();
                    // disconnectDevice drops both profiles, but only this card is restyled here.
                    // The receiver, once registered, restyles both cards when the disconnect
                    // broadcast arrives.
                    hsp = getBooleanPreference(getApplicationContext(), "hsp", false);
                    ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                    tvDescHSP.setTextColor(Color.parseColor("#252525"));
                    tvTitleHSP.setTextColor(Color.parseColor("#252525"));
                    cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                    swHSP.setChecked(false);
                } else {
                    // connectHsp may refuse and show a toast, so this card changes only when the
                    // receiver handles a real state change.
                    connectHsp();
                }
            }
        });

        cvA2DP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the HSP card. An on switch disconnects both profiles and clears only
                // this card; an off switch asks for an A2DP connection.
                if(swA2DP.isChecked()){
                    disconnectDevice();
                    hsp = getBooleanPreference(getApplicationContext(), "hsp",false);
                    ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                    tvDescA2DP.setTextColor(Color.parseColor("#252525"));
                    tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
                    cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                    swA2DP.setChecked(false);
                }else{
                    connectA2dp();
                }
            }
        });
    }

    /**
     * Registers a fresh receiver each time a connection is started, unregistering any earlier one
     * first so that two receivers never restyle the cards or change audio routing for the same
     * broadcast. A failed unregister is ignored because the old receiver is dropped either way.
     */
    private void initReceiver() {
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            broadcastReceiver = null;
        }

        // Reacts to headset and A2DP profile connection changes. Once a device connects, the
        // "hsp" preference decides whether audio is routed over SCO or A2DP. connectHsp and
        // connectA2dp write that preference just before their connection calls.
        broadcastReceiver = new BroadcastReceiver() {
            // A missing state extra, read as -1, is handled the same as STATE_DISCONNECTED.
            @Override
            public void onReceive(Context context, Intent intent) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                        || intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    // Both branches read this device's name, so each handled broadcast is expected
                    // to carry EXTRA_DEVICE.
                    BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (state == -1 || state == BluetoothProfile.STATE_DISCONNECTED){
                        txtName.setText(btd.getName());
                        txtStatus.setText("Disconnected");
                        // The preference is cleared on disconnect only on API 26 and above. On
                        // older versions the last choice survives and decides the card style on
                        // the next setUpConnections.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            setBooleanPreference(context, "hsp", false);
                        }
                        cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                        cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                        swHSP.setChecked(false);
                        swA2DP.setChecked(false);
                        ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                        ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                        tvTitleHSP.setTextColor(Color.parseColor("#252525"));
                        tvDescHSP.setTextColor(Color.parseColor("#252525"));
                        tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
                        tvDescA2DP.setTextColor(Color.parseColor("#252525"));
                    }else {
                        // Keeps the current device while it still reports as connected, so another
                        // device's broadcast changes the shown name but not the connect or
                        // disconnect target.
                        if(device==null || !isConnected(device)){
                            device = btd;
                        }
                        txtName.setText(btd.getName());
                        txtStatus.setText("Bluetooth device connected");
                        // Every state other than disconnected reaches this routing, including
                        // connecting and disconnecting, so the SCO or A2DP setup below can run
                        // more than once for one connection.
                        hsp = getBooleanPreference(getApplicationContext(), "hsp",false);
                        Log.i("statusChange", btd.getName()+" status changed: "+hsp);
                        if (hsp) {
                            // SCO path: communication mode, then a reset of SCO, speakerphone and
                            // wired-headset routing, then A2DP off and SCO on, before SCO is
                            // started.
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            resetSco(audioManager);
                            audioManager.setBluetoothA2dpOn(false);
                            audioManager.setBluetoothScoOn(true);

                            // Blocks the receiving thread for 500 ms between turning SCO on and
                            // calling startBluetoothSco. An interrupt is only logged, and
                            // startBluetoothSco still runs.
                            try{
                                Thread.sleep(500);
                            }catch (Exception e){
                                Log.d("hspException", e.getMessage());
                                e.printStackTrace();
                            }
                            audioManager.startBluetoothSco();

                            // The volume is forced only for STATE_CONNECTED and only on API 26 and
                            // above. The ADJUST_SAME call with FLAG_SHOW_UI then shows the volume
                            // panel without changing the level just set.
                            if (state == BluetoothProfile.STATE_CONNECTED && hsp) {
                                Log.d("volumeDo", isPause+"");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // stream 6 is the Bluetooth SCO stream
                                    audioManager.setStreamVolume(
                                            6,
                                            15,
                                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                                    );
                                    audioManager.adjustStreamVolume(
                                            6,
                                            AudioManager.ADJUST_SAME,
                                            AudioManager.FLAG_SHOW_UI
                                    );
                                }
                            }
                            cvHSP.setCardBackgroundColor(Color.parseColor("#3C83FD"));
                            cvA2DP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                            ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                            ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                            swHSP.setChecked(true);
                            swA2DP.setChecked(false);
                            tvTitleHSP.setTextColor(Color.parseColor("#ffffff"));
                            tvDescHSP.setTextColor(Color.parseColor("#ffffff"));
                            tvTitleA2DP.setTextColor(Color.parseColor("#252525"));
                            tvDescA2DP.setTextColor(Color.parseColor("#252525"));
                            try {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            // SCO is stopped only when A2DP is already reported on. Otherwise SCO
                            // is left as it is while the mode returns to normal and A2DP is
                            // switched on.
                            if (audioManager.isBluetoothA2dpOn()) {
                                audioManager.stopBluetoothSco();
                                audioManager.setBluetoothScoOn(false);
                            }
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setBluetoothA2dpOn(true);
                            // On STATE_CONNECTED, music volume is set to 8 and the panel is then
                            // shown at that level, as in the SCO branch.
                            if(state == BluetoothProfile.STATE_CONNECTED && !hsp){
                                Log.d("volumeDo", isPause+"");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    audioManager.setStreamVolume(
                                            AudioManager.STREAM_MUSIC,
                                            8,
                                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                                    );
                                    audioManager.adjustStreamVolume(
                                            AudioManager.STREAM_MUSIC,
                                            AudioManager.ADJUST_SAME,
                                            AudioManager.FLAG_SHOW_UI
                                    );
                                }
                            }

                            cvHSP.setCardBackgroundColor(Color.parseColor("#ffffff"));
                            cvA2DP.setCardBackgroundColor(Color.parseColor("#3C83FD"));
                            ivHSP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3C83FD")));
                            ivA2DP.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                            swHSP.setChecked(false);
                            swA2DP.setChecked(true);
                            tvTitleHSP.setTextColor(Color.parseColor("#252525"));
                            tvDescHSP.setTextColor(Color.parseColor("#252525"));
                            tvTitleA2DP.setTextColor(Color.parseColor("#ffffff"));
                            tvDescA2DP.setTextColor(Color.parseColor("#ffffff"));
                            try {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                mBluetoothAdapter.getRemoteDevice(device.getAddress());
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }
                }
            }

        };

        // Listens for exactly the two actions that onReceive tests, so every delivered intent
        // passes that test.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Registered without a handler, so onReceive runs on the main thread, where its view
        // updates have to happen.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Clears any earlier SCO link and any forced speaker or wired-headset routing, so the SCO
     * start that follows begins from a known state. It sets communication mode again, as its
     * caller already did.
     */
    private void resetSco(AudioManager audioManager) {
        audioManager.setMode(
                AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setWiredHeadsetOn(false);
    }

    /**
     * Looks up a public no-argument isConnected method by name on the device's runtime class and
     * invokes it. Any failure, such as the method being absent or throwing, is rethrown as
     * IllegalStateException, so callers get no fallback value.
     */
    public static boolean isConnected(BluetoothDevice device){
        try{
            Method m = device.getClass().getMethod("isConnected");
            return (boolean) m.invoke(device);
        }catch (Exception e){
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts only when device is set and does not report as connected; otherwise a toast explains
     * and nothing changes. The receiver is registered and the preference set to false before the
     * headset profile is dropped and A2DP is requested on the same address.
     */
    private void connectA2dp() {
        if (device != null) {

            hsp = getBooleanPreference(getApplicationContext(), "hsp",false);
            if( isConnected(device)){
                Toast.makeText(getApplicationContext(), "Please disconnect HSP first and try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registering before the connect calls lets the first state broadcasts they cause
            // reach the receiver.
            initReceiver();
            setBooleanPreference(getApplicationContext(), "hsp", false);
            BTConnectDisconnect btConnectDisconnect = new BTConnectDisconnect(this);
            btConnectDisconnect.disconnect(BluetoothProfile.HEADSET, device.getAddress());
            btConnectDisconnect.connect(BluetoothProfile.A2DP, device.getAddress());
        }else{
            Toast.makeText(getApplicationContext(), "Please connect to any device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks and order as connectA2dp, with the preference set to true. It requests a headset
     * disconnect and then a headset connect on the same address.
     */
    private void connectHsp() {
        if (device != null) {

            hsp = getBooleanPreference(getApplicationContext(), "hsp",false);
            if( isConnected(device)){
                Toast.makeText(getApplicationContext(), "Please disconnect A2DP first and try again", Toast.LENGTH_SHORT).show();
                return;
            }

            initReceiver();
            setBooleanPreference(getApplicationContext(), "hsp", true);
            BTConnectDisconnect btConnectDisconnect = new BTConnectDisconnect(this);
            btConnectDisconnect.disconnect(BluetoothProfile.HEADSET, device.getAddress());
            btConnectDisconnect.connect(BluetoothProfile.HEADSET, device.getAddress());
        }else{
            Toast.makeText(getApplicationContext(), "Please connect to any device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only request code 12. The parameter permissions shadows the field: each re-request
     * passes back the array just asked for, while the rationale checks use this.permissions.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+ only coarse location and BLUETOOTH_CONNECT must be granted to go on,
                // so the other entries may be denied. A denial asks again with the same code, so
                // this callback runs again after each answer, but only while the system still
                // shows the request: after "don't ask again" it answers at once, and asking again
                // would loop.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                ) {
                    // Both success paths run the location settings check before setting up the
                    // cards, the reverse of the order in onCreate.
                    displayLocationSettingsRequest(MainActivity.this);
                    setUpConnections();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[3])) {
                    //Request for  permissions
                    ActivityCompat.requestPermissions(this, permissions, 12);
                }
            }else {
                // Below API 31, only the first result, coarse location, must be granted; fine
                // location may be denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    displayLocationSettingsRequest(MainActivity.this);
                    setUpConnections();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {
                    //Request for  permissions
                    ActivityCompat.requestPermissions(this, permissions,12);
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted, and true when every entry is granted,
     * including for an empty array.
     */
    private boolean checkManagePermission(String[] permissions) {

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Asks Google Play services whether the location settings allow a high-accuracy request with a
     * 10 s interval and a 5 s fastest interval. When they don't but can be fixed, it shows the
     * system dialog to change them. The cards are set up independently and do not wait for this
     * result.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                        builder.build()
                );
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is needed only for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    // The dialog's outcome goes to onActivityResult with request code 101. A
                    // failure to launch it is only logged.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult(MainActivity.this, 101);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    // No dialog can fix this case, so it is only logged. Status codes outside
                    // these three cases leave the switch with no action.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }

            }
        });
    }

    /**
     * Holds the last result of getConnectedDevices. A device reported both as a GATT connection
     * and as a bonded, connected device appears twice; only index 0 is used.
     */
    List<BluetoothDevice> connected = new ArrayList<>();
    /**
     * Combines devices connected over GATT with bonded devices that pass the reflective
     * isConnected check, then points device at the first entry. When the result is empty, device
     * is left unchanged rather than cleared.
     */
    private void getConnectedDevices(){
        BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        connected = new ArrayList<>(manager.getConnectedDevices(BluetoothGatt.GATT));
        Log.i("Connected Devices: ", connected.size()+"abc");

        //check for bluetooth devices that are connected + bonded
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // If isConnected throws for any bonded device, the IllegalStateException leaves this loop
        // and the method, and connected keeps only the GATT devices added so far.
        for (BluetoothDevice bt : pairedDevices) {
            if(isConnected(bt)){
                connected.add(bt);
            }
        }

        if(connected.size()>0){
            device=connected.get(0);
        }
    }
    /**
     * Refreshes connected first, so device is the current first connected device, then asks
     * BTConnectDisconnect to drop A2DP and then the headset profile on it. With no connected
     * device it does nothing, and the card handlers still restyle their card.
     */
    public void disconnectDevice(){
        getConnectedDevices();

        if(connected.size()>0) {
            BTConnectDisconnect btConnectDisconnect = new BTConnectDisconnect(this);
            btConnectDisconnect.disconnect(BluetoothProfile.A2DP, device.getAddress());

            btConnectDisconnect.disconnect(BluetoothProfile.HEADSET, device.getAddress());
        }
    }

    /**
     * Set by onPause and onResume; the receiver only logs it in its volume steps.
     */
    Boolean isPause = false;
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // SplashActivity.Ad_Show is a static flag shared across screens. After 500 ms the purchase
        // screen opens if prefManager.getvalue() is false, and the flag is cleared so later
        // resumes skip it. When getvalue() is true, the flag stays set and is checked again on
        // each resume.
        if(SplashActivity.Ad_Show) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!prefManager.getvalue()) {
                        Intent intent = new Intent(getApplicationContext(), Purchase_Activity.class);
                        startActivity(intent);
                        SplashActivity.Ad_Show = false;
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered by the first connect tap, the receiver lives as long as this screen.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Back goes through the exit dialog instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        ExitDialog();
    }
    /**
     * Builds a full-width dialog with a transparent window background and adds the same ad as
     * onCreate under the same condition. The activity finishes only from the yes button.
     */
    public void ExitDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog. Cancelable is left at its default, so the back
        // key still dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout layout = dialog.findViewById(R.id.adView);
        if(!prefManager.getvalue() && CreationAppsLLC_Const.isActive_adMob){
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(RECTANGLE_BANNER_AD_PUB_ID);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        }
        LinearLayout lin_yes = dialog.findViewById(R.id.lin_yes);
        LinearLayout lin_no = dialog.findViewById(R.id.lin_no);
        // The dialog is dismissed before finish so its window is closed while the activity is
        // still alive.
        lin_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        lin_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
