/*
 * Builds MediaItem2 entries for the current playlist on a background thread while a spinner dialog
 * is shown, then hands the list to a LoadListener. onPreExecute shows the dialog and empties
 * items, doInBackground calls loadItems, and onPostExecute calls finishLoading, which dismisses
 * the dialog and delivers that same list. Each playlist path is paired by position with
 * MainActivity.playlistNames to give the item's tag, and the icon depends on the kind of path: a
 * stream drawable, none for images, embedded artwork for allowed extensions, or a video frame.
 */
package app.media2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailLoadTask extends AsyncTask {

    private LoadListener listener;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Filled by loadItems and handed to the listener by reference, not copied.
     */
    public ArrayList items=new ArrayList();
    MediaItem2 currentItem = new MediaItem2();
    /**
     * Working drawable for the current file; reset before each allowed-extension file so a
     * previous file's artwork is not reused.
     */
    private Drawable pendingDrawable;

    public ThumbnailLoadTask(Context context, LoadListener listener) {
        Logger2.logEntering();
        this.listener = listener;
        this.context = context;
        Logger2.logExiting();
    }

    /**
     * Creates and shows the dialog only when none exists; if creation fails the error is logged
     * and progressDialog may stay null.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Loads the playlist items of MainActivity into the item list.
     * @param paths -not used.
     * @return null;
     */

    protected String loadItems(String... paths) {
        try {
            Logger2.logEntering();

            PlaybackHelper.startPlaylistPlayback(SureVideoSettings.getInstance().getAppContext(),
                    true,null);
            Logger2.logInfo("asyn do back "+MainActivity.playlistPaths.size());
            int playlistIndex = 0;
            for(String s: MainActivity.playlistPaths){
                // originalPath is the resolved original path when it differs from the decoded
                // path, else the "$$" marker that MediaGridAdapter treats as no display name.
                String originalPath = !PlayListDetails.resolveOriginalPath(s).equals(PlaybackHelper.decodeUrl(s))
                        ?PlayListDetails.resolveOriginalPath(s):"$$";
                // Stream paths are not checked on disk; the URL serves as both path and name.
                if (s.startsWith("http") || s.startsWith("https") || s.startsWith("rtp") || s.startsWith("rtsp")){
                    currentItem = new MediaItem2(s, s,
                             SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.url_stream),
                            originalPath, MainActivity.playlistNames.get(playlistIndex));
                            items.add(currentItem);
                }else {
                    final File file = new File(PlaybackHelper.decodeFileName(s));
                    // Missing files and directories add no item, but playlistIndex still advances
                    // below so later tags stay paired with their paths.
                    if(!file.isDirectory() && file.exists()) {
                        String name = file.getName();
                        // With extensions hidden, only the last suffix is cut; "clip.part.mp4"
                        // becomes "clip.part", and a name with no dot is kept whole.
                        if(SureVideoSettings.getInstance().isEnableHideFileExtension() && name.lastIndexOf(".") >= 0) {
                            name = name.substring(0, name.lastIndexOf("."));
                        }

                        // Image paths get a null icon, which makes MediaGridAdapter load the
                        // picture from the path itself.
                        if(s.endsWith(".png") || s.endsWith(".jpg") || s.endsWith(".JPG")
                                || s.endsWith(".bmp") || s.endsWith(".jpeg") || s.endsWith(".gif")){
                            currentItem = new MediaItem2(file.getAbsolutePath(), name,
                                   null,originalPath,MainActivity.playlistNames.get(playlistIndex));
                            items.add(currentItem);
                        }else if(AppHelper.hasAllowedExtension(s,context)){

                            pendingDrawable = null;
                                // The retriever is released in finally whether reading the artwork
                                // succeeds or throws; a failure leaves pendingDrawable null so the
                                // default audio image is used.
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                try {
                                    mmr.setDataSource((file.getAbsolutePath()), new HashMap<String, String>());
                                    byte[] artwork = mmr.getEmbeddedPicture();
                                    if (artwork != null) {
                                        Bitmap bMap = BitmapFactory.decodeByteArray(mmr.getEmbeddedPicture(), 0, artwork.length);
                                        pendingDrawable = new BitmapDrawable(bMap);
                                    }
                                } catch (Exception ex) {
                                    Logger2.logError(ex);
                                } finally {
                                    try {
                                        mmr.release();
                                    } catch (Exception ex) {
                                        Logger2.logError(ex);
                                    }
                                }
                            if (pendingDrawable == null) {
                                pendingDrawable = SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.default_audio_image);
                            }
                            currentItem = new MediaItem2(file.getAbsolutePath(), name,
                                    pendingDrawable,originalPath,MainActivity.playlistNames.get(playlistIndex));
                            items.add(currentItem);
                        }else {
                            // A seek interval of -1 selects the platform micro thumbnail; any
                            // other value asks PlaybackHelper for a frame at that interval.
                            if (SureVideoSettings.getInstance().getThumbnailFrameSeekInterval() == -1) {
                                pendingDrawable = new BitmapDrawable(SureVideoSettings.getInstance().getAppContext().getResources(),
                                        ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND));
                            } else {
                                pendingDrawable = new BitmapDrawable(SureVideoSettings.getInstance().getAppContext().getResources(), PlaybackHelper.getVideoFrame(file.getAbsolutePath(), SureVideoSettings.getInstance().getThumbnailFrameSeekInterval()));
                            }
                            // Both branches above build a BitmapDrawable, so the cast holds; a
                            // null bitmap means no frame was obtained and the unknown-extension
                            // image is used instead.
                            if (((BitmapDrawable) pendingDrawable).getBitmap() == null) {
                                pendingDrawable = null;
                            }
                            if(pendingDrawable!=null){
                                currentItem = new MediaItem2(file.getAbsolutePath(), name,
                                        pendingDrawable,originalPath,MainActivity.playlistNames.get(playlistIndex));
                                items.add(currentItem);
                            }
                            else{
                                currentItem = new MediaItem2(file.getAbsolutePath(), name,
                                        SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.unknownextension),originalPath,MainActivity.playlistNames.get(playlistIndex));
                                items.add(currentItem);
                            }
                        }
                    }

                }
                // Advances for every path, skipped ones included; if playlistNames is shorter than
                // playlistPaths the lookup throws, the outer catch logs it and the scan ends,
                // keeping the items already added.
                playlistIndex++;
            }
            Logger2.logExiting();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        // The result is always null; the list travels through items instead.
        return null;
    }

    /**
     * Runs on the UI thread via onPostExecute; if progressDialog is null the resulting exception
     * is caught and logged, and the listener is still called.
     */
    protected void finishLoading(String result) {
        super.onPostExecute(result);
        Logger2.logEntering();
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Message msg = new Message();
        msg.obj = items;
        if (listener != null) {
            listener.onItemsLoaded(items);
        }
        Logger2.logExiting();
    }

    @Override
    protected Object doInBackground(Object[] paths) {
        // The task is started without paths, and loadItems does not read any.
        return loadItems();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoading((String) result);
    }

    /**
     * Runs before the background work, so the dialog is up and items is empty before loadItems
     * starts adding to it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
        Logger2.logEntering();
        if (!items.isEmpty())
            items.clear();
        Logger2.logExiting();
    }

    /**
     * Receives the loaded list once on the UI thread after loading ends.
     */
    public interface LoadListener {
        void onItemsLoaded(ArrayList items);
    }
}
