package com.zallaren.watchdogutil.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Date;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ids.ViewIds;

/** The drawer status bar's clock: it shows the time two seconds after it is made and keeps it current. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerStatusBarTest {

    @Test
    public void clockShowsTheCurrentTime() {
        Context context = RuntimeEnvironment.getApplication();
        DrawerStatusBar bar = new DrawerStatusBar(context);
        TextView time = bar.findViewById(ViewIds.timeText);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DateFormat.getTimeFormat(context).format(new Date()), time.getText().toString());

        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(DateFormat.getTimeFormat(context).format(new Date()), time.getText().toString());
    }
}
