/*
 * Holds three advanced import/export values that XStream maps to and from an "advanceImport" XML
 * element: a boolean flag and two strings. The full constructor sets all three fields. The empty
 * constructor leaves them at Java defaults, meaning false and null.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("advanceImport")
public class AdvanceImpExpSettings {

    /**
     * Each alias repeats the field name, so the XML element names stay fixed even if these Java
     * fields are renamed.
     */
    @XStreamAlias("exportPermissionCheck")
    private boolean exportPermissionCheck;
    @XStreamAlias("permissionCheckListStatusesValue")
    private String permissionCheckListStatusesValue;

    @XStreamAlias("runTimeConfigurePermission")
    private String runTimeConfigurePermission;

    /**
     * Arguments are stored as given, in the same order as the getters expose them, with no checks.
     */
    public AdvanceImpExpSettings(boolean exportPermissionCheck, String permissionCheckListStatusesValue, String runTimeConfigurePermission) {
        this.exportPermissionCheck = exportPermissionCheck;
        this.permissionCheckListStatusesValue = permissionCheckListStatusesValue;
        this.runTimeConfigurePermission = runTimeConfigurePermission;
    }

    public AdvanceImpExpSettings() {
    }

    public String getPermissionCheckListStatusesValue() {
        return permissionCheckListStatusesValue;
    }

    public String getRunTimeConfigurePermission() {
        return runTimeConfigurePermission;
    }

    public boolean isExportPermissionCheck() {
        return exportPermissionCheck;
    }

    public void setExportPermissionCheck(boolean exportPermissionCheck) {
        this.exportPermissionCheck = exportPermissionCheck;
    }

    public void setPermissionCheckListStatusesValue(String permissionCheckListStatusesValue) {
        this.permissionCheckListStatusesValue = permissionCheckListStatusesValue;
    }

    public void setRunTimeConfigurePermission(String runTimeConfigurePermission) {
        this.runTimeConfigurePermission = runTimeConfigurePermission;
    }
}
