/*
 * Shows scanned Bluetooth devices as coloured tiles scattered over a frame, with the vertical
 * position chosen by distance band, and reports the tile the user taps. The manager constructor
 * creates the shared static detectorList and the handler. initView measures the screen, then calls
 * loadDetector and scanDone, which merge the manager's devices into detectorList by address.
 * scanDone then starts rnLoadDetector, which draws one detector every 100 ms until it runs past
 * the end of the list. A touch is matched against the tiles' target points and passed to callback.
 * onStop drops the tile views and cancels pending draws. Independent static helpers fetch a URL
 * body and read a file range.
 */
package find.headphone.headset.bluetooth.device.Fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import find.headphone.headset.bluetooth.device.Adapter.ScanBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.ModelClass.BluetoothDevices;
import find.headphone.headset.bluetooth.device.ModelClass.Detector;
import find.headphone.headset.bluetooth.device.R;
import find.headphone.headset.bluetooth.device.UtilsFile.BluetoothManager;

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
import java.util.Random;

public class CALBluetoothDetectorFragments extends Fragment {
    private View view;
    private BluetoothManager manager;
    FrameLayout frContent;
    public ScanBtDevicesAdapter.ICallback callback;
    /**
     * Screen width and height in pixels, each reduced by ITEM_SIZE so that a tile whose top-left
     * corner is picked below these bounds stays fully on screen. They bound the Random picks in
     * setNewPosition.
     */
    private int widthScreen,heightScreen;
    /**
     * Palette of 12 tints. Each new tile gets one at random, so two tiles may share a colour.
     */
    private static final int[] ARR_COLOR = {Color.parseColor("#6F5BAC"), Color.parseColor("#F6227C"), Color.parseColor("#CACC7B"),
            Color.parseColor("#601687"), Color.parseColor("#967740"), Color.parseColor("#920944"), Color.parseColor("#1A75E9"),
            Color.parseColor("#2C599C"), Color.parseColor("#6A8638"), Color.parseColor("#BB85B6"), Color.parseColor("#72E6AD"),
            Color.parseColor("#471519")};

    /**
     * Tile edge in pixels. It is used for the tile's layout size, the screen margin in initView
     * and the hit box in findDeviceAtPosition.
     */
    private static final int ITEM_SIZE =150;

    /**
     * Only this constructor creates detectorList and handler, which scanDone, updateUI and onStop
     * rely on. detectorList is static, so building another instance this way replaces the list
     * that every instance reads.
     */
    public CALBluetoothDetectorFragments(BluetoothManager manager) {
        this.manager = manager;
        detectorList = new ArrayList<>();
        handler = new Handler();
    }

    public CALBluetoothDetectorFragments() {

    }

