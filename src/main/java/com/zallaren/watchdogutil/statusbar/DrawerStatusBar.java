/*
 * Inflates a layout into this bar and shows the current time in the device's time format,
 * refreshed by a handler loop that reschedules itself. The first tick fires 2 seconds after
 * construction and the rest every 4 seconds, until the view is detached from its window and the
 * loop ends.
 */
package com.zallaren.watchdogutil.statusbar;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class DrawerStatusBar extends LinearLayout {
    TextView timeView;
    /**
     * Cleared on detach. The handler checks it only after updating, so a tick already queued still
     * runs once before the loop stops.
     */
    private boolean running = true;
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            updateTime();
            if (running) {
                // Each tick posts the next one, so while running stays true one message is
                // normally pending.
                tickHandler.sendMessageDelayed(tickHandler.obtainMessage(), 4000);
            }
        }

    };

    public DrawerStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DrawerStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public DrawerStatusBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(LayoutIds.drawerStatusBar, this);
        timeView = (TextView) view.findViewById(ViewIds.timeText);

        scheduleTick();
    }

    private void scheduleTick() {
        tickHandler.sendMessageDelayed(tickHandler.obtainMessage(), 2000);
    }

    private void updateTime() {
        Date currentDate = new Date();
        String timeOnly = android.text.format.DateFormat.getTimeFormat(getContext()).format(currentDate);
        // timeView is null if the inflated layout lacks that id; the tick then changes nothing on
        // screen.
        if (timeView != null) {
            timeView.setText(timeOnly);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }
}
