/*
 * A base device-admin receiver whose static helpers query, request and drop admin rights through a
 * shared policy manager and admin component. Each helper does nothing or returns false while the
 * manager is null. Requesting shows a confirmation list on the caller's looper and, on confirm,
 * opens the system add-admin screen; cancelling dismisses the list and notifies an optional
 * listener. The enable and disable callbacks are final and hand their work to abstract hooks that
 * subclasses supply.
 */
package com.zallaren.common.tool;

import app.ids.ArrayRes;
import app.ids.ResourceIds;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.settings.Logger2;

import ui.dialog.ItemListDialog;
import ui.dialog.DialogContent;
import ui.dialog.DialogCallback;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class DeviceAdminBase extends DeviceAdminReceiver {

    /**
     * Shared by all instances and static helpers. A null value makes every helper a no-op or a
     * false result.
     */
    private static DevicePolicyManager policyManager;

    private static ComponentName adminComponent;

    /**
     * Deactivates only when the admin is currently active, so calling it when already inactive
     * does nothing.
     */
    public static final void removeAdmin() {
        if (null != policyManager && policyManager.isAdminActive(adminComponent)) {
            policyManager.removeActiveAdmin(adminComponent);
        }
    }

    public static final void requestAdmin(final Context context) {
        requestAdminWithListener(context, null);
    }

    /**
     * Does nothing for a null context, a null manager or an already active admin; the listener may
     * be null.
     */
    public static final void requestAdminWithListener(final Context context, final DialogInterface.OnDismissListener dismissListener) {
        if (null != context && null != policyManager && !policyManager.isAdminActive(adminComponent))
        {
            try
            {
                // The label starts as the package name and is replaced by one of two fixed labels
                // when the name contains the matching marker. Only the second label leads to a
                // dialog, so for any other package the call has no effect.
                String append = context.getPackageName();
                if (append.contains("surelock"))
                {
                    append = "SureLock";
                }
                else if (append.contains("surefox"))
                {
                    append = "SureFox";
                }
                if(append.equalsIgnoreCase("SureFox"))
                {
                    final String explanation = append;
                    // A Handler built without a looper binds to the calling thread's looper, so
                    // this must run on a looper thread. Otherwise the constructor throws and the
                    // outer catch logs it.
                    new Handler().post(new Runnable()
                    {
                        public void run()
                        {
                            final ItemListDialog itemListDialog = new ItemListDialog(context);
                            final DialogContent dialogContent = new DialogContent();
                            dialogContent.setTitle(context.getResources().getString(ResourceIds.deviceAdminTitle));
                            // Copied into ArrayList because lists from Arrays.asList are
                            // fixed-size, and the trimming below removes from them.
                            ArrayList<String> dialogItemList = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(ArrayRes.deviceAdminItems)));
                            ArrayList<String> valueList = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(ArrayRes.deviceAdminValues)));
                            dialogContent.setItems(dialogItemList);
                            dialogContent.setValues(valueList);
                            // On devices from any other manufacturer, the last item and its value
                            // are both dropped, which keeps the two lists aligned by index.
                            if (!Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
                            {
                                dialogItemList.remove(dialogItemList.size() - 1);
                                valueList.remove(valueList.size() - 1);
                            }
                            itemListDialog.showContent(dialogContent, new DialogCallback()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    try
                                    {
                                        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                                        // The extras name the admin component to activate and the
                                        // explanation label chosen above.
                                        intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
                                        intent.putExtra("android.app.extra.ADD_EXPLANATION", explanation);
                                        context.startActivity(intent);
                                    }
                                    catch (Exception e)
                                    {
                                        Logger2.logError(e);
                                    }
                                }

                                @Override
                                public void onCancel()
                                {
                                    try
                                    {
                                        itemListDialog.dismiss();
                                        if (null != dismissListener)
                                        {
                                            // The listener receives a null dialog, so it must not
                                            // dereference its argument.
                                            dismissListener.onDismiss(null);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }

                            });
                        }

                    });
                }
            }

            catch (Exception ex)
            {
                Logger2.logError(ex);
            }
        }
    }

    public static final boolean isAdminActive() {
        if (policyManager !=null) {
            return policyManager.isAdminActive(adminComponent);
        }
        else
            return false;
    }

    public static final boolean isPasswordSufficient() {


        if (null != policyManager && isAdminActive()) {
            try{
                // If the check throws, the error is logged, admin rights are removed and false is
                // returned.
                return policyManager.isActivePasswordSufficient();
            }
            catch (Exception ex)
            {
               Logger2.logError(ex);
                removeAdmin();
                return false;
            }
        }
        return false;
    }

    /**
     * Runs first when admin is disabled; if it throws, clearAdminData is skipped.
     */
    protected abstract void onAdminDisabledCleanup();

    protected abstract void clearAdminData(Context context);

    protected abstract boolean shouldRequestAdmin(Context context);

    protected abstract void onAdminActivated();

    @Override
    public final void onDisabled(Context context, Intent intent){
        super.onDisabled(context, intent);

        try
        {
            onAdminDisabledCleanup();
            clearAdminData(context);
        }
        catch (Exception ex)
        {
          Logger2.logError(ex);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);

    }

    @Override
    public final void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);

        try
        {
            // onAdminActivated runs only when the subclass asks for it and the current password is
            // not sufficient, which includes the case where the policy manager is null.
            if (shouldRequestAdmin(context) && !isPasswordSufficient())
            {
                onAdminActivated();
            }
        }
        catch (Exception ex)
        {
           Logger2.logError(ex);
        }
    }
}
