package com.zallaren.surevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import host.DeviceApplication;

/**
 * The host's part of starting the app (tools/start.sh): opens the manifest's launcher activity in a
 * Robolectric sandbox with the manifest's Application (on host.DeviceApplication's device), as a person opening the app would, then takes
 * typed steps from standard input (README, "Start"). It reaches into none of the app's classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = DeviceApplication.class, instrumentedPackages = "app.database")
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest answered;
    /** Videos pushed onto the device, as its decoder knows them: path to length in ms. */
    private final Map<String, Integer> videos = new HashMap<>();
    /** Video views playing: view to the path and the looper time it started at. */
    private final Map<VideoView, Object[]> playing = new HashMap<>();
    private Application app;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppDriver.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void drive() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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
                System.out.println("step failed: " + e);
                for (StackTraceElement frame : e.getStackTrace()) if (!frame.getClassName().matches("(org\\.robolectric|org\\.junit|java|jdk|sun|android)\\..*")) System.out.println("  at " + frame);
            }
            idle(0);
            report();
        }
    }

    private boolean step(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "quit": return false;
            case "click": click(find(line.substring(6).trim())); break;
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "key": key(w[1]); break;
            case "back": back(); break;
            case "wait": idle(Long.parseLong(w[1])); break;
            case "next": next(); break;
            case "broadcast": broadcast(line.substring(10).trim().split("\\s+")); break;
            case "push": push(w[1], w[2]); break;
            case "tap": tap(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            case "home": chooseHome(); break;
            case "shot": shot(w[1]); break;
            case "dump": dump(root(), 0); break;
            default: System.out.println("steps: click <id or text>, type <id> <text>, key <code>, back, wait <ms>,"
                    + " next, broadcast <action> [name=value ...], push <host file> <device path>, tap [count], allow, deny, home, shot <file.png>, dump, quit");
        }
        return true;
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.resolveActivity(app.getPackageManager()), PackageManager.GET_META_DATA);
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        if (!stack.isEmpty()) stack.peek().pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private void next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The system's permission dialog is answered by allow/deny, not started.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            System.out.println("the app asked for no activity");
            return;
        }
        if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        start(intent);
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        current().onBackPressed();
        popFinished();
    }

    private void popFinished() {
        while (!stack.isEmpty() && current().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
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

    private void broadcast(String[] args) {
        Intent intent = new Intent(args[0]).setPackage(app.getPackageName());
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            // The app's receivers read their extras as strings (a password of digits too).
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        app.sendBroadcast(intent);
    }

    /**
     * Copies a file onto the device's shared storage (the path is relative to its root, as in
     * Documents/SureVideo/Media/a.png). A video file is also made known to the media player and retriever, as a
     * device's decoder would know it: 10 s long.
     */
    private void push(String from, String to) throws Exception {
        String files = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        File target = new File(files.contains("/Android/") ? files.substring(0, files.indexOf("/Android/")) : files, to);
        target.getParentFile().mkdirs();
        Files.copy(Paths.get(from), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (to.matches("(?i).*\\.(mp4|m4v|3gp|webm|mkv|mov|avi)$")) {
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

    /** The system's permission dialog: answers the activity's latest permission request. */
    private void answer(boolean allow) {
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
        stack.peek().pause();
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        stack.peek().resume();
    }

    /**
     * The system's home settings, which the app opened: the person picks the app's home screen as the
     * default home in place of the device's launcher, and goes back to the app.
     */
    private void chooseHome() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !Settings.ACTION_HOME_SETTINGS.equals(intent.getAction())) intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            System.out.println("the app opened no home settings");
            return;
        }
        stack.peek().pause();
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.android.launcher3");
        stack.peek().resume();
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    /** Taps the middle of the screen, count times, 100 ms apart. */
    private void tap(int count) {
        View decor = current().getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, decor.getWidth() / 2f, decor.getHeight() / 2f, 0);
                current().dispatchTouchEvent(event);
                event.recycle();
            }
            idle(100);
        }
    }

    private void click(View view) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private void idle(long ms) {
        for (long left = ms; ; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(100, left))));
            if (current() != null) decode(current().getWindow().getDecorView());
            if (left <= 100) break;
        }
        popFinished();
    }

    /**
     * The device's video decoder, which Robolectric's video view lacks: a video view given a pushed
     * video is prepared at once and completes when its length has played.
     */
    private void decode(View v) {
        if (v instanceof VideoView) {
            VideoView view = (VideoView) v;
            ShadowVideoView shadow = shadowOf(view);
            String path = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
            if (path != null && path.startsWith("file://")) path = Uri.parse(path).getPath();
            Object[] state = playing.get(view);
            long now = SystemClock.uptimeMillis();
            if (path != null && videos.containsKey(path) && (state == null || !path.equals(state[0]))) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                playing.put(view, new Object[] {path, now, player});
                shadow.setDuration(videos.get(path));
                if (shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(player);
            } else if (state != null && shadow.getCurrentVideoState() == ShadowVideoView.START && !((MediaPlayer) state[2]).isPlaying() && (Long) state[1] >= 0) {
                ((MediaPlayer) state[2]).start(); // the view's start starts its player
            }
            if (state != null && path != null && path.equals(state[0]) && (Long) state[1] >= 0
                    && now - (Long) state[1] >= videos.get(path) && shadow.getCurrentVideoState() == ShadowVideoView.START) {
                state[1] = -1L;
                if (shadow.getOnCompletionListener() != null) shadow.getOnCompletionListener().onCompletion((MediaPlayer) state[2]);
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
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        // A button before a title of the same text (a dialog's "Exit" above its Exit button).
        View found = search(root(), id, key, true);
        if (found == null) found = search(root(), id, key, false);
        if (found == null && dialog() != null) found = search(current().getWindow().getDecorView(), id, key, false);
        if (found == null) throw new IllegalArgumentException("no view " + key);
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

    private void shot(String file) throws Exception {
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
        System.out.println("activity: " + (activity == null ? "none" : activity.getClass().getName()));
        if (activity != null) list(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog:");
            list(dialog.getWindow().getDecorView(), "  ");
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request != null) System.out.println("permission request (allow/deny): " + Arrays.toString(request.requestedPermissions));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void list(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if ((id != null && !id.startsWith("android:")) || (text != null && !text.isEmpty())) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " \"" + text + "\"" : ""));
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
