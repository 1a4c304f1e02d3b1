/*
 * Shows a drag-and-drop editor where overlay images are laid over a preview area. Overlays are
 * created from a generator button, moved by dragging and configured through a chain of dialogs.
 * setupLayout connects the DragLayer to a DragController, places the generator button and help
 * text, and adds one ImageView for each stored overlay whose orientation matches the current mode.
 * Static fields hold the item being edited, the button positions and a needsRefresh flag. Dialog
 * handlers edit that item, save it and set the flag, and onWindowFocusChanged then clears the
 * layer and rebuilds it.
 */
package com.zallaren.surevideo.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.CustomAppCompatActivity;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.license.LicenseManager;
import app.media.SureVideoSettings;
import app.overlay.drag.DragController;
import app.overlay.drag.OverlayImageDetails;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

public class OverlayPreviewLandscapeActivity extends CustomAppCompatActivity
        implements View.OnLongClickListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * Id of the view last clicked or long-clicked; overlay views carry their item's id, so this
     * also identifies the overlay item.
     */
    public static int selectedViewId;
    /**
     * Set after any edit that changes what the layer should show; onWindowFocusChanged rebuilds
     * the layer while it is true, and setupLayout clears it.
     */
    public static boolean needsRefresh;
    /**
     * Stored positions of the generator button, one pair per orientation; the layout listener in
     * setupLayout overwrites both X values with a horizontally centred value.
     */
    public static int landscapeX = 50;
    public static int portraitX = 50;
    public static int landscapeY = 45;
    public static int portraitY = 45;
    /**
     * True between a long click on the generator button and the next setOverlayPosition call, so
     * that call moves the button instead of an overlay.
     */
    public static boolean positionEditing = false;
    /**
     * Written by isPortraitMode on every call; setOverlayPosition is static, so it reads this copy
     * instead of the intent.
     */
    public static boolean portraitMode;
    public TextView helpText;
    public static Button imageGeneratorButton;
    public static ImageView overlayImage;
    /**
     * The overlay item currently being edited; every dialog handler below reads and saves this one
     * object, so it must be set before a dialog opens.
     */
    public static MyAbsoluteLayout.LayoutParams overlayLayoutParams;
    public static OverlayImageDetails overlayItem;
    private DragController dragController; // Object that sends out drag-drop events while a view is being moved.
    private DragLayer dragLayer; // The ViewGroup that supports drag-drop.
    /**
     * True means drags start from a long click and onTouch does nothing; false means onTouch
     * starts drags and onClick and onLongClick do nothing.
     */
    private boolean touchMode = true;
    /**
     * Kept in a field so onResume and the show listener can refill the same dialog's fields.
     */
    Dialog urlDialog;

    /**
     * Builds the width/height dialog; onCreateDialog case 44 fills the fields with the current
     * size when it is shown.
     */
    private Dialog createIconSizeDialog() {
        final Dialog sizeDialog = new Dialog(OverlayPreviewLandscapeActivity.this, R.style.FullHeightDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.icon_size_dialog, null);
        final EditText xField = dialogView.findViewById(R.id.xpos);
        final EditText yField = dialogView.findViewById(R.id.ypos);
        View.OnClickListener seekDialogButtonHandler = new View.OnClickListener() {
            public void onClick(View btn) {
                try {
                    int xValue = Integer.parseInt(xField.getText().toString());
                    int yValue = Integer.parseInt(yField.getText().toString());
                    // Both values must lie in 75..500 inclusive; for example 74 or 501 is rejected
                    // and the dialog stays open, while 75 and 500 are accepted.
                    if (xValue <= 74 || xValue >= 501 || yValue <= 74 || yValue >= 501) {
                        showToast("Warning : Minimum value is 75 and Maximum value is 500");
                        return;
                    } else {
                        overlayItem.width = xValue;
                        overlayItem.height = yValue;
                        overlayItem.save();
                        needsRefresh = true;
                    }
                } catch (NumberFormatException e) {
                    Logger2.logError(e);
                    showToast("Warning : Minimum value is 75 and Maximum value is 500");
                    return;
                }
                // Reached only after a valid size was saved.
                sizeDialog.dismiss();
            }
        };
        View mOk = dialogView.findViewById(R.id.btnSaveSize);
        mOk.setOnClickListener(seekDialogButtonHandler);
        View mCancel = dialogView.findViewById(R.id.btnCancelSize);
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sizeDialog.dismiss();
            }
        });
        sizeDialog.setContentView(dialogView);
        return sizeDialog;
    }

    /**
     * Builds the navigation URL dialog; for a saved URL only the radio button is set here, and
     * populateUrlDialog fills the text when the dialog is shown.
     */
    private Dialog createUrlDialog() {
        final Dialog dlg = new Dialog(OverlayPreviewLandscapeActivity.this, R.style.FullHeightDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.navigation_url_dialog, null);
        final EditText urlField = dialogView.findViewById(R.id.enterURL);
        final RadioGroup protocolGroup = dialogView.findViewById(R.id.protocolSelector);
        final RadioButton http = dialogView.findViewById(R.id.radio_http);
        final RadioButton https = dialogView.findViewById(R.id.radio_https);
        final RadioButton file = dialogView.findViewById(R.id.radio_file);
        if (!AppHelper.isBlankString(overlayItem.navigationUrl)) {
            if (overlayItem.navigationUrl.contains("http://")) http.setChecked(true);
            else if (overlayItem.navigationUrl.contains("https://")) https.setChecked(true);
            else if (overlayItem.navigationUrl.contains("file:///")) file.setChecked(true);
        }
        else {
            http.setChecked(true);
            urlField.setText("http://");
        }
        // Added after the initial setChecked calls above, so that setup does not overwrite the
        // field; afterwards each protocol change replaces the whole text with the bare scheme.
        protocolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup arg0, int selected) {
                switch (selected) {
                case R.id.radio_http: urlField.setText("http://"); break;
                case R.id.radio_https: urlField.setText("https://"); break;
                case R.id.radio_file: urlField.setText("file://"); break;
                }
            }
        });
        file.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
                    @Override public boolean onFileChosen(File file) {
                        urlField.setText("file://" + file.getAbsolutePath());
                        return true;
                    }
                    @Override public boolean onDirectoryChosen(File dir, boolean forUploadingFile) { return false; }
                });
                // These are static settings on AndroidFileBrowser, so they are set immediately
                // before the browser activity is started.
                AndroidFileBrowser.selectDirectoryMode = true;
                AndroidFileBrowser.selectFileMode = true;
                AndroidFileBrowser.useLargeIcons = false;
                startActivity(new Intent(getBaseContext(), AndroidFileBrowser.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        });
        View ok = dialogView.findViewById(R.id.btnOK);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = urlField.getText().toString();
                try {
                    // A blank URL keeps the dialog open; anything else is stored as typed, with no
                    // check of the scheme.
                    if (AppHelper.isBlankString(url)) {
                        showToast("Warning : URL cannot be empty");
                    } else {
                        overlayItem.navigationUrl = url;
                        overlayItem.save();
                        needsRefresh = true;
                        dlg.dismiss();
                    }
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
        });
        View cancel = dialogView.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dlg.dismiss(); }
        });
        dlg.setContentView(dialogView);
        return dlg;
    }

    /**
     * Builds the seek-interval dialog; onCreateDialog case 38 presets seconds and 10 when it is
     * shown.
     */
    private final Dialog createSeekTimeDialog() {
        final Dialog seekDialog = new Dialog(OverlayPreviewLandscapeActivity.this, R.style.FullHeightDialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.seek_time_dialog, null);
        final TextView label = dialogView.findViewById(R.id.seek_time);
        int resID = R.string.seekInterval;
        label.setText(resID);
        final EditText enterTime = dialogView.findViewById(R.id.seekvalue);
        enterTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // DigitsKeyListener.getInstance() accepts only the digits 0-9, so the entry cannot be
        // signed or fractional.
        enterTime.setKeyListener(DigitsKeyListener.getInstance());
        enterTime.setSelectAllOnFocus(true);
        View.OnClickListener okHandler = new View.OnClickListener() {
            public synchronized void onClick(View btn) {
                RadioGroup selector = dialogView.findViewById(R.id.seekRadioSelector);
                String text = ((EditText)dialogView.findViewById(R.id.seekvalue)).getText().toString();
                // Stays 0 when the text is blank, no unit is checked or parsing fails, and 0 is
                // then reported as invalid below.
                int timeInSec = 0;
                if (!AppHelper.isBlankString(text)) {
                    try {
                        int selectedId = selector.getCheckedRadioButtonId();
                        if (selectedId != -1) {
                            if (selectedId == R.id.rad_mins) {
                                // Minutes are converted to seconds, so "2" with minutes selected
                                // stores 120.
                                timeInSec = Integer.parseInt(text) * 60;
                            }
                            else if (selectedId == R.id.rad_sec) {
                                timeInSec = Integer.parseInt(text);
                            }
                        } else Logger2.logWarning("unitSelector : Nothing selected");
                    } catch (NumberFormatException ignored) {}
                }
                if (timeInSec >= 1) {
                    overlayItem.seekTime = timeInSec;
                    overlayItem.save();
                    seekDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid, Toast.LENGTH_LONG).show();
                }
            }
        };
        View mOk = dialogView.findViewById(R.id.btnSave);
        mOk.setOnClickListener(okHandler);
        View mCancel = dialogView.findViewById(R.id.btnDismiss);
        mCancel.setOnClickListener(new View.OnClickListener() {
            // Cancelling resets the item to the generic "Action" with no image and no seek time,
            // undoing the "Seek" action that case 42 saved before opening this dialog.
            public final synchronized void onClick(View btn) {
                overlayItem.action = "Action";
                overlayItem.imagePath = "";
                overlayItem.seekTime = 0;
                overlayItem.save();
                seekDialog.dismiss();
            }
        });
        seekDialog.setContentView(dialogView);
        return seekDialog;
    }

    /**
     * Wires drag support, positions the generator button, rebuilds the layer when needsRefresh is
     * set, and adds the stored overlays. It runs from onCreate and again from
     * onWindowFocusChanged.
     */
    private void setupLayout() {
        DragController dragController = this.dragController;
        dragLayer = findViewById(R.id.drag_layer);
        dragLayer.setDragController(dragController);
        dragController.addTarget(dragLayer);
        imageGeneratorButton.setOnLongClickListener(this);
        imageGeneratorButton.setOnTouchListener(this);
        // After removeAllViews in onWindowFocusChanged, the button and help text must be added
        // back; detachFromParent first removes them from any parent that still holds them, because
        // addView requires a view without a parent.
        if (needsRefresh) {
            try {
                needsRefresh = false;
                detachFromParent(imageGeneratorButton);
                detachFromParent(helpText);
                dragLayer.addView(imageGeneratorButton);
                dragLayer.addView(helpText);
                updateHelpText();
            } catch (Throwable e) { Logger2.logError(e); }
        }
        // This first placement uses the stored coordinates; the listener below replaces X once the
        // button's width is known.
        if (isPortraitMode()) {
            imageGeneratorButton.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, portraitX, portraitY));
        } else {
            imageGeneratorButton.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, landscapeX, landscapeY));
        }
        imageGeneratorButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removed first so the centring runs only once for each setupLayout call.
                imageGeneratorButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int viewWidth = imageGeneratorButton.getMeasuredWidth();
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Centres horizontally: a 1080-pixel-wide display and a 200-pixel-wide button give
                // (1080 - 200) / 2 = 440, stored for both orientations.
                portraitX = (size.x - viewWidth) / 2; landscapeX = portraitX;
                if (isPortraitMode()) {
                    imageGeneratorButton.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, portraitX, portraitY));
                } else {
                    imageGeneratorButton.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, landscapeX, landscapeY));
                }
            }
        });
        // Tapping the generator button creates and saves a default overlay item and shows it as a
        // new draggable ImageView.
        imageGeneratorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OverlayPreviewLandscapeActivity.overlayItem = new OverlayImageDetails(-1);
                OverlayPreviewLandscapeActivity.overlayItem.action = "Action";
                OverlayPreviewLandscapeActivity.overlayItem.imagePath = "";
                OverlayPreviewLandscapeActivity.overlayItem.xPos = 125;
                OverlayPreviewLandscapeActivity.overlayItem.yPos = 125;
                OverlayPreviewLandscapeActivity.overlayItem.width = 200;
                OverlayPreviewLandscapeActivity.overlayItem.height = 150;
                OverlayPreviewLandscapeActivity.overlayItem.seekTime = 0;
                OverlayPreviewLandscapeActivity.overlayItem.navigationUrl = "";
                // Orientation 0 marks landscape and 1 marks portrait; the loop at the end of
                // setupLayout filters on this same value.
                if (!isPortraitMode()) {
                    OverlayPreviewLandscapeActivity.overlayItem.orientation = 0;
                } else {
                    OverlayPreviewLandscapeActivity.overlayItem.orientation = 1;
                }
                OverlayPreviewLandscapeActivity.overlayItem.save();
                // The new view is placed at 150,150 at the default 200x150 size, not at the saved
                // xPos/yPos.
                OverlayPreviewLandscapeActivity.overlayLayoutParams = new MyAbsoluteLayout.LayoutParams( OverlayPreviewLandscapeActivity.overlayItem.width, OverlayPreviewLandscapeActivity.overlayItem.height, 150, 150);
                OverlayPreviewLandscapeActivity.overlayImage = new ImageView(getApplicationContext());
                detachFromParent(overlayImage);
                dragLayer.addView(OverlayPreviewLandscapeActivity.overlayImage, OverlayPreviewLandscapeActivity.overlayLayoutParams);
                OverlayPreviewLandscapeActivity.overlayImage.setImageResource(R.drawable.action_green);
                // Gives the view its item's id so onClick and onLongClick can map the view back to
                // the item.
                OverlayPreviewLandscapeActivity.overlayImage.setId(OverlayPreviewLandscapeActivity.overlayItem.getId());
                setOverlayListeners();
                updateHelpText();
            }
        });
        // A shared list; it is loaded from storage only when empty, so later rebuilds reuse what
        // it already holds.
        ArrayList<OverlayImageDetails> items = LicenseManager.scheduledItems;
        if (items.size() == 0) { items.addAll(OverlayImageDetails.getAll()); }
        if (items.size() > 0) {
            try {
                for (OverlayImageDetails itm : items) {
                    // Skips items of the other orientation: in portrait only orientation 1 is
                    // shown, in landscape everything except 1 is shown (for example, 0 shows in
                    // landscape and 1 in portrait).
                    if ((!isPortraitMode() || itm.orientation != 1) && (isPortraitMode() || itm.orientation == 1)) { continue; }
                    addOverlayView(itm, null);
                }
            } catch (Exception e) { Logger2.logError(e); }
        }
    }

    /**
     * Removes the view from its current parent when that parent is a ViewGroup, and does nothing
     * for a view that has no parent.
     */
    private void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) { ((ViewGroup)parent).removeView(view); }
    }

    /**
     * Applies a finished drag's coordinates. When positionEditing is set, the coordinates go to
     * the generator button's position for the current orientation and the flag is cleared.
     * Otherwise they are written to overlayItem and saved.
     */
    public static void setOverlayPosition(int x, int y) {
        if (positionEditing) {
            positionEditing = false;
            if (portraitMode) {
                portraitX = x;
                portraitY = y;
                return;
            }
            landscapeX = x;
            landscapeY = y;
            return;
        }
        overlayItem.xPos = x;
        overlayItem.yPos = y;
        overlayItem.save();
    }

    /**
     * Brings the URL dialog in line with overlayItem.navigationUrl; it runs when the dialog is
     * shown and from onResume.
     */
    private void populateUrlDialog() {
        RadioGroup type = urlDialog.findViewById(R.id.protocolSelector);
        RadioButton http = urlDialog.findViewById(R.id.radio_http);
        RadioButton https = urlDialog.findViewById(R.id.radio_https);
        RadioButton file = urlDialog.findViewById(R.id.radio_file);
        TextView url = urlDialog.findViewById(R.id.enterURL);
        if (!AppHelper.isBlankString(overlayItem.navigationUrl)) {
            // setChecked comes before setText because checking a radio fires the listener that
            // resets the field to the bare scheme; the saved URL is then written over it.
            if (overlayItem.navigationUrl.contains("http://")) {
                http.setChecked(true);
                url.setText(overlayItem.navigationUrl);
            } else if (overlayItem.navigationUrl.contains("https://")) {
                https.setChecked(true);
                url.setText(overlayItem.navigationUrl);
            } else if (overlayItem.navigationUrl.contains("file:///")) {
                file.setChecked(true);
                url.setText(overlayItem.navigationUrl);
            }
        } else {
            http.setChecked(true);
            url.setText("http://");
        }
    }

    /**
     * Creates an ImageView for one item and adds it to the layer. The layoutParams argument is
     * always replaced, so callers can pass null. The image shown is the item's file if one can be
     * loaded, and otherwise the icon for its action.
     */
    public void addOverlayView(OverlayImageDetails item, MyAbsoluteLayout.LayoutParams layoutParams) {
        overlayImage = new ImageView(getApplicationContext());
        // A size inside 75..500 keeps the saved position. Any other size keeps its width and
        // height but moves the view to 150,150; for example, a 600x100 item is placed at 150,150
        // at 600x100.
        if (item.width > 74 && item.width < 501 && item.height > 74 && item.height < 501) {
            layoutParams = new MyAbsoluteLayout.LayoutParams(item.width, item.height, item.xPos, item.yPos);
        }
        else {
            layoutParams = new MyAbsoluteLayout.LayoutParams(item.width, item.height, 150, 150);
        }
        dragLayer.addView(overlayImage, layoutParams);
        // A path that cannot be decoded gives null, and the item's action icon is used instead.
        Drawable draw = Drawable.createFromPath(item.imagePath);
        if (!AppHelper.isBlankString(item.imagePath) && draw != null) {
            overlayImage.setImageDrawable(draw);
        } else if (item.action.equals("Pause")) {
            overlayImage.setImageResource(R.drawable.pause_green);
        } else if (item.action.equals("Play")) {
            overlayImage.setImageResource(R.drawable.play_green);
        } else if (item.action.equals("Restart")) {
            overlayImage.setImageResource(R.drawable.restart_green);
        } else if (item.action.equals("Seek")) {
            overlayImage.setImageResource(R.drawable.seek_green);
        } else if (item.action.equals("Navigate")) {
            overlayImage.setImageResource(R.drawable.web_green);
        } else if (item.action.equals("Action")) {
            overlayImage.setImageResource(R.drawable.action_green);
        } else if (item.action.equals("Next")) {
            overlayImage.setImageResource(R.drawable.next);
        } else if (item.action.equals("Previous")) {
            overlayImage.setImageResource(R.drawable.previous);
        }
        // The view id is the item id, which onClick and onLongClick rely on to find the item
        // again.
        overlayImage.setId(item.getId());
        setOverlayListeners();
    }

    /**
     * Side effect: updates the static portraitMode that setOverlayPosition reads. Both portraitMode
     * and the return value are the "isPortraitMode" extra, which defaults to false.
     */
    public boolean isPortraitMode() {
        // With no extras at all, the mode falls back to landscape.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            portraitMode = extras.getBoolean("isPortraitMode");
            return portraitMode;
        } else {
            portraitMode = false;
            return false;
        }
    }

    /**
     * Routes click, long click and touch on the most recently created overlayImage to this
     * activity; call it right after overlayImage is replaced.
     */
    public void setOverlayListeners() {
        overlayImage.setOnClickListener(this);
        overlayImage.setOnLongClickListener(this);
        overlayImage.setOnTouchListener(this);
    }

    /**
     * Places the help text for the current orientation and picks its message from the scheduled
     * item count: 0 and 1 each show their own text, 2 hides it, and 3 or more leave it unchanged.
     */
    public void updateHelpText() {
        if (isPortraitMode()) {
            helpText.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, 50, 300));
        } else {
            helpText.setLayoutParams(new MyAbsoluteLayout.LayoutParams(-2, -2, 50, 250));
        }
        helpText.setTextColor(-3355444);
        switch (LicenseManager.scheduledItems.size()) {
            case 0:
            helpText.setVisibility(0);
            helpText.setText(R.string.helpTextA);
            return;
            case 1:
            helpText.setVisibility(0);
            helpText.setText(R.string.helpTextB);
            return;
            case 2:
            helpText.setVisibility(8);
            return;
            default:
            return;
        }
    }

    /**
     * Shows at most one toast: a missing file is reported first, then a file that is not an image;
     * a valid image shows nothing.
     */
    public void showImageError(String path) {
        if (!AppHelper.isRegularFile(path)) {
            showToast(getResources().getString(R.string.file_not_found) + " " + path);
        } else if (!AppHelper.isValidImageFile(path)) {
            showToast(getResources().getString(R.string.not_img_file) + " " + path);
        }
    }

    /**
     * The view is passed both as the dragged view and as the drag info, and the layer as the
     * source; the return value of true lets onLongClick consume the event.
     */
    public boolean startDrag(View v) {
        dragController.startDragFromView(v, dragLayer, v, DragController.dragHideMode);
        return true;
    }

    public void showToast(String msg) { Toast.makeText(getApplicationContext(), msg, 0).show(); }

    /**
     * Only in long-press mode, and only for views whose id matches a scheduled item, this loads
     * that item and opens the item menu (dialog 41).
     */
    @Override
    public void onClick(View v) {
        if (touchMode) {
            for (OverlayImageDetails item : LicenseManager.scheduledItems) {
                if (item.getId() == v.getId()) {
                    selectedViewId = v.getId();
                    overlayItem = new OverlayImageDetails(selectedViewId);
                    showDialog(41);
                    return;
                }
            }
        }
    }

    /**
     * dragController must exist before setupLayout, which registers the layer with it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        AppHelper.applyWindowFlags(this, true, SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), false);

        super.onCreate(savedInstanceState);
        dragController = new DragController(this);
        setContentView(R.layout.overlay_draggable);
        AppHelper.applyInsetsToContent(this);
        dragLayer = findViewById(R.id.drag_layer);
        imageGeneratorButton = findViewById(R.id.image_generator);
        helpText = findViewById(R.id.help_text);
        // Stores the generator button's id so onLongClick can tell it apart from overlay views.
        SureVideoSettings.getInstance().setButtonId(String.valueOf(imageGeneratorButton.getId()));
        MainActivity.overlayPreviewLaunched = true;
        // Starts with a blank item so handlers have an object before any overlay is selected.
        overlayItem = new OverlayImageDetails();
        setupLayout();
        updateHelpText();
    }
    /**
     * Dispatches dialog ids: 41 is the item menu, leading to 45 (properties, then 43 icon or 44
     * size), 42 (action, then 38 seek or 47 URL) or delete.
     */
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 38:
            Dialog seekDialog = createSeekTimeDialog();
            seekDialog.setCancelable(false);
            final RadioGroup radioGroup = seekDialog.findViewById(R.id.seekRadioSelector);
            final EditText seekValue = seekDialog.findViewById(R.id.seekvalue);
            if (radioGroup != null && seekValue != null) {
                seekDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        // Each time the dialog appears, the unit is reset to seconds and the value
                        // to 10.
                        radioGroup.check(R.id.rad_sec);
                        seekValue.setText(String.valueOf(10L));
                    }
                });
            }
            seekDialog.show();
            break;
        case 41:
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            ListView modeList = new ListView(this);
            String[] stringArray1 = {"Set Properties", "Set Action", "Delete"};
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, stringArray1);
            modeList.setAdapter(modeAdapter);
            b1.setView(modeList);
            final AlertDialog choice = b1.create();
            choice.setCanceledOnTouchOutside(true);
            choice.show();
            // Set after show(); it is still in place for the first tap because taps are delivered
            // later.
            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    switch (pos) {
                    case 0: showDialog(45); break;
                    case 1: showDialog(42); break;
                    case 2:
                        // The deleted item's view stays in the layer until needsRefresh triggers a
                        // rebuild.
                        overlayItem.delete();
                        needsRefresh = true;
                    }
                    choice.dismiss();
                }
            });
            break;
        case 42:
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            ListView actionList = new ListView(this);
            String[] stringArray = {"Pause", "Play", "Restart", "Seek", "Navigate", "Next", "Previous"};
            ArrayAdapter<String> modeAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
            actionList.setAdapter(modeAdapter1);
            b.setView(actionList);
            final AlertDialog listDialog = b.create();
            listDialog.setCanceledOnTouchOutside(true);
            listDialog.show();
            actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    switch (pos) {
                    case 0: overlayItem.action = "Pause"; overlayItem.save(); break;
                    case 1: overlayItem.action = "Play"; overlayItem.save(); break;
                    case 2: overlayItem.action = "Restart"; overlayItem.save(); break;
                    // The seek dialog opens first, then "Seek" is saved; cancelling that dialog
                    // later resets the action.
                    case 3: showDialog(38); overlayItem.action = "Seek"; overlayItem.save(); break;
                    // Navigate sets the action without saving; the save happens when the URL
                    // dialog's OK handler stores the URL.
                    case 4: showDialog(47); overlayItem.action = "Navigate"; break;
                    case 5: overlayItem.action = "Next"; overlayItem.save(); break;
                    case 6: overlayItem.action = "Previous"; overlayItem.save(); break;
                    }
                    needsRefresh = true;
                    listDialog.dismiss();
                }
            });
            break;
        case 43:
            Dialog fileBrowser = AppHelper.createFileDialog(this, overlayItem.imagePath,
                    SureVideoSettings.getInstance().isActivated(), true, SureVideoSettings.getInstance().isWifiEnabled(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen path is read from the file dialog's edit field with id
                    // android.R.id.edit.
                    String path = ((EditText)((Dialog)dialog).findViewById(android.R.id.edit)).getText().toString();
                    overlayItem.imagePath = path;
                    overlayItem.save();
                    // The path is saved even if it is invalid; the toast only reports the problem,
                    // and addOverlayView later falls back to the action icon.
                    showImageError(path);
                    needsRefresh = true;
                }
            }, true);
            fileBrowser.setTitle("Select Icon");
            fileBrowser.show();
            break;
        case 44:
            final Dialog sizeDialog = createIconSizeDialog();
            // Keeps the keyboard open for numeric entry.
            sizeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            sizeDialog.setCanceledOnTouchOutside(true);
            sizeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public synchronized void onShow(DialogInterface dialog) {
                    ((EditText)sizeDialog.findViewById(R.id.xpos)).setText(String.valueOf(overlayItem.width));
                    ((EditText)sizeDialog.findViewById(R.id.ypos)).setText(String.valueOf(overlayItem.height));
                }
            });
            sizeDialog.show();
            break;
        case 45:
            AlertDialog.Builder b2 = new AlertDialog.Builder(this);
            ListView typeList = new ListView(this);
            String[] typesArray = {"Select Icon", "Set Size"};
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, typesArray);
            typeList.setAdapter(typeAdapter);
            b2.setView(typeList);
            final AlertDialog choice1 = b2.create();
            choice1.setCanceledOnTouchOutside(true);
            choice1.show();
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    switch (pos) {
                    case 0: showDialog(43); break;
                    case 1: showDialog(44); break;
                    }
                    choice1.dismiss();
                }
            });
            break;
        case 47:
            urlDialog = createUrlDialog();
            urlDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            urlDialog.setCanceledOnTouchOutside(true);
            urlDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) { populateUrlDialog(); }
            });
            // Unlike the other cases, this dialog is returned rather than shown here, and
            // showDialog displays it.
            return urlDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * In long-press mode, this starts a drag of the view. For the generator button it sets
     * positionEditing; for any other view it loads the overlay item with the view's id, so
     * setOverlayPosition updates the right target when the drag ends.
     */
    @Override
    public boolean onLongClick(View v) {
        if (touchMode) {
            // Without touch mode no drag is started and the event is not consumed.
            if (!v.isInTouchMode()) {
                showToast("isInTouchMode returned false. Try touching the view again.");
                return false;
            }
            selectedViewId = v.getId();
            if (SureVideoSettings.getInstance().getButtonId().equals(String.valueOf(selectedViewId))) {
                positionEditing = true;
            } else {
                overlayItem = new OverlayImageDetails(selectedViewId);
            }
            return startDrag(v);
        }
        return false;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles which gesture starts a drag; see touchMode.
        if (item.getItemId() == 1) {
            touchMode = !touchMode;
            String msgText = touchMode ? "Changed touch mode. Drag now starts on long touch (click)." : "Changed touch mode. Drag now starts on touch (click).";
            Toast.makeText(getApplicationContext(), msgText, 1).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        super.onResume();
        updateHelpText();
        // Refills the URL dialog on return to the activity, but only when storage permission is
        // still missing.
        if (urlDialog != null && urlDialog.isShowing()) {
            if (!PermissionUtils.hasStoragePermission(this)) { populateUrlDialog(); }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In long-press mode, returning false lets click and long-click handling run.
        if (touchMode) { return false; }
        // Outside long-press mode, the drag starts on the touch event with action code 0, and that
        // event is consumed.
        if (event.getAction() == 0) { return startDrag(v); }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Edits made in dialogs take effect here when focus returns, by clearing every view from
        // the layer and rebuilding it with setupLayout.
        if (needsRefresh) {
            dragLayer.removeAllViews();
            setupLayout();
        }
    }
}
