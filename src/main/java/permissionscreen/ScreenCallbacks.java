package permissionscreen;

import model.PermissionEvent;

/**
 * What a permission checklist screen does when one of its rows is tapped.
 */
public interface ScreenCallbacks {

    void onPermissionAction(PermissionEvent event);
}
