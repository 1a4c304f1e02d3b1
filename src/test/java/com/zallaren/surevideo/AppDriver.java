package com.zallaren.surevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import host.DeviceActivity;
import host.DeviceApplication;
import host.DeviceRenderNodeAnimator;
import host.DeviceRunner;

/**
 * The host's part of starting the app (tools/start.sh): opens the manifest's launcher activity in a
 * Robolectric sandbox with the manifest's Application (on host.DeviceApplication's device), as a person opening the app would, then takes
 * typed steps from standard input (README, "Start"). Between steps it plays the rest of the device: the services the app
 * starts run, due alarms fire, the system screens the app opens answer, and a screen started for a result hands it back.
 * It reaches into none of the app's classes.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = DeviceApplication.class, shadows = {DeviceActivity.class, DeviceRenderNodeAnimator.class})
public class AppDriver {
    /** A screen on the device: one of the app's activities, or a system screen (intent only). */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        /** The screen that started this one for a result, and its request code. */
        Screen caller;
        int requestCode = -1;
        int resultCode = Activity.RESULT_CANCELED;

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    private static volatile boolean quitting;
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The activities the app asked for that have not come up yet, oldest first, and the request codes of those asked for a result. */
    private final Deque<Intent> asked = new ArrayDeque<>();
    private final Map<Intent, Integer> requestCodes = new java.util.IdentityHashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    /** Videos pushed onto the device, as its decoder knows them: path to length in ms. */
    private final Map<String, Integer> videos = new HashMap<>();
    /** Video views playing: view to the path and the looper time it started at. */
    private final Map<VideoView, Object[]> playing = new HashMap<>();
    private Application app;

    public static void main(String[] args) {
        // The app may end its own process (System.exit), as it does to restart; the start then ends with it.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quitting) System.out.println("the app ended its process; the start ends with it");
        }));
        Result result = JUnitCore.runClasses(AppDriver.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        quitting = true;
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void drive() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Where the app ends its process, what it asked to start on its way out (its restart) is told.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Intent last = shadowOf(app).peekNextStartedActivity();
            if (!quitting && last != null) System.out.println("on its way out the app asked for " + last);
        }));
        // The display draws a frame every 16 ms of the device's time, not one more each time a frame is asked for (an
        // endless animation, a marquee, would never let the time stand still).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        idle(0);
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                if (!step(w, line)) break;
            } catch (Exception e) {
                Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
                if (!e.getStackTrace()[0].getClassName().equals(AppDriver.class.getName()) && crash != null) {
                    // Thrown by the app on its main thread: on a device its process crashes, into its own handler.
                    System.out.println("the app crashed: " + e);
                    crash.uncaughtException(Thread.currentThread(), e);
                }
                System.out.println("step failed: " + e); for (Throwable c = e.getCause(); c != null; c = c.getCause()) System.out.println("  caused by " + c);
                for (StackTraceElement frame : e.getStackTrace()) if (!frame.getClassName().matches("(org\\.robolectric|org\\.junit|java|jdk|sun|android)\\..*")) System.out.println("  at " + frame);
            }
            idle(100); // a step takes the device a few frames, which lay out what it changed
            report();
        }
        quitting = true;
    }

    private boolean step(String[] w, String line) throws Exception {
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "quit": return false;
            case "click": click(find(rest)); break;
            case "longclick": longClick(find(rest)); break;
            case "press": press(w[1], w.length > 2 ? w[2] : ""); break;
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "key": key(w[1]); break;
            case "back": back(); break;
            case "wait": idle(Long.parseLong(w[1])); break;
            case "clock": clock(rest); break;
            case "next": next(); break;
            case "broadcast": broadcast(words(rest)); break;
            case "push": push(w[1], w[2]); break;
            case "tap": tap(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
            case "tapat": touch(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
            case "time": time(rest); break;
            case "date": date(rest); break;
            case "choose": choose(rest); break;
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            case "home": chooseHome(); break;
            case "launch": launch(); break;
            case "shot": shot(w[1]); break;
            case "dump": dump(root(), 0); break;
            default: System.out.println("steps: click <id or text>, longclick <id or text>, press <id> <row text>, type <id> <text>,"
                    + " key <code>, back, wait <ms>, clock <[YYYY-MM-DD] HH:MM>, next, broadcast <action> [receiver class] [name=value ...],"
                    + " push <host file> <device path>, tap [count], tapat <x> <y>, time <HH:MM>, date <YYYY-MM-DD>, choose <item text>,"
                    + " allow, deny, home, launch, shot <file.png>, dump, quit");
        }
        return true;
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** Starts an intent as the device would: one of the app's activities, or a system screen. */
    private void start(Intent intent, Screen caller, int requestCode) throws Exception {
        Screen screen = new Screen();
        screen.intent = intent;
        screen.caller = caller;
        screen.requestCode = requestCode;
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (!stack.isEmpty() && stack.peek().controller != null) focus(stack.peek().controller, false).pause().stop();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // Asked to reorder to the front, a running one of that screen comes forward with the intent, no second copy.
            Screen running = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0 ? null : stack.stream()
                    .filter(s -> s.activity() != null && s.activity().getClass() == cls && !s.activity().isFinishing()).findFirst().orElse(null);
            if (running != null) {
                stack.remove(running);
                stack.push(running);
                running.controller.newIntent(intent).restart().resume();
                return;
            }
            screen.controller = Robolectric.buildActivity(cls, intent).setup();
            stack.push(screen);
        } else {
            stack.push(screen);
        }
    }

    /** The app's icon in the launcher: a new start of its launcher activity when none of its screens is open. */
    private void launch() throws Exception {
        if (stack.stream().anyMatch(s -> s.controller != null)) System.out.println("the app is open already");
        else start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
    }

    /** Starts every activity the app asked for since, in the order it asked, as a device does: the last one is in front. */
    /** A screen's window gains or loses the focus (a window not up yet, or gone, has none to change). */
    private static ActivityController<? extends Activity> focus(ActivityController<? extends Activity> controller, boolean front) {
        return controller.get().getWindow().getDecorView().isAttachedToWindow() ? controller.windowFocusChanged(front) : controller;
    }

    private void next() throws Exception {
        collectStarts();
        if (asked.isEmpty()) {
            System.out.println("the app asked for no activity");
            return;
        }
        Screen caller = stack.peek();
        while (!asked.isEmpty()) {
            Intent intent = asked.poll();
            try {
                start(intent, caller, requestCodes.getOrDefault(intent, -1));
            } catch (Exception e) {
                System.out.println("could not start " + intent + ": " + e);
            }
        }
    }

    /**
     * Takes the activities the app asked for into the device's queue, oldest first. A screen asked for again before it
     * came up, or a system screen that is already showing, comes forward once: no second copy. The system's
     * permission dialog is answered by allow/deny, not started.
     */
    private void collectStarts() {
        Deque<Intent> newest = new ArrayDeque<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) newest.push(intent); // the sandbox hands back the newest first
        for (Intent intent : newest) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
            if (stack.stream().anyMatch(s -> s.controller == null && s.intent != null && s.intent.filterEquals(intent))) continue;
            asked.removeIf(a -> a.filterEquals(intent));
            asked.add(intent);
        }
        // Those started for a result: the screen on top asked, and gets the result when the new one ends.
        Activity any = stack.stream().map(Screen::activity).filter(a -> a != null).findFirst().orElse(null);
        for (ShadowActivity.IntentForResult r; any != null && (r = shadowOf(any).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(r.intent, r.requestCode);
        }
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        if (current() == null) stack.peek().intent = null; // a system screen closes
        else current().onBackPressed();
        popFinished();
    }

    /**
     * Closes the finished screens on top. The screen below comes back; if it started the closed one for a
     * result, it gets that result before it resumes, as on a device.
     */
    private void popFinished() {
        while (!stack.isEmpty() && (current() == null ? stack.peek().intent == null : current().isFinishing())) {
            Screen done = stack.pop();
            if (done.controller != null) focus(done.controller, false).pause().stop().destroy();
            if (stack.isEmpty() || stack.peek().controller == null) continue;
            stack.peek().controller.restart();
            if (done.requestCode >= 0 && done.caller == stack.peek()) {
                Activity finished = done.activity();
                int code = finished != null ? shadowOf(finished).getResultCode() : done.resultCode;
                Intent data = finished != null ? shadowOf(finished).getResultIntent() : null;
                shadowOf(current()).callOnActivityResult(done.requestCode, code, data);
            }
            stack.peek().controller.resume();
        }
    }

    private void key(String code) {
        int keyCode = code.matches("\\d+") ? Integer.parseInt(code) : KeyEvent.keyCodeFromString(code.startsWith("KEYCODE_") ? code : "KEYCODE_" + code);
        Dialog dialog = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, keyCode, 0);
            if (dialog != null) dialog.dispatchKeyEvent(event);
            else current().dispatchKeyEvent(event);
        }
        popFinished();
    }

    /** A line's words; "double quotes" keep spaces in one word. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("([^\\s\"]*)\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(3) != null ? m.group(3) : m.group(1) + m.group(2));
        return words;
    }

    /**
     * Sends a broadcast as another app (an MDM agent) would: to the app, or to the named receiver class of it, with
     * string extras; a value @file is that host file's text.
     */
    private void broadcast(List<String> args) throws Exception {
        Intent intent = new Intent(args.get(0)).setPackage(app.getPackageName());
        for (String arg : args.subList(1, args.size())) {
            String[] kv = arg.split("=", 2);
            if (kv.length == 1) {
                intent.setComponent(new ComponentName(app.getPackageName(), arg.startsWith(".") ? app.getPackageName() + arg : arg));
                continue;
            }
            // The app's receivers read their extras as strings (a password of digits too).
            intent.putExtra(kv[0], kv[1].startsWith("@") ? new String(Files.readAllBytes(Paths.get(kv[1].substring(1)))) : kv[1]);
        }
        app.sendBroadcast(intent);
    }

    /**
     * Copies a file onto the device's shared storage (the path is relative to its root, as in
     * Documents/SureVideo/Media/a.png), and the media scanner puts an image, video or audio file in the media index.
     * A video file is also made known to the media player and retriever, as a device's decoder would know it: 10 s long.
     */
    private void push(String from, String to) throws Exception {
        String files = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        File target = new File(files.contains("/Android/") ? files.substring(0, files.indexOf("/Android/")) : files, to);
        target.getParentFile().mkdirs();
        Files.copy(Paths.get(from), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(target.getName().toLowerCase()));
        int type = mime == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
            row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.getAbsolutePath()), info);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(target.getAbsolutePath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(target.getAbsolutePath()), null), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(target), null), info);
            videos.put(target.getAbsolutePath(), 10000);
        }
        System.out.println("pushed " + target);
    }

    /**
     * allow/deny: on a system screen the app opened, grants or refuses what it is for and goes back to the
     * app with the result a device gives; otherwise answers the system's permission dialog.
     */
    private void answer(boolean allow) {
        if (!stack.isEmpty() && stack.peek().controller == null) {
            answerSystemScreen(stack.peek(), allow);
            return;
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request == null) {
            System.out.println("no permission request");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The dialog covered the activity: it gets the result, then resumes.
        stack.peek().controller.pause();
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        stack.peek().controller.resume();
        popFinished();
    }

    private void answerSystemScreen(Screen screen, boolean allow) {
        String action = String.valueOf(screen.intent.getAction());
        String pkg = app.getPackageName();
        int uid = Process.myUid();
        switch (action) {
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, uid, pkg,
                        allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
                break;
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                ShadowSettings.setCanDrawOverlays(allow);
                break;
            case Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM:
                ShadowAlarmManager.setCanScheduleExactAlarms(allow);
                break;
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, pkg,
                        allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
                break;
            case DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN:
                ComponentName admin = screen.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                if (allow && admin != null) {
                    shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
                    screen.resultCode = Activity.RESULT_OK;
                }
                break;
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                // The app details' "Clear defaults": that app is no longer the default home, so the system asks.
                String other = screen.intent.getData() == null ? null : screen.intent.getData().getSchemeSpecificPart();
                Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolved = app.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
                if (allow && resolved != null && resolved.activityInfo.packageName.equals(other)) {
                    shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, other);
                    ResolveInfo resolver = new ResolveInfo();
                    resolver.activityInfo = new ActivityInfo();
                    resolver.activityInfo.packageName = "android";
                    resolver.activityInfo.name = "com.android.internal.app.ResolverActivity";
                    shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, resolver);
                }
                break;
            default:
                System.out.println("nothing to allow on " + action);
                return;
        }
        screen.intent = null;
        popFinished();
    }

    /**
     * The system's home settings, which the app opened: the person picks the app's home screen as the
     * default home in place of the device's launcher, and goes back to the app.
     */
    private void chooseHome() throws Exception {
        Screen settings = !stack.isEmpty() && stack.peek().controller == null ? stack.peek() : null;
        if (settings == null || !Settings.ACTION_HOME_SETTINGS.equals(settings.intent.getAction())) {
            collectStarts();
            Intent intent = asked.stream().filter(a -> Settings.ACTION_HOME_SETTINGS.equals(a.getAction())).findFirst().orElse(null);
            asked.remove(intent);
            if (intent == null) {
                System.out.println("the app opened no home settings");
                return;
            }
            start(intent, stack.peek(), -1);
            settings = stack.peek();
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, "com.android.launcher3");
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, "android");
        settings.intent = null;
        popFinished();
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    /** Taps the middle of the screen, count times, 100 ms apart. */
    private void tap(int count) {
        View decor = current().getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            touch(decor.getWidth() / 2f, decor.getHeight() / 2f);
            idle(100);
        }
    }

    /** A finger down and up at a point of the screen (of a showing dialog's window, if there is one). */
    private void touch(float x, float y) {
        Dialog dialog = dialog();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            if (dialog != null) dialog.dispatchTouchEvent(event);
            else current().dispatchTouchEvent(event);
            event.recycle();
        }
        popFinished();
    }

    private void click(View view) {
        AdapterView<?> list = listOf(view);
        View clickable = view;
        while (list != null && !clickable.isClickable() && clickable.getParent() != list) clickable = (View) clickable.getParent();
        if (list != null && clickable.isClickable() && clickable.getParent() != list) {
            clickable.performClick(); // a clickable view inside the row takes the tap, not the row
        } else if (list != null) {
            View row = rowOf(view, list);
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view.isClickable()) {
            view.performClick();
        } else {
            // A finger on it: the touch goes where the device sends it (a clickable parent, a list's gesture detector).
            android.graphics.Rect r = new android.graphics.Rect();
            view.getGlobalVisibleRect(r);
            touch(r.exactCenterX(), r.exactCenterY());
        }
        popFinished();
    }

    private void longClick(View view) {
        AdapterView<?> list = listOf(view);
        if (list != null && list.getOnItemLongClickListener() != null) {
            View row = rowOf(view, list);
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        } else {
            view.performLongClick();
        }
        popFinished();
    }

    /** Presses the view of the given id inside the list row that shows the given text (a row's check box or button). */
    private void press(String id, String rowText) {
        View text = find(rowText);
        int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        for (View row = text; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                View target = row.findViewById(viewId);
                if (target == null) break;
                target.performClick();
                popFinished();
                return;
            }
        }
        throw new IllegalArgumentException("no " + id + " in a row showing " + rowText);
    }

    private static AdapterView<?> listOf(View view) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) return (AdapterView<?>) v.getParent();
        }
        return null;
    }

    private static View rowOf(View view, AdapterView<?> list) {
        View row = view;
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** Sets the showing time picker. */
    private void time(String hhmm) {
        TimePicker picker = (TimePicker) findType(root(), TimePicker.class);
        String[] t = hhmm.split(":");
        picker.setHour(Integer.parseInt(t[0]));
        picker.setMinute(Integer.parseInt(t[1]));
    }

    /** Sets the showing date picker. */
    private void date(String ymd) {
        DatePicker picker = (DatePicker) findType(root(), DatePicker.class);
        String[] d = ymd.split("-");
        picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
    }

    /** Chooses the item of the given text in a showing spinner. */
    private void choose(String text) {
        for (View v : all(root(), new ArrayList<>())) {
            if (!(v instanceof Spinner)) continue;
            Spinner spinner = (Spinner) v;
            for (int i = 0; i < spinner.getCount(); i++) {
                Object item = spinner.getItemAtPosition(i);
                View shown = spinner.getAdapter().getView(i, null, spinner);
                if (text.equalsIgnoreCase(String.valueOf(item)) || (shown instanceof TextView && text.equalsIgnoreCase(((TextView) shown).getText().toString()))) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no spinner with " + text);
    }

    /**
     * Moves the device's clock forward to a time (today's, or the next day's if it has passed) or a date and time,
     * as a person setting the clock would; what falls due runs, due alarms fire.
     */
    private void clock(String when) throws Exception {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(ShadowSystem.currentTimeMillis());
        if (when.matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}")) {
            target.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when));
        } else {
            String[] t = when.split(":");
            target.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
            target.set(Calendar.MINUTE, Integer.parseInt(t[1]));
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);
            if (target.getTimeInMillis() <= ShadowSystem.currentTimeMillis()) target.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A device's clock goes on from where it is; the start sets it no earlier than now.
        if (!SystemClock.setCurrentTimeMillis(target.getTimeInMillis())) System.out.println("the clock goes forward only");
        idle(0);
        System.out.println("clock: " + new java.util.Date(ShadowSystem.currentTimeMillis()));
    }

    /** Runs the device for ms: the main looper, the services the app starts or stops, due alarms, video playback. */
    private void idle(long ms) {
        for (long left = ms; ; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(100, left))));
            runServices();
            fireDueAlarms();
            if (current() != null) decode(current().getWindow().getDecorView());
            if (left <= 100) break;
        }
        popFinished();
        collectStarts();
        // With no default home left (the app switched its home screen off), the device's launcher is home again.
        if (app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY) == null) {
            DeviceApplication.addLauncher(app.getPackageManager());
        }
        // The screen in front has the window focus once its window is up.
        if (current() != null && !current().hasWindowFocus()) focus(stack.peek().controller, true);
        // The screen draws a frame (a pager's scroll, for one, settles while drawing) at the device's time, as its window
        // does (a view's animation, a fade in, goes by that time; the sandbox's window never draws, so it stood at 0).
        for (View window : new View[] {current() == null ? null : current().getWindow().getDecorView(), dialog() == null ? null : dialog().getWindow().getDecorView()}) {
            if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The services the app starts run (created once, each start a start command); stopped ones are destroyed. */
    private void runServices() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            android.content.pm.ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : resolved == null ? null : new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
            if (component == null || !component.getPackageName().equals(app.getPackageName())) continue;
            ServiceController<? extends Service> service = services.get(component.getClassName());
            try {
                if (service == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    service = Robolectric.buildService(cls, intent).create();
                    services.put(component.getClassName(), service);
                }
                service.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        if (changed) {
            List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app.getPackageName(), name);
                info.started = true;
                running.add(info);
            }
            shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(running);
        }
    }

    /** Alarms whose time has come are sent (wall-clock ones by the clock, the others by the time since boot); repeating ones again. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (boolean fired = true; fired; ) {
            fired = false;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                if (alarm.triggerAtTime <= (wall ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                    shadowOf(Looper.getMainLooper()).idle();
                    fired = true;
                    break;
                }
            }
        }
    }

    /**
     * The device's video decoder, which Robolectric's video view lacks: a video view given a pushed
     * video is prepared at once and completes when its length has played, or, where the app set its player to loop,
     * plays on from 0.
     */
    private void decode(View v) {
        if (v instanceof VideoView) {
            VideoView view = (VideoView) v;
            ShadowVideoView shadow = shadowOf(view);
            String path = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
            if (path != null && path.startsWith("file://")) path = Uri.parse(path).getPath();
            Object[] state = playing.get(view);
            long now = SystemClock.uptimeMillis();
            if (path != null && videos.containsKey(path) && (state == null || !path.equals(state[0]) || (Long) state[1] < 0)) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                playing.put(view, state = new Object[] {path, now, player});
                shadow.setDuration(videos.get(path));
                System.out.println("the decoder prepares " + new File(path).getName());
                if (shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(player);
            } else if (state != null && shadow.getCurrentVideoState() == ShadowVideoView.START && !((MediaPlayer) state[2]).isPlaying() && (Long) state[1] >= 0) {
                ((MediaPlayer) state[2]).start(); // the view's start starts its player
            } else if (state != null && shadow.getCurrentVideoState() == ShadowVideoView.START && (Long) state[1] < 0) {
                state[1] = now; // started again after its end: it plays again from the start
                ((MediaPlayer) state[2]).seekTo(0);
            }
            if (state != null && (Long) state[1] >= 0
                    && now - (Long) state[1] >= videos.get((String) state[0]) && shadow.getCurrentVideoState() == ShadowVideoView.START) {
                String name = new File((String) state[0]).getName();
                if (((MediaPlayer) state[2]).isLooping()) {
                    // A player the app set to loop plays on from 0 at its end, with no completion; the view stays started.
                    state[1] = (Long) state[1] + videos.get((String) state[0]);
                    ((MediaPlayer) state[2]).seekTo(0);
                    ((MediaPlayer) state[2]).start();
                    System.out.println(name + " loops: it plays on from 0");
                } else {
                    state[1] = -1L;
                    ReflectionHelpers.setField(shadow, "currentState", ShadowVideoView.STOP); // played to its end
                    // A path set after the end, the same one too, is opened and prepared again.
                    ReflectionHelpers.setField(shadow, "path", null);
                    ReflectionHelpers.setField(shadow, "uri", null);
                    System.out.println(name + " played to its end");
                    if (shadow.getOnCompletionListener() != null) shadow.getOnCompletionListener().onCompletion((MediaPlayer) state[2]);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) decode(((ViewGroup) v).getChildAt(i));
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // A dialog of an activity that another one now covers is not on the screen.
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return owner instanceof Activity && owner != current() ? null : dialog;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        if (current() == null) throw new IllegalStateException("a system screen is showing (allow, deny or back)");
        return current().getWindow().getDecorView();
    }

    /** The view of that id name or text; a list scrolls row by row to bring it on screen. */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        View found = search(id, key);
        for (View list : found != null ? new ArrayList<View>() : all(root(), new ArrayList<>())) {
            int count = list instanceof AbsListView ? ((AbsListView) list).getCount()
                    : list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null ? ((RecyclerView) list).getAdapter().getItemCount() : 0;
            for (int i = 0; i < count && found == null; i++) {
                if (list instanceof AbsListView) ((AbsListView) list).setSelection(i);
                else ((RecyclerView) list).scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame lays the scrolled rows out
                found = search(id, key);
            }
            if (found != null) break;
        }
        if (found == null) throw new IllegalArgumentException("no view " + key);
        return found;
    }

    private View search(int id, String key) {
        // A button before a title of the same text (a dialog's "Exit" above its Exit button).
        View found = search(root(), id, key, true);
        if (found == null) found = search(root(), id, key, false);
        if (found == null && dialog() != null) found = search(current().getWindow().getDecorView(), id, key, false);
        return found;
    }

    private View search(View v, int id, String text, boolean clickable) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && (!clickable || v.isClickable())
                && text.equalsIgnoreCase(((TextView) v).getText().toString().trim()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), id, text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible views of a tree, lists and the rest, in order. */
    private static List<View> all(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return into;
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    private static View findType(View root, Class<? extends View> type) {
        for (View v : all(root, new ArrayList<>())) if (type.isInstance(v)) return v;
        throw new IllegalArgumentException("no " + type.getSimpleName() + " showing");
    }

    private void shot(String file) throws Exception {
        root(); // a system screen has nothing to shoot
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private void report() {
        Activity activity = current();
        if (activity == null && !stack.isEmpty()) {
            System.out.println("activity: system screen " + (stack.peek().intent.getAction() != null ? stack.peek().intent.getAction() : stack.peek().intent)
                    + (stack.peek().intent.getData() != null ? " " + stack.peek().intent.getData() : "") + " (allow, deny or back)");
        } else {
            System.out.println("activity: " + (activity == null ? "none" : activity.getClass().getName()));
        }
        if (activity != null) list(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog:");
            list(dialog.getWindow().getDecorView(), "  ");
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request != null) System.out.println("permission request (allow/deny): " + Arrays.toString(request.requestedPermissions));
        if (!services.isEmpty()) System.out.println("services: " + String.join(", ", services.keySet()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void list(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        Object[] video = playing.get(v);
        if ((id != null && (!id.startsWith("android:") || v.isClickable())) || (text != null && !text.isEmpty()) || v instanceof android.widget.CompoundButton || v instanceof EditText) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " \"" + text + "\"" : "")
                    + (v instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "") + (v.isEnabled() ? "" : " (disabled)")
                    + (video != null && (Long) video[1] >= 0 ? " playing " + new File((String) video[0]).getName() + " at " + (SystemClock.uptimeMillis() - (Long) video[1]) / 1000 + " s" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private void dump(View v, int depth) {
        String id = v.getId() > 0 ? " #" + name(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println("  ".repeat(depth + 1) + v.getClass().getName() + id + text + vis);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private String name(int id) {
        try {
            String pkg = app.getResources().getResourcePackageName(id);
            String entry = app.getResources().getResourceEntryName(id);
            return pkg.equals("android") ? "android:" + entry : entry;
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }
}
