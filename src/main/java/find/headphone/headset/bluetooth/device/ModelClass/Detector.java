/*
 * Pairs a scanned device with its tile view in the detector and a target position. Code elsewhere
 * sets the view and the target, then move animates the tile there.
 */
package find.headphone.headset.bluetooth.device.ModelClass;

import android.view.View;

/**
 * A device's tile in the detector view and the point it moves to.
 */
public class Detector {
    private BluetoothDevices device;
    private View view;
    private int toX;
    private int toY;

    public Detector(BluetoothDevices device) {
        this.device = device;
    }

    public BluetoothDevices getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevices device) {
        this.device = device;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getToX() {
        return toX;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public int getToY() {
        return toY;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    /** Slides the tile to (toX, toY). */
    public void move() {
        // setView must come first. x and y place the tile in its parent's coordinates, over 500
        // ms.
        view.animate().x(toX).y(toY).setDuration(500).start();
    }
}
