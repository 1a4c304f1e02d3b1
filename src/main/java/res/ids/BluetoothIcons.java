package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class BluetoothIcons {
    public static final int allSelected = R.drawable.all_selected;
    public static final int audioDevice = R.drawable.audio_device;
    public static final int bluetooth = R.drawable.bluetooth;
    public static final int computer = R.drawable.computer;
    public static final int noneSelected = R.drawable.none_selected;
    public static final int someSelected = R.drawable.some_selected;
}
