package devices;

/**
 * One major Bluetooth device class on the device type screen. Selected means the class is listed
 * in scans; a deselected class is ignored.
 */
public class BluetoothDeviceItem {

    private final int deviceClass;
    private final String name;
    private boolean selected = true;

    public BluetoothDeviceItem(int deviceClass, String name) {
        this.deviceClass = deviceClass;
        this.name = name;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
