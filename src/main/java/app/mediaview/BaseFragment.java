/*
 * Base for the media fragments: it records the host MainActivity and counts quick taps on each
 * view that registers it as touch listener. A run of taps under 666 ms apart counts toward the
 * configured tap number within the settings timeout window. Reaching that number switches to
 * alternate mode and posts a RefreshEvent2 on the default EventBus. While the player is shown or
 * alternate mode is on, every touch also queues a UI refresh on the main handler.
 */
package app.mediaview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zallaren.surevideo.fragmentview.MainActivity;

import model.RefreshEvent2;

import app.media.SureVideoSettings;

import org.greenrobot.eventbus.EventBus;

import app.license.PlaybackHelper;

public class BaseFragment extends Fragment implements View.OnTouchListener{

    protected MainActivity mainActivity;
    private long lastTouchTime;
    private long tapCount = 0;
    public long tapWindowStart = 0;

    public BaseFragment(){
        lastTouchTime = System.currentTimeMillis();
    }

    private void onTapSequenceComplete() {
        PlaybackHelper.switchToAlternateMode();
        EventBus.getDefault().post(new RefreshEvent2());
    }

    /**
     * Removing any pending code 62 before sending means repeated touches leave only one queued
     * message.
     */
    public void scheduleUiRefresh()
    {
        MainActivity.getMainHandler().removeMessages(62);
        MainActivity.getMainHandler().sendEmptyMessage(62);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null && !v.hasFocus()) {
            v.requestFocus();
        }

        if (MainActivity.isPlayerShown || SureVideoSettings.getInstance().isAlternateMode()) {
            scheduleUiRefresh();
        }

        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {

            long now = System.currentTimeMillis();
            if (now - lastTouchTime >= 666)
                tapWindowStart = now;

            // Example with a 5 s timeout and 3 taps: taps at 0, 300 and 600 ms stay within 5000 ms
            // of the window start, so tapCount reaches 3 and the switch fires. Taps after the
            // window has passed leave the count unchanged. A timeout of zero or less removes the
            // window limit.
            if (now - tapWindowStart < SureVideoSettings.getInstance().getEnterSettingsTimeout() * 1000
                    || SureVideoSettings.getInstance().getEnterSettingsTimeout() <= 0) {

                // Count quick successive taps
                if (now - lastTouchTime < 666) {
                    tapCount++;
                } else {
                    tapCount = 1;
                }
            }

            lastTouchTime = now;

            if (tapCount >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
                tapCount = 0;
                onTapSequenceComplete();
            }
        }
        // Returns false, so the touch is not consumed and the view still handles it.
        return false;
    }

}
