package model;

import app.permission.PermissionStatusMaps;

/**
 * One row of the permission check list: which permission, its state, its icon (a drawable
 * resource) and the images shown left and right of it.
 */
public class PermissionEvent {
    public PermissionStatusMaps.PermissionType type;
    public PermissionStatusMaps.PermissionState state;
    public int resourceId;
    public int leftResourceImage;
    public int rightResourceImage;

    public PermissionStatusMaps.PermissionState getState() {
        return state;
    }

    public void setState(PermissionStatusMaps.PermissionState state) {
        this.state = state;
    }
}
