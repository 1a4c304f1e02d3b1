package com.zallaren.bluetoothmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ids.ViewIds;
import app.settings.AppHelper;
import app.store.PasswordStore;

/** Changing the Bluetooth manager's password: the current one must be given, and the new one must be typed twice alike. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothSettingsTest {

    @Test
    public void passwordChangesOnlyWithTheCurrentPasswordAndAMatchingConfirmation() {
        BluetoothSettings screen = Robolectric.buildActivity(BluetoothSettings.class).setup().get();

        change(screen, "0000", "4321", "4321");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(AppHelper.sha512Hex("4321"), PasswordStore.getPasswordHash(screen));

        change(screen, "0000", "1111", "1111");
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        change(screen, "4321", "1111", "2222");
        assertEquals("New Password and Confirm Password does not match.", ShadowToast.getTextOfLatestToast());
        assertEquals(AppHelper.sha512Hex("4321"), PasswordStore.getPasswordHash(screen));
    }

    private static void change(BluetoothSettings screen, String current, String newPassword, String confirmation) {
        screen.showPasswordDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.oldPassword)).setText(current);
        ((EditText) dialog.findViewById(ViewIds.newPassword)).setText(newPassword);
        ((EditText) dialog.findViewById(ViewIds.confirmPassword)).setText(confirmation);
        dialog.findViewById(ViewIds.okButton).performClick();
    }
}
