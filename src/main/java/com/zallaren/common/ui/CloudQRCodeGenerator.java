/*
 * Displays the cloud ID held in the static qrContent as a QR code and can save that code as a PNG.
 * onCreate returns to the app's launch screen when the shared settings store is missing; otherwise
 * it labels the ID and renders the code into qrImageView. saveToFile chooses between a permission
 * dialog, a runtime permission request or a direct export. The dialog path comes back through
 * onActivityResult and the runtime path through onPermissionResult, and both end in exportQrImage
 * once storage access is granted.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;

import app.permission.BuildFlags;

public class CloudQRCodeGenerator extends CustomActivity {

    /**
     * Request code shared by showPermissionDialog and onActivityResult to recognise the return
     * from the permission dialog.
     */
    final private int permissionRequestCode = 201;

    ImageView qrImageView;

    /**
     * Static payload read in onCreate; it is both the text rendered into the QR code and part of
     * the exported file name.
     */
    public static String qrContent = "";

    /**
     * A BitmapDrawable already wraps a bitmap, so it is returned directly. Other drawables are
     * drawn onto a new ARGB canvas of their intrinsic size.
     */
    private final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }

    private void generateQrCode() {
        Writer newWriter = new QRCodeWriter();
        // The content is URI-encoded first, so the QR code carries the encoded form rather than
        // the raw text.
        String codedString = Uri.encode(qrContent, "ISO-8859-1");
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = newWriter.encode(codedString, BarcodeFormat.QR_CODE, 350, 350);
            bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
            // Copies the 350x350 bit matrix pixel by pixel: set modules become black and the rest
            // white.
            for (int x = 0; x < 350; x++) {
                for (int y = 0; y < 350; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            Logger2.logError(e);
        }
        // On a WriterException, bitmap stays null and the image view is left untouched.
        if (bitmap != null) {
            qrImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == permissionRequestCode){
            if (PermissionUtils.hasStoragePermission(this)) {
                exportQrImage();
            } else {
                int stringResId = BuildFlags.useAlternateMessage ? ResourceIds.permissionDeniedAlternate : ResourceIds.permissionDenied;
                Toast.makeText(this, getString(stringResId), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the settings store the screen cannot apply its flags, so it opens the app's
        // launch activity and closes itself.
        if (ImportExportSettings.settingsStore == null) {
            try {
                Logger2.logInfo("Pref was null so going back to package launch><");
                String packageName = getApplicationContext().getPackageName();
                Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (Exception ex) {
                // ignore exception
            }
            finish();
            return;
        }

        AppHelper.applyWindowFlags(this,
                ImportExportSettings.settingsStore.isWifiEnabled(),
                ImportExportSettings.settingsStore.isActivated(),
                false);
        if (qrContent.length() < 9) {
            onBackPressed();
        }
        setContentView(LayoutIds.cloudQrCodeGenerator);
        AppHelper.applyInsetsToContent(this);
        qrImageView = (ImageView) findViewById(ViewIds.qrCodeImage);
        TextView cloudIdTextView = (TextView) findViewById(ViewIds.cloudIdText);
        cloudIdTextView.setText(cloudIdTextView.getText() + " " + qrContent);
        generateQrCode();
    }

    public void onGoBackClick(View v) {
        onBackPressed();
    }

    private void onPermissionResult(boolean isGranted) {
        if (isGranted) {
            exportQrImage();
        }
    }

    public void saveToFile(View v) {
        final String[] permissionsToRequest = RunTimePermissionActivity.storagePermissions;
        // The explanation dialog is used only when a listed flag is set, access is missing and the
        // user has permanently refused; noOp is passed as its callback.
        if (AppPreferences.anyFlagSet(permissionsToRequest) &&
                !PermissionUtils.hasStoragePermission(this) &&
                PermissionUtils.isPermanentlyDenied(this, permissionsToRequest)) {
            PermissionUtils.showPermissionDialog(this, permissionsToRequest, permissionRequestCode, null, CloudQRCodeGenerator::noOp);
        } else if (!PermissionUtils.hasStoragePermission(this)) {
            PermissionUtils.startPermissionCheck(this, permissionsToRequest, this::onPermissionResult);
        } else {
            exportQrImage();
        }
    }

    private static void noOp() {
    }

    public void exportQrImage() {
        Bitmap bitmap;
        FileOutputStream outputStream;
        try {
            bitmap = drawableToBitmap(qrImageView.getDrawable());
            // The file name is qr_ plus the raw content, e.g. qrContent "ABC123456" gives
            // qr_ABC123456.png in the export directory.
            File pictureFile = new File(AppHelper.getExportDirectory() , "qr_" + qrContent + ".png");
            outputStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG,90,outputStream);
            outputStream.close();
            Logger2.logInfo("Successfully exported to:" + pictureFile.getAbsolutePath());
            Toast.makeText(this, getString(ResourceIds.exportedTo) + pictureFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            Logger2.logError(exception);
            Toast.makeText(this, exception.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
