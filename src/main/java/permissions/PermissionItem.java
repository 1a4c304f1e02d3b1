/*
 * Mutable holder for one permission row: the primary permission that the adapter checks against
 * two special cases, the permission names whose grant status decides whether the row is enabled,
 * display text with an optional description, and an icon resource id.
 */
package permissions;

import java.util.List;

public class PermissionItem {
    private String permission;
    private List<String> permissionList;
    private String title;
    private String description;
    /**
     * The adapter sets an icon only when this is above 0.
     */
    private int iconResId;

    public String getPermission() {
        return permission;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
