package manualsettings;

import java.util.ArrayList;

import permissionlist.PermissionAdapter;
import permissionscreen.ScreenCallbacks;

/**
 * The rows of the permission screen opened by hand from the settings (MANUAL_SETTINGS): the same
 * rows as the checklist shown on load.
 */
public class ManualAdapter extends PermissionAdapter {

    public ManualAdapter(ArrayList statuses, ScreenCallbacks callbacks) {
        super(statuses, callbacks);
    }
}
