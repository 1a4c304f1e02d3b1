package host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device's part of an activity: a device prepares a managed dialog (onPrepareDialog) on every
 * showDialog, not only on its first, as the sandbox does; and back finishes the activity through its own
 * finish() (the sandbox's back skips an activity's override, where some set their result). Use with
 * {@code @Config(shadows = DeviceActivity.class)}.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            try {
                Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
                prepare.setAccessible(true);
                prepare.invoke(activity, id, dialog, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.showDialog(id, args);
    }

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finish();
    }
}
