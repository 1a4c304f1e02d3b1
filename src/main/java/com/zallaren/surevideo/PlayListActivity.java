package com.zallaren.surevideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallaren.common.ui.CustomListActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.AppHelper;
import app.settings.MessageHandler;
import app.settings.WeakHandler;

import app.media.SureVideoSettings;
import app.media.PlayListDetails;

/**
 * Lists playlists. The selection lives in PlaylistAdapter.selectedIds and controls whether the
 * delete button is shown.
 */
public class PlayListActivity extends CustomListActivity implements MessageHandler {

    private static Button addButton, deleteButton, backButton;
	private static TextView emptyMessage;
	private PlayListDetails playlist;
	public static Context appContext;
	/**
	 * Static so other classes can post to it; onCreate points its listener at the most recently
	 * created activity.
	 */
	public static WeakHandler playlistHandler = new WeakHandler();
    public static  Handler getPlaylistHandler() {
    	return playlistHandler;
    }
	
    

	/**
	 * Delete shows only when playlists exist and at least one is selected; the empty message shows
	 * only when none exist.
	 */
	public void refreshEmptyState() {
        if(PlayListDetails.loadAllPlaylists().isEmpty()) {
        	deleteButton.setVisibility(View.GONE);        	        	
        	emptyMessage.setVisibility(View.VISIBLE);
        } else {
        	if(PlaylistAdapter.selectedIds.size() == 0){
        		deleteButton.setVisibility(View.GONE);        	        		
        	}else{
        		deleteButton.setVisibility(View.VISIBLE);        	        		
        	}
        	emptyMessage.setVisibility(View.GONE);
        }    
        
    }

	public void openPlaylistDetails(PlayListDetails playlist) {
		Intent intent = new Intent(SureVideoSettings.getInstance().getAppContext(), FileFolderSettings.class).putExtra("PLAYLIST", playlist.getPlaylistId());
		startActivity(intent);
	}

	@Override
	public void handleMessage(Message msg) {
		// 1234 refreshes the empty state. Any other message must carry a PlayListDetails in obj,
		// or the cast fails.
		if (msg.what == 1234) {
			refreshEmptyState();
		} else {
			var playlistDetails = (PlayListDetails) msg.obj;
			openPlaylistDetails(playlistDetails);
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppHelper.applyWindowFlags(
				this,
				true,
				SureVideoSettings.getInstance().isFullScreen()
						|| SureVideoSettings.getInstance().isHideStatusBar(), true);
        setContentView(R.layout.playlist_details_list);
		AppHelper.applyInsetsToContent(this);
        appContext = this;
		playlistHandler.setListener(this);
        setTitle(R.string.configure_Playlist_title);
		
		 addButton = findViewById(R.id.add);
		 deleteButton = findViewById(R.id.delete);
		 backButton = findViewById(R.id.backButton1);
		 emptyMessage = findViewById(R.id.msg);
		 
		 backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
				   onBackPressed();
	            }
	        });
		 
		 addButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					// The new playlist is saved before the editor opens, and the editor receives
					// it only by id.
					playlist = new PlayListDetails();
					playlist.save();
					Intent playlistInfo = new Intent(PlayListActivity.this, FileFolderSettings.class);
					playlistInfo.putExtra("PLAYLIST", playlist.getPlaylistId());
					startActivity(playlistInfo);
				}});
		 
		 deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
	  		public void onClick(View arg0) {
				for(Integer playlistId : PlaylistAdapter.selectedIds) {
					
					PlayListDetails playListDetails = new PlayListDetails(playlistId);
					playListDetails.deleteFromDatabase();
				}
				
				setListAdapter(new PlaylistAdapter(appContext, PlayListDetails.loadAllPlaylists()));
				
                // The selection is cleared before refreshEmptyState, so the delete button hides
                // after a delete.
                if (PlaylistAdapter.selectedIds != null) {
			        PlaylistAdapter.selectedIds.clear();
				}
                
                refreshEmptyState();
                MainActivity.settingsChanged = true;
                
			}
		});
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so that changes made in the editor appear.
		setListAdapter(new PlaylistAdapter(appContext, PlayListDetails.loadAllPlaylists()));
		
		refreshEmptyState();
        
        if (PlaylistAdapter.selectedIds != null) {
	        PlaylistAdapter.selectedIds.clear();
		}
	}
	
  
  
}
