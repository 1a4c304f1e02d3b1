package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class MenuIds {
    public static final int bluetoothMenu = R.menu.bluetooth_menu;
}
