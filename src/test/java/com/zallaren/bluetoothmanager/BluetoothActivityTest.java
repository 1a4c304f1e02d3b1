package com.zallaren.bluetoothmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Bluetooth manager's screen and the audio profiles it reads while open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothActivityTest {

    @Test
    public void theAudioProfilesAreLetGoWithTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, ReflectionHelpers.callConstructor(BluetoothHeadset.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(BluetoothAdapter.class, adapter)));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(BluetoothAdapter.class, adapter)));

        ActivityController<BluetoothActivity> screen = Robolectric.buildActivity(BluetoothActivity.class).setup();
        assertTrue(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));

        screen.destroy();
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
    }
}
