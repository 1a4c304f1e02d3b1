package app.playlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.playlistmanager.PlaylistManagerActivity;
import com.zallaren.surevideo.service.SureVideoService;

import java.io.File;
import java.util.ArrayList;

import app.license.PlaybackHelper;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.WeakHandler;
import app.settings.MessageHandler;

/**
 * Content tab of the playlist manager: the address where media can be uploaded from a browser
 * and the files of the media folder. Uploads (message 1001 with the file) and service or network
 * changes (message 32) refresh it.
 */
public class PlaylistFragment extends Fragment implements MessageHandler {

    /** Set while the tab is showing; the upload server posts to it, else to MainActivity. */
    public static WeakHandler eventBus;

    private TextView addressView;
    private ArrayAdapter<String> adapter;

    public static Handler getHandler() {
        return eventBus;
    }

    public static void requestAddressUpdate() {
        if (eventBus != null) {
            eventBus.removeMessages(32);
            eventBus.sendEmptyMessage(32);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        addressView = new TextView(getActivity());
        addressView.setPadding(24, 24, 24, 24);
        layout.addView(addressView);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        layout.addView(listView);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus = new WeakHandler();
        eventBus.setListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        eventBus = null;
        super.onPause();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1001:
                MainActivity.onMediaAdded((String) message.obj, true);
                PlaylistManagerActivity.activityHelper.sendEmptyMessage(9999);
                refresh();
                break;
            case 32:
                refresh();
                break;
            default:
                break;
        }
    }

    private void refresh() {
        try {
            String ip = PlaybackHelper.getLocalIpAddress();
            addressView.setText(SureVideoService.server == null || AppHelper.isEmptyString(ip) ? ""
                    : "http://" + ip + ":" + SureVideoService.server.getListeningPort());
            adapter.clear();
            File[] files = new File(AppHelper.getStorageRoot(), "Media").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        adapter.add(file.getName());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
