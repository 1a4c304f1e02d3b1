package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class XmlIds {
    public static final int bluetoothPreferences = R.xml.bluetooth_preferences;
}
