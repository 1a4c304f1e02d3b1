/*
 * Lets the user build a grid of media entries from typed URLs and push tapped entries into the
 * playlist of the PlaylistDetailFragment registered under its class name. The items list is shared
 * by the fragment and its inner MediaAdapter, which binds each MediaItem to a tile with a name,
 * type icons and an added or "+" marker. A tap on an unselected tile animates it, marks it
 * selected and posts message 83. The handler then adds the path to the playlist fragment, calls
 * applyCurrentPlaylist(false) and refreshes it. refreshSelection works the other way, resetting
 * each selected flag from the playlist's contents.
 */
package com.zallaren.surevideo.quicksettings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallaren.surevideo.R;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import app.settings.Logger2;

import app.license.PlaybackHelper;

import app.quicksettings.QuickSettingsHelper;

import model.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class MediaListFragment extends Fragment {



    /**
     * Backing list for the adapter, held by the fragment, so entries survive a view rebuild for as
     * long as the fragment instance lives.
     */
    private List<MediaItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Stays null until onViewCreated first runs, which is why refreshSelection checks it.
     */
    public MediaAdapter adapter;
    private QuickSettingsHelper helper = null;


    /**
     * No-op listener given to every tile root. Attaching a listener makes the view clickable,
     * while the real tap handling is done by the RecyclerItemClickListener added in onViewCreated.
     */
    View.OnClickListener emptyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new QuickSettingsHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.qs_fragment_media_external, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Only the first onViewCreated creates the adapter; later view rebuilds reuse it, so it
        // stays bound to the same items list.
        if(adapter==null) {
            adapter = new MediaAdapter(getActivity());
        }


        recyclerView = view.findViewById(R.id.recyclerViewExternalMedia);
        // Add and remove animations run for 1000 ms, twice the 500 ms fly-out of a tapped tile.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);

        // Tells RecyclerView its own size does not depend on the adapter contents, so item changes
        // need not relayout the list view itself.
        recyclerView.setHasFixedSize(true);

        // set adapter
        recyclerView.setAdapter(adapter);

        // set layout manager
        int columnCount = getResources().getInteger(R.integer.media_grid_column_count);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view1, position) -> onItemTapped(view1, position)));


        final EditText urlField = view.findViewById(R.id.etURL);
        Button btAdd = view.findViewById(R.id.btAdd);
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed so the duplicate check below compares like with like; MediaItem.equals
                // also trims.
                String url = urlField.getText().toString().trim();
                //validate url for correct format



                MediaItem item = new MediaItem(url, false, "$$");
                // Only entries left at type 0 (no image, audio or video MIME match) must pass
                // isPlayableUrl; typed media files are accepted as they are. Example: a path whose
                // MIME type contains "video" skips this check and goes straight to the duplicate
                // test.
                if(item.mediaType == MediaItem.MEDIA_TYPE_SRC_URI && !PlaybackHelper.isPlayableUrl(item.path)) {
                    Snackbar.make(recyclerView, getString(R.string.invalidMediaPath), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                } else if(!items.contains(item)) {
                    items.add(item);
                    adapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(recyclerView, getString(R.string.alreadyAdded), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }

            }
        });

    }


    /**
     * Only unselected tiles are added. The selected flag is set at once, so a second tap on the
     * same tile before the handler runs gets the already-added message instead of a second add.
     */
    private void onItemTapped(View view, int position){
        if(adapter.getItem(position).selected == false){
            // Stored in a field because the handler, not this method, performs the add.
            playerFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
            // The deltas move the tile from its current spot to (-100, -20) in parent coordinates,
            // sliding it toward and past the top-left corner. Example: a tile at (400, 300)
            // travels -500 px in x and -320 px in y.
            Animation animation = new TranslateAnimation(0, -100 - view.getX(), 0, -20 - view.getY());
            animation.setDuration(500);
            view.startAnimation(animation);
            // The position travels in this shared field, not in the sent message, so the handler
            // reads whichever tap was stored last when it runs.
            pendingMessage = new Message();
            pendingMessage.arg1 = position;
            // Posting defers the playlist update to a later turn of the handler's looper, after
            // the animation has started and the tile has been marked selected.
            handler.sendEmptyMessage(83);
            adapter.getItem(position).selected = true;
            adapter.notifyItemChanged(position);
            Snackbar.make(recyclerView, getString(R.string.addedToPlaylist), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        } else {
            Snackbar.make(recyclerView, getString(R.string.alreadyAddedInPlaylist), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }


    public Fragment playerFragment;
    public Message pendingMessage;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 83:
                    // Both fields are set by onItemTapped, and the cast assumes the tagged
                    // fragment is a PlaylistDetailFragment. After the path is added, the playlist
                    // is reapplied with false and its views are refreshed so the new entry shows.
                    if(playerFragment != null && pendingMessage != null) {
                        PlaylistDetailFragment playlistDetailFragment = ((PlaylistDetailFragment) playerFragment);
                        playlistDetailFragment.addItem(adapter.getItem(pendingMessage.arg1).path);
                        ((PlaylistDetailFragment) playerFragment).applyCurrentPlaylist(false);
                        ((PlaylistDetailFragment) playerFragment).refreshViews();
                    }


            }

        }
    };

    /**
     * Raw adapter over the outer fragment's items list. It holds no data of its own, so any change
     * to items must be followed by a notify call.
     */
    public class MediaAdapter extends RecyclerView.Adapter {

        private Context context;

        public MediaAdapter(Context context1) {
            this.context = context1;
        }


        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the holder view
            // itself.
            return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.qs_item_media_file_deatils, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MediaViewHolder)holder, position);
        }

        public void bindHolder(MediaViewHolder holder, int i) {

            holder.bind(items.get(i));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Positions come straight from the RecyclerView; an index out of range throws from
         * List.get.
         */
        public MediaItem getItem(int position) {
            return items.get(position);
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final ImageView iconView;
            final TextView addedView;

            public void bind(MediaItem file) {
                nameView.setText(FilenameUtils.getBaseName(file.path)+"."+FilenameUtils.getExtension(file.path));
                // Selected tiles show a check drawable and no text; all others show a white "+"
                // and clear the drawable.
                if(file.selected) {
                    addedView.setText("");
                    addedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_medialist_item_check, 0, 0, 0);
                } else {
                    addedView.setText("+");
                    addedView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
                    addedView.setTextColor(Color.WHITE);
                }

                // The icon on the right of the name is chosen in this order: audio, video and
                // image MIME types first, then playable URLs, then stream URLs.
                if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_AUDIO) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_audio, 0);
                } else if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_VIDEO) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_video, 0);
                }  else if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_IMAGE) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0 , 0, R.drawable.qs_icon_img, 0);
                }  else if (PlaybackHelper.isPlayableUrl( file.path)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0 , 0, R.drawable.qs_icon_youtube_new, 0);
                }  else if (isStreamUrl(file)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0 , 0, R.drawable.qs_icon_web, 0);
                }

                // The tile image uses a different order: image type wins, then playable URL, then
                // stream URL, and only then audio or video.
                if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_IMAGE) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_image);
                }  else if (PlaybackHelper.isPlayableUrl( file.path)) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_youtube_new);
                }  else if (isStreamUrl(file)) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_web);
                } else if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_AUDIO) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_audio);
                } else if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_VIDEO) {
                    iconView.setImageResource(R.drawable.qs_medialist_item_video);
                }

                // For images, Picasso loads the file itself as a thumbnail, resized to a _60sdp
                // square and center-cropped, with the image drawable shown while loading and on
                // error. Anything thrown by the load call is logged instead of leaving bind.
                try {
                    if (file.mediaType == MediaItem.MEDIA_TYPE_SRC_IMAGE) {
                        (Picasso.get().load(file.path)).placeholder(R.drawable.qs_medialist_item_image).error(R.drawable.qs_medialist_item_image).resize((int) getResources().getDimension(R.dimen._60sdp), (int) getResources().getDimension(R.dimen._60sdp)).centerCrop().noFade().into(this.iconView);
                    }
                } catch (Throwable e) {
                    Logger2.logError(e);
                }
            }


            MediaViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.grid_file_name);
                iconView = view.findViewById(R.id.grid_file_icon);
                addedView = view.findViewById(R.id.grid_file_added);
                view.setOnClickListener(emptyClickListener);

            }



        }


    }


    public boolean isStreamUrl(MediaItem file) {
        if ((file.mediaType == MediaItem.MEDIA_TYPE_SRC_URI || file.mediaType == MediaItem.MEDIA_TYPE_SRC_UNKNOWN) && (file.path.startsWith("http") || file.path.startsWith("rtp") || file.path.startsWith("rtsp"))) {
            return true;
        }
        return false;
    }

    /**
     * One grid entry; selected records whether its path is already in the playlist.
     */
    protected class MediaItem {
        static final int MEDIA_TYPE_SRC_UNKNOWN = -1;
        static final int MEDIA_TYPE_SRC_URI = 0;
        static final int MEDIA_TYPE_SRC_IMAGE = 1;
        static final int MEDIA_TYPE_SRC_AUDIO = 2;
        static final int MEDIA_TYPE_SRC_VIDEO = 3;

        String path;
        String label;
        //0 - no media type detected
        //1 - image
        //2 - audio
        //3 - video
        int mediaType;
        boolean selected;

        /**
         * MIME types are tested with contains, in the order image, audio, video. mediaType keeps
         * the int default 0, MEDIA_TYPE_SRC_URI, when the path is null, has no MIME type or
         * matches none of the three.
         */
        MediaItem(String path, boolean selected, String label) {

            this.path = path;
            this.label = label;
            this.selected = selected;
            String type = null;

            if(path != null) {
                type =  PlaybackHelper.getMimeType(path);
                if(type != null) {
                    if (type.contains("image")) {
                        mediaType = MediaItem.MEDIA_TYPE_SRC_IMAGE;
                    } else if (type.contains("audio")) {
                        mediaType = MediaItem.MEDIA_TYPE_SRC_AUDIO;
                    } else if (type.contains("video")) {
                        mediaType = MediaItem.MEDIA_TYPE_SRC_VIDEO;
                    }
                }
            }

        }

        /**
         * Two items are equal when both paths are non-null and match after trimming; otherwise the
         * check falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem)obj ;
                if(mediaItem.path != null && this.path != null && mediaItem.path.trim().equals(this.path.trim())) {
                    return true;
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
     * Re-derives every selected flag from the playlist fragment's containsPath, so tiles removed
     * from the playlist show "+" again. Does nothing when the playlist fragment or the adapter is
     * missing.
     */
    public void refreshSelection() {

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
        if(fragment!= null && fragment instanceof PlaylistDetailFragment && adapter!=null) {

            PlaylistDetailFragment playlistDetailFragment = (PlaylistDetailFragment) fragment;

            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.getItem(i).selected  = playlistDetailFragment.containsPath(adapter.getItem(i).path);
            }

            adapter.notifyDataSetChanged();

        }

    }
}
