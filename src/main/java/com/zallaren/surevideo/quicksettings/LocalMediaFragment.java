/*
 * Shows the device's external image, video and audio files from MediaStore in a grid and lets the
 * user add them to the playlist held by a PlaylistDetailFragment, which is found in the activity's
 * fragment manager under its class name tag. onCreate handles the storage permission, then
 * loadMediaFiles reads the query on a background task and swaps the results into the shared
 * mediaItems list, marking each item already in the playlist as selected. MediaAdapter draws
 * straight from that list. A tap on an unselected item animates it, stores its position in
 * pendingMessage and sends message 83 to playlistHandler, which adds the path to the playlist and
 * refreshes it. refreshSelection re-syncs the selected flags with the playlist later.
 */
package com.zallaren.surevideo.quicksettings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.surevideo.R;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import app.permission.BuildFlags;
import app.settings.AppPreferences;
import app.settings.BooleanCallback;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import model.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class LocalMediaFragment extends Fragment {
    /**
     * Holds MediaItem objects whose indexes match adapter positions; it is filled as a whole in
     * onPostExecute on the main thread and read by the adapter and by playlistHandler.
     */
    private List mediaItems = new ArrayList();
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated only when still null, so it outlives view recreation;
     * loadMediaFiles can finish before it exists, which is why its callback checks for null.
     */
    public MediaAdapter adapter;
    /**
     * Set again on each item tap and read later by playlistHandler, so the handler works with
     * whatever fragment the last tap found.
     */
    public Fragment playlistFragment;
    /**
     * Never sent itself; it only carries the tapped position in arg1 for playlistHandler, which
     * receives a separate empty message with what 83.
     */
    public Message pendingMessage;

    public static String[] dataProjection = {MediaStore.MediaColumns.DATA};
    public static String[] idProjection = {MediaStore.MediaColumns._ID};

    /**
     * Reads the outer mediaItems list directly, so the item count and the bound data are whatever
     * that list holds when a layout pass runs.
     */
    public class MediaAdapter extends RecyclerView.Adapter {
        private Context context;

        public MediaAdapter(Context context) {
            this.context = context;
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder {
            final TextView fileNameView;
            final ImageView iconView;
            final TextView addedView;

            MediaViewHolder(View view) {
                super(view);
                fileNameView = (TextView) view.findViewById(R.id.grid_file_name);
                iconView = (ImageView) view.findViewById(R.id.grid_file_icon);
                addedView = (TextView) view.findViewById(R.id.grid_file_added);
                // Setting a no-op listener makes the item view clickable; the tap that adds to the
                // playlist is handled by the RecyclerItemClickListener on the RecyclerView.
                view.setOnClickListener(emptyClickListener);
            }

            /**
             * The shown name is rebuilt from base name and extension, e.g.
             * "/sdcard/Movies/clip.mp4" gives "clip" + "." + "mp4" = "clip.mp4"; a path with no
             * extension such as "/a/readme" gives "readme." with a trailing dot.
             */
            public void bind(MediaItem item) {
                if (item.path != null) {
                    String filename = FilenameUtils.getBaseName(item.path);
                    filename += "." + FilenameUtils.getExtension(item.path);
                    fileNameView.setText(filename);
                } else {
                    fileNameView.setText("");
                }

                // Both branches set the text and the drawable, so a recycled holder does not keep
                // the check mark or "+" from an earlier row.
                if (item.selected) {
                    addedView.setText("");
                    addedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_medialist_item_check, 0, 0, 0);
                } else {
                    addedView.setText("+");
                    addedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    addedView.setTextColor(Color.WHITE);
                }
                if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    fileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_audio, 0);
                } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    fileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_video, 0);
                } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    fileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_img, 0);
                }
                // The type placeholder is set before any asynchronous load so a recycled view does
                // not show the previous row's thumbnail while the new one loads.
                if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_image);
                } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_audio);
                } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_video);
                }
                try {
                    // Images go through Picasso, resized to a _60sdp square and center-cropped;
                    // video and audio thumbnails are delegated to the activity's
                    // quickSettingsHelper, which needs the host to be a QuickSettingsHomeActivity.
                    if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        Picasso.get().load(new File(item.path))
                                .placeholder(R.drawable.qs_medialist_item_image)
                                .error(R.drawable.qs_medialist_item_image)
                                .resize(
                                        (int) getResources().getDimension(R.dimen._60sdp),
                                        (int) getResources().getDimension(R.dimen._60sdp))
                                .centerCrop()
                                .noFade()
                                .into(iconView);
                    } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            || item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                        ((QuickSettingsHomeActivity) getActivity()).quickSettingsHelper.loadThumbnail(item.path, item.mediaType, iconView);
                    } else {
                        iconView.setImageResource(0);
                    }
                } catch (Throwable t) {
                    // Any failure here, including a failed cast of the activity, is only logged;
                    // the row keeps the placeholder and drawables already set above.
                    Logger2.logError(t);
                }
            }
        }

        public MediaItem getItem(int index) {
            // No bounds check; an index at or past mediaItems.size() throws
            // IndexOutOfBoundsException.
            return (MediaItem) mediaItems.get(index);
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; passing
            // the parent still gives the inflated view its layout params.
            return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.qs_item_media_file_deatils, parent, false));
        }

        public void bindItem(MediaViewHolder holder, int index) {
            holder.bind((MediaItem) mediaItems.get(index));
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates MediaViewHolder
            // instances.
            bindItem((MediaViewHolder) holder, position);
        }
    }

    /**
     * path is an absolute file path, mediaType is one of the MediaStore media type constants, and
     * selected mirrors whether the playlist already contains path.
     */
    protected class MediaItem {
        String path;
        int mediaType;
        boolean selected;

        MediaItem(String path, int mediaType, boolean selected) {
            this.path = path;
            this.mediaType = mediaType;
            this.selected = selected;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items are equal when both paths are non-null and match after trimming, e.g.
            // "/a/b.mp3" and "/a/b.mp3 "; otherwise equality falls back to object identity.
            if ((obj != null && obj instanceof MediaItem)) {
                String second = ((MediaItem) obj).path;
                if (second != null && path != null) {
                    if (second.trim().equals(path.trim())) {
                        return true;
                    }
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Queries external storage for image, video and audio rows ordered by media type. The list is
     * rebuilt only when a PlaylistDetailFragment is registered under its class name tag; otherwise it is
     * left unchanged.
     */
    private void loadMediaFiles() {
        // Needs an attached activity; it is called from onCreate, onActivityResult and the
        // permission callback.
        ContentResolver cr = getActivity().getContentResolver();
        // Built as three OR-ed equality terms on MEDIA_TYPE with no selection arguments, so rows
        // of any other media type are excluded.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO +
                " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

        // Sorting by MEDIA_TYPE ascending groups the grid by type; the query sets no order within
        // a type.
        final Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.DISPLAY_NAME
                },
                selection,
                null,
                MediaStore.Files.FileColumns.MEDIA_TYPE + " ASC");

        // The playlist is found by the tag equal to its class name, so it has to be added under
        // that exact tag for anything to load.
        Fragment playlistFrag = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
        if (playlistFrag != null && playlistFrag instanceof PlaylistDetailFragment) {
            final PlaylistDetailFragment playlist = (PlaylistDetailFragment) playlistFrag;
            // The cursor is read and closed in doInBackground, off the main thread; only
            // onPostExecute touches mediaItems and the adapter.
            new AsyncTask<Void, Void, Void>() {
                private final List loaded = new ArrayList();

                protected Void doInBackground(Void... params) {
                    // A separate list is filled off the main thread; it replaces the displayed
                    // contents and the adapter is told about it only in onPostExecute.
                    loaded.clear();
                    while (cursor.moveToNext()) {
                        // The DATA column is turned into an absolute path so it matches the form
                        // passed to playlist.containsPath and addItem.
                        String path = new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))).getAbsoluteFile().getAbsolutePath();
                        // Items already in the playlist start selected, so they show the check
                        // mark and a tap on them only reports that they were already added.
                        if (!playlist.containsPath(path)) {
                            loaded.add(new MediaItem(path, cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), false));
                        } else {
                            loaded.add(new MediaItem(path, cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), true));
                        }
                    }
                    // The cursor is closed after it has been read to the end.
                    cursor.close();
                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Clearing and refilling on the main thread in one step means the adapter
                    // never sees a half-filled list.
                    mediaItems.clear();
                    mediaItems.addAll(loaded);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        } else if (cursor != null) {
            // With no playlist fragment the cursor is closed right away and mediaItems keeps its
            // previous contents.
            cursor.close();
        }
    }

    /**
     * Loads the media list once the storage permissions have been granted.
     */
    private void onStoragePermissionResult(final boolean permissionGranted) {
        // On denial nothing is loaded and the grid stays empty.
        if (permissionGranted) {
            loadMediaFiles();
        }
    }

    private static void logPermissionDenied() {
        Log.d("cancel", "onPermissionDenied: ");
    }

    public void refreshSelection() {
        // Needs adapter to exist, i.e. onViewCreated must have run; every item's selected flag is
        // recomputed from the playlist, then the whole grid is redrawn.
        Fragment playlistFragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
        if (playlistFragment != null && playlistFragment instanceof PlaylistDetailFragment) {
            PlaylistDetailFragment playlist = (PlaylistDetailFragment) playlistFragment;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.getItem(i).selected = playlist.containsPath(adapter.getItem(i).path);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code that onCreate passes to showPermissionDialog; the permission is
        // checked again because resultCode is not used.
        if (requestCode == 1002) {
            if (PermissionUtils.hasStoragePermission(getActivity())) {
                loadMediaFiles();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the runtime permission flag is off, both checks are skipped and the list loads at
        // once.
        if (BuildFlags.runtimePermissions) {
            String[] permissions = RunTimePermissionActivity.STORAGE_PERMISSIONS;
            // If a stored flag is set for these permissions, the permission is still missing and a
            // rationale should be shown, the dialog is shown and loading waits for
            // onActivityResult; a cancel only logs.
            if (AppPreferences.anyFlagSet(permissions)
                    && !PermissionUtils.hasStoragePermission(getActivity())
                    && PermissionUtils.shouldShowRationale(getActivity(), permissions)) {
                PermissionUtils.showPermissionDialog(getActivity(), permissions, 1002, this, () -> logPermissionDenied());
                return;
            }

            // Check if we have storage permission
            if (!PermissionUtils.hasStoragePermission(getActivity())) {
                BooleanCallback resultHandler = this::onStoragePermissionResult;
                PermissionUtils.startPermissionCheck(getActivity(), permissions, resultHandler);
                return;
            }
        }

        // Reached only when the flag is off or the permission is already held.
        loadMediaFiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qs_fragment_media_local, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Reused if present so items and selection state survive a view rebuild.
            if (adapter == null) {
                adapter = new MediaAdapter(getActivity());
            }
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLocalMedia);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            // Add, remove and move animations each run for 1000 ms.
            animator.setAddDuration(1000);
            animator.setRemoveDuration(1000);
            animator.setMoveDuration(1000);
            recyclerView.setItemAnimator(animator);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // The column count comes from a resource, so it can differ by screen configuration.
            int gridColumnCount = getResources().getInteger(R.integer.media_grid_column_count);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColumnCount);
            recyclerView.setLayoutManager(layoutManager);
            // Redraws every item 500 ms after setup, picking up changes to mediaItems made in that
            // time.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500);

            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Locks on the tapped view; clicks arrive on the main thread.
                            synchronized (view) {
                                try {
                                    playlistFragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
                                    Snackbar snackbar;
                                    // Adds only when a playlist fragment is present and the item
                                    // is not yet selected; in every other case, including a
                                    // missing playlist, the "already added" message is shown.
                                    if (playlistFragment != null && playlistFragment instanceof PlaylistDetailFragment && !adapter.getItem(position).selected) {
                                        // Moves the item by (-100 - x, -20 - y) from its place,
                                        // e.g. a view at x=300, y=50 slides by -400 and -70,
                                        // ending near (-100, -20) in its parent's coordinates.
                                        Animation anim = new TranslateAnimation(0.0f, -100.0f - view.getX(), 0.0f, -20.0f - view.getY());
                                        anim.setDuration(500);
                                        view.startAnimation(anim);

                                        // The position travels in pendingMessage.arg1 while the
                                        // handler gets only what 83, so a second tap before
                                        // handling overwrites the position.
                                        pendingMessage = new Message();
                                        pendingMessage.arg1 = position;
                                        playlistHandler.sendEmptyMessage(83);
                                        // Marked selected at once, so a repeat tap is rejected
                                        // even before playlistHandler has run.
                                        adapter.getItem(position).selected = true;
                                        adapter.notifyItemChanged(position);
                                        snackbar = Snackbar.make(recyclerView, getString(R.string.addedToPlaylist), Snackbar.LENGTH_SHORT).setAction("Action", null);
                                    } else {
                                        snackbar = Snackbar.make(recyclerView, getString(R.string.alreadyAddedInPlaylist), Snackbar.LENGTH_SHORT).setAction("Action", null);
                                    }
                                    snackbar.show();
                                } catch (Exception e) {
                                    Logger2.logError(e);
                                }
                            }
                        }
                    })
            );
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    // Adds the clicked item to the playlist and refreshes the playlist views
    public Handler playlistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 83: {
                    // The path is looked up by position when the message is handled, so it
                    // reflects mediaItems at that moment; the playlist is then applied and its
                    // views refreshed.
                    if (playlistFragment != null && pendingMessage != null) {
                        ((PlaylistDetailFragment) playlistFragment).addItem(adapter.getItem(pendingMessage.arg1).path);
                    }
                    ((PlaylistDetailFragment) playlistFragment).applyCurrentPlaylist(false);
                    ((PlaylistDetailFragment) playlistFragment).refreshViews();
                }
                break;
            }
        }
    };
}
