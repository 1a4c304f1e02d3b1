/*
 * Shows media albums as a grid of thumbnails over a wallpaper background, and inherits tap
 * counting from BaseFragment. When album view is enabled and alternate mode, the player and the
 * custom view are all off, onCreateView checks the trial and promo files, sets up the trial
 * banner, paints the background and sizes the grid. It then starts a ThumbnailLoadTask, which
 * reports back through onItemsLoaded. That callback stores the items for click lookup and rebuilds
 * the adapter. Clicking a cell opens AlbumMediaPlayerActivity with that item's path and tag.
 */
package app.mediaview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.media2.MediaGridAdapter;
import app.media2.MediaItem2;
import app.media2.ThumbnailLoadTask;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.MessageHandler;

import java.io.File;
import java.util.ArrayList;

public class AlbumFragment extends BaseFragment implements MessageHandler, ThumbnailLoadTask.LoadListener{


    /**
     * Items bound to the grid, replaced as a whole by onItemsLoaded. Click positions index into
     * this list, so it must be the same list the adapter was built from.
     */
    private ArrayList items = new ArrayList();
    private GridView gridView;
    private RelativeLayout rootLayout;
    private AlbumFragment cachedFragment = null;
    private MediaGridAdapter adapter;
    /**
     * Set by either onAttach overload when the host is a MainActivity and handed to each new
     * ThumbnailLoadTask; it stays null for any other host.
     */
    public MainActivity mainActivity2;
    /**
     * Static, so every instance shares them. checkMediaFiles refreshes them, and loadBackground
     * and applyBackground read them to choose the wallpaper path and its gravity.
     */
    public static boolean hasTrialFile, hasPromoFile;
    private long lastLoadTime = 0;
    private long createdTime = System.currentTimeMillis();
    /**
     * Latest load task; loadAlbums creates a new one only when this is null or finished, so two
     * loads never run from here at once.
     */
    private ThumbnailLoadTask loadTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.album_view_fragment, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayout);
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        gridView.setOnTouchListener(this);

        // Same four-part gate as in loadAlbums and setGridAdapter: album view on, alternate mode
        // off, player not shown, custom view off.
        if (SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isAlternateMode()
                && !MainActivity.isPlayerShown && !SureVideoSettings.getInstance().isEnableCustomView()) {
            // Must run before loadBackground, which reads the static flags set here to pick the
            // trial wallpaper.
            checkMediaFiles();
            setupTrialBanner(rootView);
            loadBackground();
            configureGrid(gridView);
        }

        // Called outside the gate, but loadAlbums checks the same condition itself, so nothing
        // loads when the gate fails.
        loadAlbums();

        // Retry once if the grid is still empty after a few seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // getChildCount counts laid-out cells, so an empty result list also triggers the
                // retry; loadAlbums still skips it if the first task has not finished.
                if (gridView != null && gridView.getChildCount() == 0) {
                    loadAlbums();
                }
            }
        }, 5000);

        return rootView;
    }

    /**
     * Sizes the columns and spacing from PlaybackHelper's values for the current activity and
     * wires item clicks; a null grid is left alone.
     */
    private void configureGrid(final GridView gv) {
        if (gv != null) {
            int padding = PlaybackHelper.computeIconPadding(getActivity());
            int columnSize = PlaybackHelper.computeIconSize(getActivity());
            gv.setColumnWidth(columnSize);
            gv.setVerticalSpacing(padding);
            gv.setHorizontalSpacing(padding);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // The position comes straight from the adapter and is used as an index into
                    // items, so the two lists must hold the same order.
                    MediaItem2 item = (MediaItem2) items.get(position);
                    Intent intent = new Intent(getActivity(), AlbumMediaPlayerActivity.class);
                    intent.putExtra("FILE PATH", item.path);
                    intent.putExtra("plalistName", item.tag);
                    startActivity(intent);
                }

            });
        }

    }

    /**
     * Picks the drawable in priority order: the progress image when setProgress is true, else bmp
     * when non-null, else the default drawable. For example, setProgress true with a non-null bmp
     * still shows the progress image. A trial wallpaper fills the grid, while any other image is
     * centred. Any exception, including a failed BitmapDrawable cast, is logged and the background
     * stays as it was.
     */
    private void applyBackground(final Bitmap bmp, final boolean setProgress) {
        try {
            BitmapDrawable bd = null;
            if (setProgress)
                bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.sand_clock));
            else if (bmp != null)
                bd = new BitmapDrawable(getResources(), bmp);
            if (bd == null) {
                bd = (BitmapDrawable) (getActivity().getResources().getDrawable(R.drawable.surevideo3));
            }
            if (hasTrialFile) {
                bd.setGravity(Gravity.FILL);
            } else {
                bd.setGravity(Gravity.CENTER);
            }
            setBackgroundIfNotNull(gridView, bd);

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Shared by applyBackground and the Glide callback; a null view or drawable leaves the view's
     * background untouched.
     */
    public static void setBackgroundIfNotNull(View vg, Drawable d) {
        if (vg != null && d!=null) {
            vg.setBackground(d);
        }
    }

    /**
     * Chooses the path from two sources: the trial wallpaper when its file exists, otherwise the
     * portrait or landscape wallpaper for the current orientation. A blank path shows the default
     * image. An http URL shows the progress image and then loads the bitmap asynchronously. A
     * regular file is decoded at once. Any other non-blank path leaves the background unchanged.
     */
    private void loadBackground() {
        try {
            final String tpath;
            if (hasTrialFile) {
                tpath = LicenseManager.wallpaperPath;
            } else {
                Configuration config = getActivity().getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    tpath = SureVideoSettings.getInstance().getPortraitWallpaperPath();
                else
                    tpath = SureVideoSettings.getInstance().getLandscapeWallpaperPath();
            }

            final File cacheDir = getActivity().getCacheDir();
            if (AppHelper.isBlankString(tpath))
                applyBackground(null, false);
            else {
                if (AppHelper.isHttpUrl(tpath)) {
                    // Show the progress image until the remote one has loaded
                    applyBackground(null, true);
                    Glide.with(this)
                            .asBitmap()
                            .load(tpath)
                            .into(new CustomTarget<Bitmap>(gridView.getWidth(), gridView.getHeight()) {
                                @Override
                                public void onResourceReady(Bitmap bmp, Transition<? super Bitmap> transition) {
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
                                    setBackgroundIfNotNull(gridView, bd);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } else if (AppHelper.isRegularFile(tpath)) {
                    // Decoded on the calling thread, with the screen dimensions passed as the
                    // target size.
                    applyBackground(AppHelper.loadCachedBitmap(tpath, SureVideoSettings.screenWidth,
                            SureVideoSettings.screenHeight, SureVideoSettings.getInstance().getAppContext(), null), false);
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Each flag records only whether the file exists on disk at the time of the call.
     */
    private void checkMediaFiles() {
        hasTrialFile = new File(LicenseManager.wallpaperPath).exists();
        hasPromoFile = new File(LicenseManager.thumbnailPath).exists();
    }

    /**
     * Looks up views through the inflated root, since getView() is still null while onCreateView
     * runs. The banner and its image are shown only when LicenseManager.isKeyValidNow returns true
     * and are hidden otherwise; bringToFront raises the frame above its siblings. A missing view
     * throws inside the try and is only logged.
     */
    private final void setupTrialBanner(final View rv) {
        Logger2.logEntering();
        try {
            FrameLayout layout = (FrameLayout) rv.findViewById(R.id.trialFrameLayout);
            ImageView imgTrial = (ImageView) rv.findViewById(R.id.trialimageView);

            layout.bringToFront();

            boolean isTrial = LicenseManager.isKeyValidNow();
            layout.setVisibility(isTrial ? View.VISIBLE : View.GONE);
            imgTrial.setVisibility(!isTrial ? View.GONE : View.VISIBLE);
            // A second lookup returns the same frame; removing its background leaves only its
            // children drawn.
            if (isTrial)
                ((FrameLayout) rv.findViewById(R.id.trialFrameLayout)).setBackgroundDrawable(null);
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Same visibility rule as setupTrialBanner, but reached from onResume through getView(), so it
     * relies on the view already existing; a null view throws and is logged.
     */
    private final void updateTrialBanner() {
        Logger2.logEntering();
        try {
            FrameLayout layout = (FrameLayout) getView().findViewById(R.id.trialFrameLayout);
            ImageView imgTrial = (ImageView) getView().findViewById(R.id.trialimageView);

            layout.bringToFront();

            boolean isTrial = LicenseManager.isKeyValidNow();
            if (isTrial) {
                layout.setVisibility(View.VISIBLE);
                imgTrial.setVisibility(View.VISIBLE);
                layout.setBackgroundDrawable(null);
            } else {
                layout.setVisibility(View.GONE);
                imgTrial.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    public void loadAlbums() {
        if (SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isAlternateMode()
                && !MainActivity.isPlayerShown && !SureVideoSettings.getInstance().isEnableCustomView()) {
            // An AsyncTask instance can execute only once, so each load creates a fresh task; a
            // pending or running task blocks a new one.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new ThumbnailLoadTask(mainActivity2, this);
                loadTask.execute();
            }
        }
    }

    /**
     * The parameter shadows the items field; only onItemsLoaded keeps the two in step. The adapter
     * is rebuilt only when the grid, the list and the activity are all present. The background is
     * then reloaded under the usual gate, whether or not the adapter was replaced.
     */
    public void setGridAdapter(ArrayList items){
        Logger2.logEntering();
        try {
            if (gridView != null && items != null) {
                Logger2.logInfo("setGridAdapter " + items.size());
                if (getActivity() != null) {
                    adapter = new MediaGridAdapter(getActivity(), R.layout.grid_row_items, items);
                    // Detaching the old adapter before attaching the new one, then invalidating,
                    // makes every visible cell redraw from the new list.
                    gridView.setAdapter(null);
                    gridView.setAdapter(adapter);
                    gridView.invalidateViews();
                }
            }

            if (SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isAlternateMode()
                    && !MainActivity.isPlayerShown && !SureVideoSettings.getInstance().isEnableCustomView()) {
                loadBackground();
            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The wallpaper depends on the screen orientation
        super.onConfigurationChanged(newConfig);
        // Not gated, unlike the other callers, so the wallpaper for the new orientation is
        // reloaded even when album view is off.
        loadBackground();
    }

    @Override
    public void onAttach(Activity activity) {
        // The super call also sets BaseFragment's mainActivity; this class keeps its own copy in
        // mainActivity2. When both overloads run for one attach, each assigns the same activity.
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity2 = (MainActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity2 = (MainActivity) context;
        }
    }


    /**
     * Called by ThumbnailLoadTask with the loaded items; shows them in the grid.
     */
    @Override
    public void onItemsLoaded(ArrayList loadedItems) {
        Logger2.logEntering();
        // Stored before the adapter is built, so clicks resolve against the list the grid shows.
        this.items = loadedItems;
        setGridAdapter(loadedItems);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        Object obj = msg.obj;

        // Code 54 applies the Bitmap in obj as the background; when obj is not a Bitmap,
        // applyBackground falls back to the default image.
        if (what == 54) {
            Bitmap bmp = (obj instanceof Bitmap) ? (Bitmap) obj : null;
            applyBackground(bmp, false);

        } else {

            if (obj != null) {
                ArrayList loadedItems = (ArrayList) obj;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // This gate omits the alternate-mode and player checks, so the banner and background
        // refresh on every resume while album view is on and custom view is off.
        if (SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isEnableCustomView()) {
            updateTrialBanner();
            loadBackground();

        }
    }

}
