/*
 * Lets the user pick one stored playlist, shows its entries in a list that can be reordered by
 * dragging and trimmed by swiping or a row menu, and offers two tab pages of child fragments for
 * adding local files and external URLs. onViewCreated loads all playlists, and loadPlaylist parses
 * the selected playlist's comma-separated path string into playlistItems. That list is shared: the
 * adapter reads and mutates it directly rather than keeping a copy. applyPlaylist writes
 * playlistItems back into the global allowed-file list and into the stored playlist, switches
 * kiosk or screen-saver mode, and can restart into the player screen. Because the instance is
 * retained, the adapter, pager and item list outlive view re-creation and are reattached rather
 * than rebuilt.
 */
package com.zallaren.surevideo.quicksettings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallaren.surevideo.FileFolderSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoHomeScreen;
import com.zallaren.surevideo.SureVideoScreen;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;
import com.google.android.material.tabs.TabLayout;

import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class PlaylistDetailFragment extends Fragment {
	private RecyclerView recyclerView;
	private PlaylistAdapter playlistAdapter;
	/**
	 * Filled from storage in onViewCreated and cast to PlayListDetails on every read; positions in
	 * it are used both as selectedIndex and as the item ids of the playlist switcher menu.
	 */
	private List playlists = new ArrayList(); //Will hold logical playlists
	/**
	 * PlaylistItem entries in display order; this order becomes the stored order when the playlist
	 * is applied.
	 */
	private List playlistItems = new ArrayList();  //holds all the mapped playlist details
	/**
	 * Index into playlists of the playlist being edited; an index past the end leaves the list
	 * empty and makes applyPlaylist build a fallback playlist.
	 */
	private int selectedIndex = 0;
	private Boolean pendingFlag = null;
	private TabPagerAdapter pagerAdapter = null;
	LocalMediaFragment localFilesFragment;
	MediaListFragment externalUrlFragment;
	private int selectedTab = 0;
	/**
	 * Read from the "screen_saver_mode" argument; it picks the toolbar title and, in
	 * applySettings, chooses screen saver over kiosk and watchdog.
	 */
	protected boolean screenSaverMode;
	TextView emptyView;

	/**
	 * One listener serves every row's popup; the menu item id carries the row position set when
	 * the popup was built, so removeItem gets the row to drop.
	 */
	PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			playlistAdapter.removeItem(item.getItemId());
			refreshViews();
			return true;
		}
	}; 
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu flag lets onCreateOptionsMenu add its action; retaining the instance
		// keeps the adapter, pager and edited items across configuration changes.
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The "next" action is always shown in the bar and is placed with order 1.
		menu.add(0, R.id.menuDoneQuickSettings, 1, R.string.next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.qs_fragment_playlist_detail, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView = view.findViewById(R.id.tvNoPlayList);
		
		// Reloaded from storage every time a view is created, replacing the retained list.
		playlists = PlayListDetails.loadAllPlaylists();
		final Toolbar mainToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		final Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Defaults to false when the key is absent; with no arguments at all, the previous
			// value is kept.
			screenSaverMode = bundle.getBoolean("screen_saver_mode", false);
		}
		mainToolbar.setTitle(getString(screenSaverMode ? R.string.screenSaverMode : R.string.kioskMode));
		((AppCompatActivity) getActivity()).setSupportActionBar(mainToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

		recyclerView = view.findViewById(R.id.recyclerViewPlayList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		Toolbar playlistToolbar = view.findViewById(R.id.toolbarPlaylist);
		TextView title = view.findViewById(R.id.toolbarPlaylistTitle);
		title.setText(R.string.playlist);
		// An out-of-range selection gives null here, so the title keeps the generic playlist text.
		PlayListDetails playlist = playlists != null && playlists.size() > selectedIndex ? (PlayListDetails) playlists.get(selectedIndex) : null;
		if (playlist != null && playlist.playlistName != null) {
			title.setText(playlist.playlistName);
		}
		// The switcher menu appears only with two or more playlists; each item id is the
		// playlist's index, so a nameless entry is skipped without shifting the others' ids.
		if ((playlists!=null && playlists.size() > 1)){
			for (int i = 0; i < playlists.size(); i++) {
				PlayListDetails p=(PlayListDetails) playlists.get(i);
				if (p != null && p.playlistName != null) {
					playlistToolbar.getMenu().add(0, i, 0, p.playlistName);
				}
			}
			playlistToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Ids past the end and a re-pick of the current playlist are ignored;
					// returning false leaves the click unconsumed.
					if (playlists.size() > item.getItemId() && selectedIndex != item.getItemId()){
						loadPlaylist(item.getItemId());
						refreshViews();
						
						PlayListDetails playlist = null;
						if (playlists != null && playlists.size() > selectedIndex){
							playlist = (PlayListDetails) playlists.get(selectedIndex);
						}
						if (playlist != null && playlist.playlistName != null){
							title.setText(playlist.playlistName);
						}
					}
					return false;
				}
			});
		}
		
		// A retained adapter still holds the user's unsaved edits, so it is attached to the new
		// RecyclerView instead of reloading; only on first creation does loadPlaylist build it.
		if (playlistAdapter != null) {
			recyclerView.setAdapter(playlistAdapter);
			ItemTouchCallback callback = new ItemTouchCallback(playlistAdapter);
			new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
		}else {
			loadPlaylist(selectedIndex);
		}

		view.findViewById(R.id.btPreviewMedia).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preview button starts at the first entry with the skip menu flag set, and
				// clears the static previewing flag that a row tap sets.
				if (playlistAdapter.getItemCount() != 0) {
					openPreview(0, true);
					previewing = false;
				}
			}
		});
		 
		// The hint is hidden only when there is at least one playlist and at least one item.
		if (playlists.size() != 0 && playlistItems.size() != 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		setupPager(viewPager);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Keeps selectedTab and the pager page in step when a tab is tapped.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			public void onTabSelected(TabLayout.Tab tab) {
				selectedTab = tab.getPosition();
				viewPager.setCurrentItem(selectedTab);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});
	}
	
	

	
	
	private void applyPlaylist(int playlistIndex, boolean startScreen ) {
		PlayListDetails playlist = null;
		// With no playlist at that index, a new playlist with id -1 is seeded from the global
		// allowed and custom file strings.
		playlist = playlistIndex < playlists.size() ? (PlayListDetails) playlists.get(playlistIndex) : null;
		if (playlist == null){
			playlist = new PlayListDetails(-1);
			playlist.playlistName = "PlayList";
			playlist.allowedFiles = SureVideoSettings.getInstance().getAllowedFiles();
			playlist.customAllowedFileNames = SureVideoSettings.getInstance().getAllowedCustomFiles();
			playlist.sortPlaylist = 2;    	
		}
		
		try{
			// Clearing first keeps repeated applies from piling up duplicate entries.
			MainActivity.playerSettings.getAllowedFiles().clear();
			for(int index = 0;index<playlistItems.size();index++){
				String allowedFile = ((PlaylistItem)playlistItems.get(index)).path;
				// Stored lists are joined with commas, so a comma inside a path is escaped as "#$"
				// and turned back when the list is read.
				if (allowedFile.contains(",")) {
					allowedFile = allowedFile.replace(",", "#$");
				}
				// Blank entries are dropped.
				if (allowedFile != null && allowedFile.trim().length()!=0){
					AllowedFiles allowedFiles = new AllowedFiles(allowedFile.trim());
					MainActivity.playerSettings.getAllowedFiles().add(allowedFiles);
				}
			}	    	
			String[] temp = playlist.allowedFiles.split(",");
			// The custom names are read by the same index as the path entries, so the two stored
			// lists must line up entry for entry. An entry beyond the end of a shorter names list
			// is kept without a custom name.
			String[] customAllowedFileNames = playlist.customAllowedFileNames.split(",");
			temp = Arrays.asList(temp).toArray(temp);
			for(int index = 0;index<temp.length;index++){
				String allowedFile = temp[index];
				if (allowedFile.contains("#$")) {
					allowedFile = allowedFile.replace("#$", ",");
				}
				File tempFile = new File(allowedFile);
				// Keep stored entries that are neither files nor stream URLs, e.g. folders
				if (!tempFile.isFile() && (tempFile.exists() || (!AppHelper.isHttpUrl(allowedFile) &&
						!allowedFile.startsWith("rtsp://") && !allowedFile.startsWith("rtp://")))){
					// The still-escaped form is stored, so the path's commas stay encoded in the
					// saved string.
					AllowedFiles allowedFiles = index < customAllowedFileNames.length
							? new AllowedFiles(temp[index].trim(), customAllowedFileNames[index])
							: new AllowedFiles(temp[index].trim());
					MainActivity.playerSettings.getAllowedFiles().add(allowedFiles);
				} 
			}
			// The same list is joined twice, with the flag false for allowedFiles and true for
			// customAllowedFileNames, so both strings follow one entry order.
			playlist.allowedFiles = PlaybackHelper.joinAllowedPaths(MainActivity.playerSettings.getAllowedFiles(), false);
			playlist.customAllowedFileNames = PlaybackHelper.joinAllowedPaths(MainActivity.playerSettings.getAllowedFiles(), true);

			playlist.save();
			// The saved id is kept in a static field that outlives this fragment.
			FileFolderSettings.lastSavedPlaylistId = playlist.getPlaylistId();

			applySettings();
			MainActivity.settingsChanged = true;
			Logger2.logEntering();
			// Starting the screen finishes every cached activity from a copy of the cache values,
			// so the loop does not walk the live collection, then clears the cache and launches
			// SureVideoScreen. Each finish is guarded so one failure does not stop the rest.
			if (startScreen){
				ArrayList<Activity> activitiesToRemove = new ArrayList<Activity>(AppHelper.getActivityCache().values());
				for (Activity activity : activitiesToRemove) {
					try {
						activity.finish();						
					} catch (Exception e) {
						Logger2.logError(e);
					}
				}
				activitiesToRemove.clear();
				AppHelper.getActivityCache().clear();


				Intent intent = new Intent(getActivity(), SureVideoScreen.class);
				startActivity(intent.addFlags(2097156)
						.addFlags(8388608));
			}
			Logger2.logExiting();
		}catch(Exception e){
			Logger2.logError(e);
		}
	}

	/**
	 * Kiosk and watchdog are on exactly when screen-saver mode is off, and the screen saver is on
	 * exactly when it is on.
	 */
	private void applySettings(){
		SureVideoSettings.getInstance().setKioskOn(!screenSaverMode);
		SureVideoSettings.getInstance().setWatchDogOn(!screenSaverMode);
		SureVideoSettings.getInstance().setEnableScreenSaver(screenSaverMode);
		PlaybackHelper.broadcastPollingState(getActivity());

		// DONT_KILL_APP keeps the process running while the component state changes.
		if (!AppHelper.isComponentEnabled(getContext(), SureVideoHomeScreen.class)) {
			getActivity().getPackageManager().setComponentEnabledSetting(
					new ComponentName(getActivity(), SureVideoHomeScreen.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}

		// Screen-saver mode turns off the bottom-bar setting and hides the help screen; kiosk mode
		// shows the help screen.
		if(screenSaverMode){
			SureVideoSettings.getInstance().setKillBottomBar(false);
			MainActivity.helpScreenVisible = false;
		}else{
			MainActivity.helpScreenVisible = true;
			PlaybackHelper.enableHomeScreenComponent(getActivity(), false);
		}
	}

	
	/**
	 * Parses the selected playlist into display items. A path that does not exist on disk and
	 * starts with a stream scheme becomes an item; an existing file becomes an item, except that a
	 * ".swf" file is skipped when the media type setting is 0. Anything else, such as folders or
	 * missing local paths, is left out of the list and only comes back through applyPlaylist.
	 */
	private void loadPlaylist(int selectedIndex) {

		if (this.selectedIndex != selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		// Clearing first makes a playlist switch replace the list rather than append to it.
		playlistItems.clear();
		
        if (selectedIndex < playlists.size()){
	        PlayListDetails playlist = (PlayListDetails) playlists.get(selectedIndex);
	    	String[] temp = playlist.allowedFiles.split(",");
	    	String[] customAllowedFileNames = playlist.customAllowedFileNames.split(",");
	    	temp = Arrays.asList(temp).toArray(temp);
		    for(int index = 0;index<temp.length;index++){
		    	String allowedFile = temp[index];
				if (allowedFile.contains("#$")) {
					allowedFile = allowedFile.replace("#$", ",");
				}
				File tempFile = new File(allowedFile);
		    	if (!tempFile.exists() && (AppHelper.isHttpUrl(allowedFile) ||
						allowedFile.startsWith("rtsp://") || allowedFile.startsWith("rtp://"))){
			    	playlistItems.add(new PlaylistItem(allowedFile, true));
	    		}else if (tempFile.isFile()) {
	    			if (SureVideoSettings.getInstance().getMediaType() != 0) {
	    				playlistItems.add(new PlaylistItem(tempFile.getAbsolutePath(), true));
	    			} else {
	        			if(!tempFile.getAbsolutePath().endsWith(".swf")) {
	        				playlistItems.add(new PlaylistItem(tempFile.getAbsolutePath(), true));
	    				}
					}

				}
		    }
        }
		
		// The first call creates the adapter and its touch helper; later calls only tell the
		// existing adapter that its shared list changed.
		if (playlistAdapter == null) {
			playlistAdapter = new PlaylistAdapter(getActivity().getApplicationContext());
			if (recyclerView != null) {
				recyclerView.setAdapter(playlistAdapter);
			}
			ItemTouchCallback callback = new ItemTouchCallback(playlistAdapter);
			new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
		} else if (playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	private void openPreview(int index, boolean showSkipMenu) {
        // An existing preview is popped first, so no more than one preview sits on the back stack.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(MediaPreviewFragment.class.getSimpleName()) != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        bundle.putBoolean("fromFab", showSkipMenu);
        Fragment mediaPreviewFragment = new MediaPreviewFragment();
        mediaPreviewFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFrame, mediaPreviewFragment, MediaPreviewFragment.class.getSimpleName()).
                addToBackStack(MediaPreviewFragment.class.getSimpleName()).commit();
    }

	/**
	 * The pager adapter and both tab fragments are created once and kept; a re-created view only
	 * gets the existing adapter set on its new ViewPager.
	 */
	private void setupPager(ViewPager viewPager) {
		if (pagerAdapter == null) {
			// The child fragment manager makes the tab pages belong to this fragment rather than
			// to the activity.
			pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
			localFilesFragment = new LocalMediaFragment();
			externalUrlFragment = new MediaListFragment();
			pagerAdapter.addFragment(localFilesFragment, getString(R.string.localSystemFiles));
			pagerAdapter.addFragment(externalUrlFragment, getString(R.string.externalURL));
		}
		viewPager.setAdapter(pagerAdapter);
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		/**
		 * fragments and titles are parallel lists, matched by position through addFragment.
		 */
		private final List fragments = new ArrayList();
		private final List titles = new ArrayList();

		public TabPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int pos) {
			return (Fragment) fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) titles.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}

	/**
	 * Items added here are marked not persisted; the list is scrolled to the new last row so the
	 * user sees it.
	 */
	protected void addItem(String filePathfile) {
		try {
			playlistItems.add(new PlaylistItem(filePathfile, false));
			if (playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
			}
			if (this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > 0) {
				this.recyclerView.smoothScrollToPosition(this.recyclerView.getAdapter().getItemCount() - 1);
			}

			if (playlists.size() == 0 && playlistItems.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}

	/**
	 * Posts to the UI thread and does nothing once detached; unlike onViewCreated, it looks only
	 * at the item count.
	 */
	void updateEmptyView() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						emptyView.setVisibility(playlistItems.size() == 0 ? View.VISIBLE : View.GONE);
					}
			});
		}
	}

	/**
	 * Holds no data of its own: counts, binding, removal and moves all act on the fragment's
	 * playlistItems.
	 */
	public class PlaylistAdapter extends RecyclerView.Adapter {
		private Context context;
		protected boolean orderChanged;

		public class FileViewHolder extends RecyclerView.ViewHolder {
			public final View rootView;
			public final TextView titleView;
			public final ImageButton menuButton;

			public FileViewHolder(final View itemView) {
				super(itemView);
				rootView = itemView;
				titleView = (TextView) itemView.findViewById(R.id.tvPlaylistItem);
				menuButton = (ImageButton) itemView.findViewById(R.id.ibtMenuPlaylistItem);
				menuButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopupMenu popupMenu = new PopupMenu(getActivity(), v);
						// The row's layout position becomes the menu item id, which
						// menuItemListener passes to removeItem.
						popupMenu.getMenu().add(0, getLayoutPosition(), 4, R.string.remove);

						popupMenu.setOnMenuItemClickListener(menuItemListener);
						popupMenu.show();
					}
				});
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A row tap opens the preview at that row without the skip menu and sets
						// the static previewing flag.
						previewing = true;
						openPreview(getLayoutPosition(), false);
					}
				});
			}

			/**
			 * Icons are chosen in order audio, video, playable URL, web stream, image, none. So a
			 * URL whose MIME type reads as video gets the video icon, not the URL icon.
			 */
			public void bindFile(PlaylistItem file, final int position) {
				rootView.setTag(position);

				// mediaType: 1 image, 2 audio, 3 video
				if (file.mediaType == 2) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_icon_audio, 0, 0, 0);
				}else if (file.mediaType == 3) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_icon_video, 0, 0, 0);
				} else if (isYoutubeItem(file)) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_icon_youtube_new, 0, 0, 0);
				} else if (isWebItem(file)) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_icon_web, 0, 0, 0);
				} else if(file.mediaType == 1) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qs_icon_img, 0, 0, 0);
				} else {
					titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// Playable URLs, type 0 and untyped stream URLs show the full path; others show
				// name and extension, so "/sdcard/Movies/clip.mp4" shows "clip.mp4" and an
				// extensionless "notes" shows "notes.".
				String displayText = showFullPath(file) ? file.path : FilenameUtils.getBaseName(file.path) + "." + FilenameUtils.getExtension(file.path);
				titleView.setText(displayText);
			}
		}
		
		public PlaylistItem getItem(int position){
			return (PlaylistItem)playlistItems.get(position);
		}

		public void bindItem(FileViewHolder holder, int position) {
			holder.bindFile((PlaylistItem)playlistItems.get(position), position);
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qs_item_playlist_file, parent, false);
			return new FileViewHolder(view);
		}

		/**
		 * Each removal is saved at once through applyCurrentPlaylist, without starting the player
		 * screen.
		 */
		public void removeItem(int position) {
			playlistItems.remove(position);
			notifyItemRemoved(position);
			applyCurrentPlaylist(false);

		}
		
		/**
		 * The touch helper reports a drag one step at a time, so swapping the two positions moves
		 * the dragged row along. A move is not saved here; it only marks the order changed and
		 * sets sortPlaylist to 2.
		 */
		public void moveItem(int oldPosition, int newPosition) {
			Collections.swap(playlistItems, oldPosition, newPosition);
			notifyItemMoved(oldPosition, newPosition);
			orderChanged = true;
			if (playlists.size()>selectedIndex && playlists.get(selectedIndex)!=null) {
				((PlayListDetails)playlists.get(selectedIndex)).sortPlaylist=2;
			}
		}

		public PlaylistAdapter(Context context) {
			this.context = context;
			orderChanged =false;
		}

		@Override
		public int getItemCount() {
			return playlistItems.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItem((FileViewHolder) viewHolder, position);
		}
	}

	public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

		private PlaylistAdapter adapter;

		public ItemTouchCallback(PlaylistAdapter adapter) {
			// Rows drag up and down; a swipe left or right removes the row.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
			this.adapter = adapter;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
				RecyclerView.ViewHolder target) {
			// Returning true accepts every move, so the helper keeps the dragged view at the
			// target slot.
			this.adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
			// Refreshes the tab pages and empty view after the swipe removes and saves the row.
			this.adapter.removeItem(holder.getAdapterPosition());
			refreshViews();
		}
		
		@Override
	    public void onMoved(RecyclerView recyclerView,
	                            RecyclerView.ViewHolder viewHolder,
	                            int fromPos,
	                            RecyclerView.ViewHolder target,
	                            int toPos,
	                            int x,
	                            int y) {
		
			super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
	    }
		
	}

	/**
	 * Entries are created persisted when loaded from storage and not persisted when added through
	 * addItem.
	 */
	public class PlaylistItem {
		protected String path;
		protected int mediaType = -1;
		protected boolean persisted;

		PlaylistItem(String path, boolean persisted) {
			this.path = path;
			this.persisted = persisted;
			if (path != null) {

				// mediaType stays -1 when the path is null, no MIME type is found, or it names
				// none of image, audio or video.
				String mime = PlaybackHelper.getMimeType(path);
				if (mime != null) {
					if (mime.contains("image")) {
						mediaType = 1;
					} else if (mime.contains("audio")) {
						mediaType = 2;
					} else if (mime.contains("video")) {
						mediaType = 3;
					}
				}
			}
		}

		/**
		 * Two items are equal when their paths match after storage-root normalization; otherwise
		 * it falls back to identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof PlaylistItem) {
				PlaylistItem playlistItem = (PlaylistItem) o;
				if (playlistItem.path != null && path != null && isSamePath(playlistItem.path, this.path)) {
					return true;
				}
			}
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}

	protected boolean containsPath(String path) {
		if (path != null) {
			// ArrayList.contains calls equals on the probe item, so the match goes through
			// isSamePath on the trimmed path.
			return playlistItems.contains(new PlaylistItem(path.trim(), true));
		}
		return false;
	}

	/**
	 * Strips the first matching storage root from each path, then compares the trimmed rests.
	 * Example: "/sdcard/Movies/a.mp4" and "/storage/emulated/0/Movies/a.mp4" both reduce to
	 * "Movies/a.mp4" and match.
	 */
	protected boolean isSamePath(String path1, String path2) {
		if (path1.startsWith("/sdcard/")) {
			path1 = path1.replace("/sdcard/", "");
		} else if (path1.startsWith("/storage/sdcard0/")) {
			path1 = path1.replace("/storage/sdcard0/", "");
		} else if (path1.startsWith("/storage/emulated/0/")) {
			path1 = path1.replace("/storage/emulated/0/", "");
		} else if (path1.startsWith("/storage/emulated/legacy/")) {
			path1 = path1.replace("/storage/emulated/legacy/", "");
		}

		if (path2.startsWith("/sdcard/")) {
			path2 = path2.replace("/sdcard/", "");
		} else if (path2.startsWith("/storage/sdcard0/")) {
			path2 = path2.replace("/storage/sdcard0/", "");
		} else if (path2.startsWith("/storage/emulated/0/")) {
			path2 = path2.replace("/storage/emulated/0/", "");
		} else if (path2.startsWith("/storage/emulated/legacy/")) {
			path2 = path2.replace("/storage/emulated/legacy/", "");
		}

		return path1.trim().equals(path2.trim());
	}

	public boolean isWebItem(PlaylistItem pathItem) {
		// Only untyped or type 0 entries count, so a stream URL with a known MIME type is not a
		// web item.
		return (pathItem.mediaType == 0 || pathItem.mediaType == -1) && (pathItem.path.startsWith("http") || pathItem.path.startsWith("rtp") || pathItem.path.startsWith("rtsp"));
	}

	public boolean isYoutubeItem(PlaylistItem pathItem) {
		return PlaybackHelper.isPlayableUrl(pathItem.path);
	}

	public boolean showFullPath(PlaylistItem pathItem) {
		return PlaybackHelper.isPlayableUrl(pathItem.path) || pathItem.mediaType == 0 || (pathItem.mediaType == -1 && (pathItem.path.startsWith("http") || pathItem.path.startsWith("rtp") || pathItem.path.startsWith("rtsp")));
	}

	/**
	 * Lets both tab pages refresh their selection against the current list, then updates the empty
	 * hint.
	 */
	public void refreshViews() {
		if (localFilesFragment != null) {
			localFilesFragment.refreshSelection();
		}

		if (externalUrlFragment != null) {
			externalUrlFragment.refreshSelection();
		}

		updateEmptyView();
	}

	protected void applyCurrentPlaylist(boolean startScreen) {
		applyPlaylist(selectedIndex, startScreen);
	}

	protected PlaylistAdapter getPlaylistAdapter() {
		return playlistAdapter;
	}

	/**
	 * Static, so it is shared by every instance; a row tap sets it and the preview button clears
	 * it.
	 */
	public static boolean previewing = false;
}
