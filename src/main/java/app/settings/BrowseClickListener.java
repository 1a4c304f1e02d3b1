package app.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zallaren.common.ui.AndroidFileBrowser;

import java.io.File;

/**
 * The browse icon of AppHelper.createInputDialog: opens the file browser in the dialog's modes
 * and puts the chosen path into the input field.
 */
class BrowseClickListener implements View.OnClickListener {
    private final boolean addDialog;
    private final EditText input;
    private final boolean useDir;
    private final boolean useFile;
    private final Context context;

    BrowseClickListener(boolean addDialog, EditText input, boolean useDir, boolean useFile, Context context) {
        this.addDialog = addDialog;
        this.input = input;
        this.useDir = useDir;
        this.useFile = useFile;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
            @Override
            public boolean onFileChosen(File file) {
                input.setText(file.getAbsolutePath());
                return true;
            }

            @Override
            public boolean onDirectoryChosen(File directory, boolean filterResult) {
                // Directory picks count only for an add dialog.
                if (addDialog) {
                    if (filterResult) {
                        input.setText(directory.getAbsolutePath());
                    }
                    return filterResult;
                }
                return false;
            }
        });

        // Set before starting the activity, which reads them on launch.
        AndroidFileBrowser.selectDirectoryMode = useDir;
        AndroidFileBrowser.selectFileMode = useFile;
        AndroidFileBrowser.useLargeIcons = addDialog;

        context.startActivity(new Intent(context, AndroidFileBrowser.class));
    }
}
