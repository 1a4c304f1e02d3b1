package com.zallaren.bluetoothmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.store.PasswordStore;
import res.ids.ViewIds;

/** The device class filter screen: unticked classes are saved on back, shown unticked again, and select-all ticks them all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MajorDeviceTypeSettingsTest {

    @Test
    public void untickedClassesAreSavedAndSelectAllTicksThemAgain() {
        MajorDeviceTypeSettings screen = Robolectric.buildActivity(MajorDeviceTypeSettings.class).setup().get();
        RecyclerView list = list(screen);
        row(list, "Phone").performClick();
        screen.onBackPressed();
        assertEquals(String.valueOf(BluetoothClass.Device.Major.PHONE), PasswordStore.getDeselectedTypes(screen));

        screen = Robolectric.buildActivity(MajorDeviceTypeSettings.class).setup().get();
        list = list(screen);
        assertFalse(row(list, "Phone").isChecked());
        assertTrue(row(list, "Computer").isChecked());
        screen.findViewById(ViewIds.selectAllLayout).performClick();
        screen.onBackPressed();
        assertEquals("", PasswordStore.getDeselectedTypes(screen));
    }

    private static RecyclerView list(MajorDeviceTypeSettings screen) {
        RecyclerView list = screen.findViewById(ViewIds.deviceTypeList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static CheckedTextView row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (name.contentEquals(text.getText()))
                return text;
        }
        throw new AssertionError("no row " + name);
    }
}
