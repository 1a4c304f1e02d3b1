package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.ExistingCloudImportExport;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.ScheduledRestartSettings;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import host.LocalServerRule;

/**
 * The settings screens' own controls, as a person uses them: rows tapped where their names stand, buttons
 * and radio groups of their layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class SettingsScreensTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /** Storage granted, and the settings store and cloud history that MainMenu hands the import/export screens. */
    @Before
    public void grantStorageAndOpenTheAdminMenu() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RunTimePermissionActivity.requiredPermissions);
        ImportExportSettings.settingsStore = SureVideoSettings.getInstance();
        ImportExportSettings.cloudContext = SureVideoService.getCommunicator();
    }

    @Test
    public void aFolderTappedInTheFilePickerOpensToItsFiles() throws Exception {
        File pics = new File(AppHelper.getStorageRoot(), "Pics");
        pics.mkdirs();
        Files.write(new File(pics, "b.png").toPath(), new byte[0]);
        PlayListDetails playlist = new PlayListDetails();
        playlist.save();

        ActivityController<AllowedFilesList> files = Robolectric.buildActivity(AllowedFilesList.class,
                new Intent().putExtra("PLAYLIST", playlist.getPlaylistId())).setup();
        files.get().findViewById(R.id.add).performClick();
        Activity picker = startNext(files.get());
        for (String folder : new String[] {"Documents", "SureVideo", "Pics"}) {
            tap(picker, text(picker, folder));
        }
        assertTrue("the folder's file is listed", text(picker, "b.png") != null);
    }

    @Test
    public void aTappedPlaylistOpensItsEditorAndATickBringsUpDelete() {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        PlayListDetails.createDefaultPlaylist();
        int id = ((PlayListDetails) PlayListDetails.loadAllPlaylists().get(0)).getPlaylistId();

        ActivityController<PlayListActivity> lists = Robolectric.buildActivity(PlayListActivity.class).setup();
        PlayListActivity activity = lists.get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.getListView().getChildAt(0);
        tap(activity, row.findViewById(R.id.playist_name));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileFolderSettings.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getIntExtra("PLAYLIST", -1));

        tap(activity, row.findViewById(R.id.checkPlaylist));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void aKeyPressedAfterAddInCustomMediaControlsIsBound() throws Exception {
        ActivityController<CustomMediaControlList> controls = Robolectric.buildActivity(CustomMediaControlList.class).setup();
        text(controls.get(), "Add").performClick();
        PreferenceActivity keys = (PreferenceActivity) startNext(controls.get());
        Preference press = keys.findPreference("pressKey");
        press.getOnPreferenceClickListener().onPreferenceClick(press);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue("the key is bound to the chosen action", MainActivity.pauseKeys.contains("A")
                || MainActivity.playKeys.contains("A") || MainActivity.restartKeys.contains("A") || MainActivity.seekToKeys.contains("A"));
    }

    @Test
    public void uploadCredentialsAreTurnedOnWithAuth() {
        ActivityController<com.zallaren.surevideo.SureVideoSettings> settings =
                Robolectric.buildActivity(com.zallaren.surevideo.SureVideoSettings.class).setup();
        Preference auth = settings.get().findPreference("serverSetting");
        auth.getOnPreferenceClickListener().onPreferenceClick(auth);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rd_btn_Auth).performClick();
        ((EditText) dialog.findViewById(R.id.ed_server_userName)).setText("admin");
        ((EditText) dialog.findViewById(R.id.ed_server_userPassword)).setText("secret");
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, SureVideoSettings.getInstance().getServerAuthType());
        assertEquals("admin", SureVideoSettings.getInstance().getServerUsername());
    }

    @Test
    public void cloudChosenAsAutoImportSourceIsStored() {
        ActivityController<ImportExportSettings> importExport = Robolectric.buildActivity(ImportExportSettings.class).setup();
        importExport.get().showDialog(1008);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cloudRB).performClick();
        ((EditText) dialog.findViewById(R.id.cloudIdET)).setText("12345678901");
        dialog.findViewById(R.id.autoImportOKBtn).performClick();
        assertEquals(1, SureVideoSettings.getInstance().getAutoImportSource());
    }

    @Test
    public void theExistingCloudScreensButtonExportsUnderTheTypedId() throws Exception {
        SureVideoSettings.getInstance().setLastCloudExportTime(0); // no export in the last 30 s (another test's may linger)
        ActivityController<ExistingCloudImportExport> cloud = Robolectric.buildActivity(ExistingCloudImportExport.class,
                new Intent().putExtra("autoimportsettings", "false").putExtra("importsettings", "false")).setup();
        ((EditText) cloud.get().findViewById(R.id.txtCloudId)).setText("12345678901");
        cloud.get().findViewById(R.id.btnCloudId).performClick();
        // The export runs on its own thread against the local server.
        for (int i = 0; i < 100 && !"12345678901".equals(SureVideoSettings.getInstance().getCloudExportId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("12345678901", SureVideoSettings.getInstance().getCloudExportId());
    }

    @Test
    public void twoHoursChosenAsRssRefreshAreStored() {
        ActivityController<RSSSettings> rss = Robolectric.buildActivity(RSSSettings.class).setup();
        rss.get().showDialog(36);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.refreshTimeoutValue)).setText("2");
        dialog.findViewById(R.id.radio_hours).performClick();
        dialog.findViewById(R.id.btnRefTimeoutOk).performClick();
        assertEquals(120, SureVideoSettings.getInstance().getRssRefreshTimeout());
    }

    @Test
    public void storedRestartDaysShowTickedInTheirCategory() {
        SureVideoSettings.getInstance().setScheduledRestartAppDays("MONDAY,FRIDAY");
        ActivityController<ScheduledRestartSettings> restart = Robolectric.buildActivity(ScheduledRestartSettings.class).setup();
        restart.get().onWindowFocusChanged(true); // the shown window gains focus, as on a device
        CheckBoxPreference monday = (CheckBoxPreference) restart.get().findPreference("mondayscheduledrestart");
        CheckBoxPreference sunday = (CheckBoxPreference) restart.get().findPreference("sundayscheduledrestart");
        assertTrue(monday.isChecked() && !sunday.isChecked());
        assertEquals("scheduleRestartDays", monday.getParent().getKey());
    }

    @Test
    public void restartDaysAreScheduledWhenExactAlarmsAreDenied() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setEnableScheduledRestartApp(true);
        settings.setScheduledRestartAppIntervalType(1);
        settings.setScheduledRestartAppDays("MONDAY,FRIDAY");
        ScheduledRestartSettings.scheduleRestart(RuntimeEnvironment.getApplication(), settings);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        settings.setEnableScheduledRestartApp(false);
    }

    /** The activity the given one asked for, started. */
    @SuppressWarnings("unchecked")
    private static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger put down and lifted where the view stands on the screen. */
    private static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one, or null. */
    private static View text(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
