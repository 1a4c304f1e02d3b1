package ui.dialog;

/**
 * The two answers of a confirm dialog (ItemListDialog, PermissionDialog).
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
