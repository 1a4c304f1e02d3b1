package com.zallaren.surevideo.albumview;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mediaview.YouTubePlayerFragment;
import model.TextHolder;

/**
 * Plays one YouTube video of an album full screen in the player fragment, and closes when the
 * fragment reports playback stopped (a blank text).
 */
public class YouTubePlayerBaseActivity extends FragmentActivity {

    private static String videoId;

    public static void setVideoId(String id) {
        videoId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(View.generateViewId());
        setContentView(frameLayout);
        if (savedInstanceState == null) {
            YouTubePlayerFragment fragment = new YouTubePlayerFragment();
            Bundle arguments = new Bundle();
            arguments.putString("url", videoId);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), fragment).commit();
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackText(TextHolder holder) {
        if (holder.text == null || holder.text.trim().isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
