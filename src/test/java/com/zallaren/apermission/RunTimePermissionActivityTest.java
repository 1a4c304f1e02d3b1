package com.zallaren.apermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.ids.ViewIds;
import host.DeviceApplication;

/** The permission checklist: granted groups are ticked and locked, and OK asks only for what is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class RunTimePermissionActivityTest {

    @Before
    public void reportUncaughtErrors() {
        // The app's crash handler ends the process on any uncaught error; a test reports it instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopAnrWatchdog() {
        // It polls the home launcher, which the test device no longer has once the test is over.
        AnrWatchdog.stopWatchdog();
    }

    @Test
    public void okRequestsOnlyTheMissingPermissionsOfTheTickedGroups() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_FINE_LOCATION);
        RunTimePermissionActivity.resetState();
        RunTimePermissionActivity screen = Robolectric.buildActivity(RunTimePermissionActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) layout.getChildAt(1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);

        CheckBox videos = row(list, "Videos").findViewById(ViewIds.permissionCheckbox);
        assertTrue(videos.isChecked());
        assertFalse(videos.isEnabled());
        View location = row(list, "Location");
        CheckBox locationBox = location.findViewById(ViewIds.permissionCheckbox);
        assertFalse(locationBox.isChecked());
        assertTrue(locationBox.isEnabled());

        location.performClick();
        ((Button) layout.getChildAt(2)).performClick();

        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aGroupTickedAndScrolledOutOfViewStaysTickedAndIsAskedFor() {
        RunTimePermissionActivity.resetState();
        RunTimePermissionActivity screen = Robolectric.buildActivity(RunTimePermissionActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) layout.getChildAt(1);

        show(list, 3);
        View location = row(list, "Location");
        // The label spans the row, not only the width of the row's icon.
        assertTrue(location.findViewById(ViewIds.titleText).getWidth() > list.getWidth() / 2);
        location.performClick();
        // Row by row down to SMS and back: rows scrolled out of view are used again for others.
        for (int position = 4; position <= 8; position++) show(list, position);
        row(list, "SMS").performClick();
        for (int position = 7; position >= 3; position--) show(list, position);
        assertTrue(((CheckBox) row(list, "Location").findViewById(ViewIds.permissionCheckbox)).isChecked());
        ((Button) layout.getChildAt(2)).performClick();

        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    /** Scrolls the list, a few rows high, to show the row at that position. */
    private static void show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(ViewIds.titleText);
            if (titleView != null && title.contentEquals(titleView.getText()))
                return list.getChildAt(i);
        }
        assertNotNull("no row " + title, null);
        return null;
    }
}