    public void setCallback(ScanBtDevicesAdapter.ICallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cal_frgments_btdetector, container, false);
        initView();
        return view;
    }

    private void initView() {
        frContent = view.findViewById(R.id.fr_content);
        // Example: a 1080 x 1920 display gives widthScreen 930 and heightScreen 1770. Both are set
        // before loadDetector so that setNewPosition has its bounds on the first draw.
        widthScreen = getResources().getDisplayMetrics().widthPixels - ITEM_SIZE;
        heightScreen = getResources().getDisplayMetrics().heightPixels - ITEM_SIZE;
        loadDetector();

        frContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finished touch selects a tile. The touch is taken in this frame's
                // coordinates, the ones the tiles are placed in.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    touchY= (int) event.getY();
                    touchX= (int) event.getX();
                    Detector selectedDetector = findDeviceAtPosition(touchX, touchY);
                    if (selectedDetector!=null){
                        callback.onClickItem(selectedDetector.getDevice());
                    }
                }
                // Returning false leaves the event to the frame's own handling instead of
                // consuming it.
                return false;
            }
        });

    }

    /**
     * Returns the first detector whose tile, placed with its top-left corner at its target point,
     * holds (x, y), or null when none does.
     */
    public Detector findDeviceAtPosition(float x, float y) {
        for (Detector detector : detectorList) {
            if (x >= detector.getToX() && x <= detector.getToX() + ITEM_SIZE
                    && y >= detector.getToY() && y <= detector.getToY() + ITEM_SIZE) {
                return detector;
            }
        }
        return null;
    }

    public static List<Detector> detectorList;

    public void loadDetector(){
        scanDone();
    }
    public void scanDone(){
        // Merges the manager's current list into detectorList by address. A known address keeps
        // its Detector, and so its tile, and only gets the fresh device data. An unknown address
        // is appended. Detectors whose device is no longer in the manager's list stay in
        // detectorList.
        for (int i = 0; i <manager.getBluetoothDevices().size() ; i++) {
            BluetoothDevices device = manager.getBluetoothDevices().get(i);
            int index = findDevice(device);
            if (index != -1) {
                detectorList.get(index).setDevice(device);
            } else {
                detectorList.add(new Detector(device));
            }
        }

        updateUI();
    }

    public void updateUI(){
        // Each call posts another copy of the same Runnable 100 ms later, and all copies advance
        // the one shared index.
        handler.postDelayed(rnLoadDetector,100);
    }

    /**
     * Position of the next detector to draw. It returns to 0 when a pass runs off the end of
     * detectorList.
     */
    public int index;
    private Runnable rnLoadDetector =new Runnable() {
        @Override
        public void run() {
            // Draws one detector per 100 ms tick. When index passes the last entry, get throws,
            // the catch resets index to 0 and nothing is reposted, so the pass ends. With 3
            // detectors it draws 0, 1 and 2 over about 300 ms and stops on the fourth tick. Any
            // exception from drawView ends the pass the same way.
            try {
                drawView(detectorList.get(index));
                index++;
                handler.postDelayed(this,100);
            }catch (Exception e){
                index=0;
            }
        }
    };

    public int touchX, touchY;
    public Handler handler;
    public void drawView(Detector detector) {
        // A tile is inflated once per Detector and then reused. onStop nulls the reference, so the
        // first draw after a stop builds a fresh tile with a new random colour.
        if (detector.getView() == null) {
            View view = View.inflate(getContext(), R.layout.item_detector, null);
            view.setBackgroundTintList(ColorStateList.valueOf(ARR_COLOR[new Random().nextInt(ARR_COLOR.length)]));
            view.setLayoutParams(new FrameLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE));
            detector.setView(view);
            frContent.addView(detector.getView());
        }

        TextView tvDistance = detector.getView().findViewById(R.id.tv_distance);
        TextView tvDevice = detector.getView().findViewById(R.id.tv_device);
        tvDevice.setText(detector.getDevice().getName());
        // One decimal place: a distance of 3.14 shows as "3.1 m".
        tvDistance.setText(String.format("%.1f m", detector.getDevice().getDistances()));
        // A new random target is picked on every draw, so a tile is repositioned each pass even
        // when its distance is unchanged.
        setNewPosition(detector);
        detector.move();
    }

    private void setNewPosition(Detector detector) {
        // The distance band picks the vertical third: under 10 the bottom third, 10 up to 20 the
        // middle, 20 or more the top. With heightScreen 1770, a device at 4.2 gets a toY from 1180
        // to 1769, one at 15 gets 590 to 1179 and one at 25 gets 0 to 589. toX is 0 to widthScreen
        // - 1 in every band.
        if (detector.getDevice().getDistances() < 10) {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY((heightScreen * 2 / 3) + new Random().nextInt(heightScreen / 3));
        } else if (detector.getDevice().getDistances() < 20) {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY(heightScreen/3 + new Random().nextInt(heightScreen/3));
        } else {
            detector.setToX(new Random().nextInt(widthScreen));
            detector.setToY(new Random().nextInt(heightScreen / 3));
        }
    }

    private boolean isSamePosition(Detector detector) {
        for (Detector detector1 : detectorList) {
            if (Math.abs(detector1.getToX() - detector.getToX()) <= ITEM_SIZE && Math.abs(detector1.getToY() - detector.getToY()) <= ITEM_SIZE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the detector with the same address, or -1. The address of the incoming
     * device is what equals is called on, so it must be non-null.
     */
    private int findDevice(BluetoothDevices device) {
        for (int i = 0; i < detectorList.size(); i++) {
            if (device.getAddress().equals(detectorList.get(i).getDevice().getAddress())){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping each view reference makes drawView inflate and add a new tile once the view is
        // rebuilt. Removing the Runnable stops a pass that is still reposting itself.
        for (Detector detector : detectorList) {
            detector.setView(null);
        }
        handler.removeCallbacks(rnLoadDetector);
    }
    /**
     * Returns the body bytes of a 200 response. For any other status, or an exception before the
     * stream opens, is stays null, inputStreamToByte fails on it and the result is null. The
     * connection is disconnected only after reading.
     */
    public static 	byte[] getbtdetail(String url) {
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is =urlConnection.getInputStream();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] result = inputStreamToByte(is);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return result;
    }
    /**
     * Reads blocksize bytes from position, or the whole file when blocksize is -1. Returns null
     * for a null name, a missing file, a negative position, a non-positive size, a range past the
     * end or a read error. Example: a 100-byte file read at position 90 with blocksize 20 asks for
     * 110 > 100, so the result is null.
     */
    public static byte[] readFromFile(String fileName, int position, int blocksize) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);

        if (!file.exists()) {
            return null;
        }

        int sizeFile = blocksize == -1 ? (int) file.length() : blocksize;

        if (position < 0) {
            return null;
        }

        if (sizeFile <= 0) {
            return null;
        }

        if (position + sizeFile > (int) file.length()) {

            return null;
        }

        byte[] buffer = null;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(fileName, "r");
            buffer = new byte[sizeFile];
            raf.seek(position);
            raf.readFully(buffer);
            raf.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * Copies the stream one byte at a time until read returns -1. Any exception, a null stream
     * included, is printed and yields null.
     */
    public static byte[] inputStreamToByte(InputStream inputStream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1)
                bos.write(ch);
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
