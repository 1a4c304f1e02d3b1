package app.playlist;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zallaren.surevideo.R;

import app.license.PlaybackHelper;

/**
 * Play tab of the playlist manager: starts the player on the media and closes the manager.
 */
public class LaunchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        Button play = new Button(getActivity());
        play.setText(R.string.launch);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackHelper.openSureVideoScreen(getActivity());
                getActivity().finish();
            }
        });
        layout.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }
}
