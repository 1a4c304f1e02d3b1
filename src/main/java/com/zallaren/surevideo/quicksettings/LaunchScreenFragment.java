/*
 * Shows a launch screen whose toolbar and button act on the PlaylistDetailFragment that the host
 * activity's support fragment manager holds under that class's name as tag. On view creation it
 * titles the toolbar from that fragment's screenSaverMode. It then installs the toolbar as the
 * activity's action bar with an up arrow. Tapping the launch button calls
 * applyCurrentPlaylist(true) on the fragment. When no such fragment is registered, the title keeps
 * its layout value and the button does nothing.
 */
package com.zallaren.surevideo.quicksettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zallaren.surevideo.R;

public class LaunchScreenFragment extends Fragment {

    public LaunchScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.qs_fragment_launch_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The lookup only finds the playlist fragment if it was added with its class name as tag.
        // The host activity must be an AppCompatActivity, as the casts below require.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
        if(fragment!= null && fragment instanceof PlaylistDetailFragment) {
            PlaylistDetailFragment playlistDetailFragment = (PlaylistDetailFragment) fragment;
            toolbar.setTitle(getString(playlistDetailFragment.screenSaverMode ? R.string.launchYourScreenSaver : R.string.launchYourKiosk));
        }


        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);


        Button btLaunch = view.findViewById(R.id.btLaunch);
        btLaunch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fragment is looked up again at tap time instead of reusing the one found
                // above, so the call goes to whichever instance is registered when the button is
                // pressed.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
                if(fragment!= null && fragment instanceof PlaylistDetailFragment) {
                    PlaylistDetailFragment fragment1 = (PlaylistDetailFragment) fragment;
                    fragment1.applyCurrentPlaylist(true);
                }

            }
        });

    }
}
