package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.playlistmanager.PlaylistManagerActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;

import app.settings.AppHelper;
import app.settings.Logger2;

/**
 * Upload tab of the playlist manager: copies a media file chosen on the device into the media
 * folder, the same folder browser uploads go to.
 */
public class UploadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        Button upload = new Button(getActivity());
        upload.setText(R.string.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseFile();
            }
        });
        layout.addView(upload, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    private void chooseFile() {
        AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
            @Override
            public boolean onFileChosen(File file) {
                if (!AppHelper.hasAllowedExtension(file.getName(), getActivity())
                        && !AppHelper.hasSupportedExtension(file.getName(), getActivity())
                        && !AppHelper.hasDocumentExtension(file.getName(), getActivity())) {
                    return false;
                }
                try {
                    File dest = new File(new File(AppHelper.getStorageRoot(), "Media"), file.getName());
                    FileUtils.copyFile(file, dest);
                    MainActivity.onMediaAdded(dest.getAbsolutePath(), true);
                    PlaylistManagerActivity.activityHelper.sendEmptyMessage(9999);
                } catch (Exception e) {
                    Logger2.logError(e);
                    return false;
                }
                return true;
            }

            @Override
            public boolean onDirectoryChosen(File file, boolean isFolderSelected) {
                return false;
            }
        });
        startActivity(new Intent(getActivity(), AndroidFileBrowser.class));
    }
}
