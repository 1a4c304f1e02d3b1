/*
 * Lists the keyboard shortcuts assigned to pause, play, restart and seek-to, and lets a long press
 * delete one. onStart reloads the key settings and rebuilds the key entries and seek labels
 * through KeyCodeSettings before setting the adapter, which wraps the shared
 * KeyCodeAdapter.cachedItems. onResume and window focus changes then show either the list with its
 * delete hint or an empty message, based on the four MainActivity key lists.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.license.KeyCodeSettings;
import app.media.SureVideoSettings;
import app.settings.AppHelper;

import com.zallaren.common.ui.CustomListActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

public class CustomMediaControlList extends CustomListActivity implements AdapterView.OnItemLongClickListener{

	private static TextView emptyMessageView;
	private static TextView keycodeDeleteView;

	/**
	 * Created once in onCreate over the shared cachedItems list, so changes made to that list show
	 * through this adapter.
	 */
	public static KeyCodeAdapter adapter_keycode;

	/**
	 * Set on each deletion: the encoded key, and the value decoded from it that is then searched
	 * for in the MainActivity key list.
	 */
	public static String lastKeyCode = null;
	public static String selectedKeyCode = null;

	/**
	 * When all four key lists are empty the cached rows are also cleared, so no rows remain; the
	 * adapter is set again in both cases so the list view rebinds.
	 */
	private void updateEmptyState() {
		if (MainActivity.pauseKeys.size() != 0
				|| MainActivity.playKeys.size() != 0
				|| MainActivity.restartKeys.size() != 0
				|| MainActivity.seekToKeys.size() != 0) {
			emptyMessageView.setVisibility(TextView.GONE);
			keycodeDeleteView.setVisibility(TextView.VISIBLE);
		} else {
			KeyCodeAdapter.cachedItems.clear();
			keycodeDeleteView.setVisibility(TextView.GONE);
			emptyMessageView.setVisibility(TextView.VISIBLE);
		}
		setListAdapter(adapter_keycode);
	}

	/**
	 * The fully qualified name picks the activity class com.zallaren.surevideo.KeyCodeSettings
	 * rather than the imported app.license.KeyCodeSettings, whose settings are loaded first.
	 */
	public synchronized void onAddClick(View view) {
		KeyCodeSettings.loadKeySettings();
		Intent intent = new Intent(CustomMediaControlList.this, com.zallaren.surevideo.KeyCodeSettings.class);
		startActivity(intent);
	}

	public synchronized void onDoneClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated(), true);
		setTitle(R.string.keyboardShortcutTitle);
		setContentView(R.layout.custom_keycode_list);
		AppHelper.applyInsetsToContent(this);
	    keycodeDeleteView = (TextView) findViewById(R.id.keycodeDelete);

		// adding message when list is empty
		emptyMessageView = (TextView) findViewById(R.id.emptyMessage);

		emptyMessageView.setText(R.string.emptyMsg);
		emptyMessageView.setTextColor(Color.LTGRAY);
		emptyMessageView.setTextSize(25);
		// Created once, so cachedItems must be the same list object for the adapter's whole life.
		adapter_keycode = new KeyCodeAdapter(this,
				KeyCodeAdapter.cachedItems);
        getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateEmptyState();
	}

	/**
	 * Runs before onResume, including on return from the key-assignment screen, so
	 * updateEmptyState sees lists rebuilt from the saved settings.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		KeyCodeSettings.loadKeySettings();
		KeyCodeSettings.buildSeekTimeLabels();
		KeyCodeSettings.buildKeyEntries();

		setListAdapter(adapter_keycode);
	}

	/**
	 * Runs again when focus returns, for example after the delete dialog closes, so a deletion
	 * that empties the lists switches the view to the empty message.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (MainActivity.pauseKeys.size() != 0
				|| MainActivity.playKeys.size() != 0
				|| MainActivity.restartKeys.size() != 0
				|| MainActivity.seekToKeys.size() != 0) {

			emptyMessageView.setVisibility(TextView.GONE);
			keycodeDeleteView.setVisibility(TextView.VISIBLE);
		} else {
			KeyCodeAdapter.cachedItems.clear();
			keycodeDeleteView.setVisibility(TextView.GONE);
			emptyMessageView.setVisibility(TextView.VISIBLE);
		}
		updateEmptyState();
	}

	/**
	 * item.action holds the action label and item.keyCode the key, as the dialog title shows. The
	 * row is removed from cachedItems by position. The key's index in the MainActivity list is
	 * then removed from the matching settings list, which is saved joined. Both lists must stay
	 * index-aligned; for seek-to, the two seek time lists share that index as well.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

	    final KeyCodeItem item = (KeyCodeItem)(this.getListAdapter()).getItem(position);

	    new AlertDialog.Builder(CustomMediaControlList.this)
		.setMessage("Do you want to delete ?")
		.setTitle("KEY : "+item.keyCode + "   ACTION : "+ item.action)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The row is removed by list position; the settings lists below are searched by
				// key value instead.
				KeyCodeAdapter.cachedItems.remove(position);
				if(item.action.equals("PAUSE")){
					lastKeyCode = KeyCodeSettings.encodeKeyChar(item.keyCode);
					selectedKeyCode = KeyCodeSettings.decodeKeyCode(lastKeyCode);
					// The same index is removed from MainActivity.pauseKeys and from the pause
					// keycodes in playerSettings, and the joined remainder is saved.
					int index = MainActivity.pauseKeys.indexOf(selectedKeyCode);
					MainActivity.pauseKeys.remove(index);
					MainActivity.playerSettings.getPauseKeycodes().remove(index);
					SureVideoSettings.getInstance().setPauseKeycode(KeyCodeSettings.joinPauseKeys(MainActivity.playerSettings.getPauseKeycodes()));
					Toast.makeText(getApplicationContext(), "REMOVED" + " KEY "+item.keyCode + " ACTION "+ item.action, Toast.LENGTH_SHORT).show();
				}
				else if(item.action.equals("PLAY")){
					lastKeyCode = KeyCodeSettings.encodeKeyChar(item.keyCode);
					selectedKeyCode = KeyCodeSettings.decodeKeyCode(lastKeyCode);
					int index = MainActivity.playKeys.indexOf(selectedKeyCode);
					MainActivity.playKeys.remove(index);
					MainActivity.playerSettings.getPlayKeycodes().remove(index);
					SureVideoSettings.getInstance().setPlayKeyCode(KeyCodeSettings.joinPlayKeys(MainActivity.playerSettings.getPlayKeycodes()));
					Toast.makeText(getApplicationContext(), "REMOVED" + " KEY "+item.keyCode + " ACTION "+ item.action, Toast.LENGTH_SHORT).show();
				}
				else if(item.action.equals("RESTART")){
					lastKeyCode = KeyCodeSettings.encodeKeyChar(item.keyCode);
					selectedKeyCode = KeyCodeSettings.decodeKeyCode(lastKeyCode);
					int index = MainActivity.restartKeys.indexOf(selectedKeyCode);
					MainActivity.restartKeys.remove(index);
					MainActivity.playerSettings.getRestartKeycodes().remove(index);
					SureVideoSettings.getInstance().setResetKeyCode(KeyCodeSettings.joinRestartKeys(MainActivity.playerSettings.getRestartKeycodes()));
					Toast.makeText(getApplicationContext(), "REMOVED" + " KEY "+item.keyCode + " ACTION "+ item.action, Toast.LENGTH_SHORT).show();
				}
				else if(item.action.startsWith("SEEK TO")){
					lastKeyCode = KeyCodeSettings.encodeKeyChar(item.keyCode);
					selectedKeyCode = KeyCodeSettings.decodeKeyCode(lastKeyCode);
					int index = MainActivity.seekToKeys.indexOf(selectedKeyCode);
					MainActivity.seekToKeys.remove(index);
					// The four seek lists are removed at one index, and both the keys and the
					// intervals are saved.
					MainActivity.seekTimes.remove(index);
					MainActivity.playerSettings.getSeekToKeycodes().remove(index);
					MainActivity.playerSettings.getSeekTimeSettings().remove(index);
					SureVideoSettings.getInstance().setSeekKeyCode(KeyCodeSettings.joinSeekToKeys(MainActivity.playerSettings.getSeekToKeycodes()));
					SureVideoSettings.getInstance().setSeekInterval(KeyCodeSettings.joinSeekTimeKeys(MainActivity.playerSettings.getSeekTimeSettings()));
					Toast.makeText(getApplicationContext(), "REMOVED" + " KEY "+item.keyCode + " ACTION "+ item.action, Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(R.string.no, null)
		.create()
		.show();

		// Returning true consumes the long press, so no item click follows it.
		return true;

	}

}
