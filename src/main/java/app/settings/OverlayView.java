package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.ids.BoolIds;

public class OverlayView extends View {

    private static View sideView;
    private static int statusBarHeight = 40;
    static OverlayView instance;
    private int navigationBarHeight = 48;
    private int mainWindowHeight;
    private int widthPercent;
    private static String launchTarget = "";

    public OverlayView(Context context, String str, int i) {
        super(context);
        launchTarget = str;
        this.widthPercent = i;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        sideView = new View(context);
        // A newly built view has no parent, so this check passes and both windows are added.
        if (!isShown()) {
            // The heights are read before createLayoutParams, which sizes the strip from
            // statusBarHeight.
            readNavigationBarHeight();
            setStatusBarHeight(context);
            setMainWindowHeight(windowManager);
            windowManager.addView(this, createLayoutParams(context, i));
            windowManager.addView(sideView, getOverlayViewLayoutParams());
        }
    }

    public static void setOverlayVisible(Context context, Boolean bool) {
        // An empty target and a width of -1 give a full-width strip whose touches launch nothing.
        showOverlay(context, bool, "", -1);
    }

    public static void showOverlay(final Context context, final Boolean bool, final String str, int i) {
        try {
            Logger2.logEntering();
            // Calls from a thread without a Looper do nothing.
            if (isOverlayAvailable(context) && Looper.myLooper() != null) {
                if (bool) {
                    if (instance == null) {
                        instance = new OverlayView(context.getApplicationContext(), str, i);
                    } else if (!instance.isShown()) {
                        // Must run before the constructor, which overwrites the static sideView.
                        // In the other order the new side view would be removed and the old one
                        // left attached.
                        removeOverlay(context);
                        instance = new OverlayView(context.getApplicationContext(), str, i);
                    }
                    // Replaced on every show call, so an overlay that is already visible picks up
                    // the newest target string and context.
                    instance.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            Rect rect = new Rect();
                            // Fires on ACTION_UP when the touch is released at or below the
                            // strip's bottom edge. Returning false leaves the event unconsumed.
                            if (motionEvent.getAction() == 1 && motionEvent.getY() >= ((float) view.getHeight()) && view.getGlobalVisibleRect(rect)) {
                                try {
                                    if (!AppHelper.isBlankString(str)) {
                                        launchApp(context, str);
                                    }
                                } catch (Throwable th) {
                                    Logger2.logError(th);
                                }
                            }
                            return false;
                        }
                    });
                } else if (instance != null) {
                    removeOverlay(context);
                }
            }
        } catch (Throwable th) {
            Logger2.logError(th);
        }
        Logger2.logExiting();
    }

    private static WindowManager.LayoutParams createLayoutParams(Context context, int i) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
        layoutParams.flags = 296;
        if (i != -1) {
            try {
                // Takes i as a percent of the display width, so 50 on a 1080 px display gives 540
                // px. A value of -1 or a failure gives MATCH_PARENT.
                layoutParams.width = (int) ((float) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * ((float) i / 100.0));
            } catch (Throwable th) {
                Logger2.logError(th);
                layoutParams.width = -1;
            }
        } else {
            layoutParams.width = -1;
        }
        // The strip is exactly as tall as the status bar.
        layoutParams.height = statusBarHeight;
        layoutParams.format = PixelFormat.TRANSPARENT;
        return layoutParams;
    }

    public static boolean isOverlayAvailable(Context context) {
        // the resource value is read but the overlay is always reported as available
        context.getResources().getBoolean(BoolIds.boolFlag);
        return true;
    }

    private static void removeOverlay(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
        windowManager.removeView(instance);
        windowManager.removeView(sideView);
        instance = null;
        sideView = null;
    }

    private void readNavigationBarHeight() {
        int identifier = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0) {
            this.navigationBarHeight = Resources.getSystem().getDimensionPixelSize(identifier);
        }
    }

    private static WindowManager.LayoutParams getOverlayViewLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.flags = 8;
        // A column one pixel wide and full height, placed on the top end edge.
        layoutParams.width = 1;
        layoutParams.height = -1;
        layoutParams.format = PixelFormat.TRANSPARENT;
        return layoutParams;
    }

    // str is either "package:activity" or a plain package name
    private static void launchApp(Context context, String str) {
        boolean fallback = true;
        Intent addCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String[] split = str.split(":");
        if (split.length >= 2) {
            try {
                addCategory.setClassName(split[0], split[1]);
                if (addCategory.resolveActivity(context.getPackageManager()) != null) {
                    fallback = false;
                }
            } catch (Throwable th) {
                Logger2.logError(th);
            }
            if (fallback) {
                // If the named activity does not resolve, this falls back to the launch intent of
                // the package. Only the first two colon-separated parts are used.
                addCategory = context.getPackageManager().getLaunchIntentForPackage(split[0]);
                fallback = false;
            }
        }
        if (fallback) {
            // A string like "pkg:" splits to a single part, so it arrives here whole, colon
            // included.
            addCategory = context.getPackageManager().getLaunchIntentForPackage(str);
        }
        // getLaunchIntentForPackage returns null when nothing in the package is launchable, and
        // then nothing is started.
        if (addCategory != null) {
            addCategory.setFlags(270532608);
            context.startActivity(addCategory);
        }
    }

    private void setMainWindowHeight(WindowManager windowManager) {
        try {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            this.mainWindowHeight = point.y;
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    private void setStatusBarHeight(Context context) {
        try {
            int identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            // With no such resource, the previous value is kept, 40 by default. The scaled
            // fallback below runs only when an exception is thrown.
            if (identifier != 0 && Resources.getSystem().getDimensionPixelSize(identifier) >= 0) {
                statusBarHeight = Resources.getSystem().getDimensionPixelSize(identifier);
            }
        } catch (Throwable th) {
            Logger2.logError(th);
            Logger2.logInfo("Error while retriving height");
            try {
                // Uses 50 scaled pixels, so a scaledDensity of 2.0 gives 100 px.
                statusBarHeight = (int) (context.getResources().getDisplayMetrics().scaledDensity * 50.0f);
            } catch (Throwable th2) {
                Logger2.logError(th2);
                Logger2.logInfo("unable to get status bar height will be using default height");
            }
        }
    }
}
