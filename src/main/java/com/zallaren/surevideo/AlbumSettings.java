/*
 * Builds the album settings screen from a preference XML and keeps each preference in step with
 * the shared SureVideoSettings singleton. onCreate looks up every preference by key, seeds its
 * checked state, value and summary from the settings, and installs listeners that write user
 * changes back and set MainActivity.refreshRequired so the main screen reloads. The album view and
 * custom view checkboxes decide which of the text color, thumbnail size and wallpaper preferences
 * are enabled and what their summaries say. Choosing the last thumbnail size entry opens managed
 * dialog 51, which onCreateDialog builds through createThumbnailSizeDialog.
 */
package com.zallaren.surevideo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.media.SureVideoSettings;

public class AlbumSettings extends PreferenceActivityWithToolbar
{

	private CheckBoxPreference enableAlbumViewPreference, customViewPreference;

	private ListPreference thumbnailSizePreference;

	private CheckBoxPreference hideFileExtensionPreference;
	

	private ListPreference albumTextColorPreference;

	private Preference donePreference,landscapeWallpaperPreference, portraitWallpaperPreference, setCustomViewPreference;

	PreferenceScreen preferenceScreen;
	/**
	 * Holds the last custom view path, seeded in onCreate from the settings and overwritten by the
	 * custom view file dialog. The custom view checkbox listener reads it to pick the summary of
	 * setCustomViewPreference.
	 */
	private String customViewFilePath = null;

	/**
	 * Exactly one of three states applies: enabled with the current color name only when album
	 * view is on and custom view is off, otherwise disabled with a hint about which checkbox
	 * blocks it. The stored color index must lie inside the entry array, or the lookup throws.
	 */
	private void updateAlbumTextColorState()
	{
		if (SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isEnableCustomView())
		{
			this.albumTextColorPreference.setEnabled(true);
			// The summary appends the entry label at the stored index, so index 2 shows the third
			// entry from the list's entries.
			this.albumTextColorPreference.setSummary(getString(R.string.album_text_color_summary)
					+ " " + this.albumTextColorPreference.getEntries()[SureVideoSettings.getInstance().getAlbumTextColor()]);
		}
		else if (!SureVideoSettings.getInstance().isEnableAlbumView())
		{
			this.albumTextColorPreference.setEnabled(false);
			this.albumTextColorPreference.setSummary(R.string.enablealbumview);
		}
		else if (SureVideoSettings.getInstance().isEnableAlbumView() && SureVideoSettings.getInstance().isEnableCustomView())
		{
			this.albumTextColorPreference.setEnabled(false);
			this.albumTextColorPreference.setSummary(R.string.disableCustomViewTitle);
		}

	}
	
	/**
	 * Builds the custom size dialog; only the OK button writes a new size, and it closes the
	 * dialog only when the value is accepted.
	 */
	private Dialog createThumbnailSizeDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = LayoutInflater.from(AlbumSettings.this);
		View view = inflater.inflate(R.layout.thumbnail_size_dialog, null);
		final EditText sizeEditText = (EditText) view.findViewById(R.id.customIconSize);
		
		sizeEditText.setText(String.valueOf(SureVideoSettings.getInstance().getIconSize()));
		
		view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				String enteredSize = sizeEditText.getText().toString();
                try
                {
                	// A value below 10 only shows a warning and leaves the dialog open, so 10
                	// itself is accepted; non-numeric text is logged and the dialog also stays
                	// open.
                	if(Integer.parseInt(enteredSize) < 10 )
                	{
                		Toast.makeText(AlbumSettings.this,"Warning : Enter a value greater than 10", Toast.LENGTH_LONG).show();
                	}
                	else
                	{	                	
		                SureVideoSettings.getInstance().setIconSize(Integer.parseInt(enteredSize));
		                // Re-derives the summary and selected entry from the new size, so entering
		                // 100 selects Medium rather than the custom entry.
		                updateThumbnailSizeSummary(thumbnailSizePreference);
		                dialog.dismiss();
                	}
                }
                catch(NumberFormatException dummy)
                {
                	Logger2.logError(dummy);
       
                }
			}
		});
		
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Cancel restores the summary and selection from the stored size, since the list
				// may already have switched to the custom entry.
				updateThumbnailSizeSummary(thumbnailSizePreference);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		
		return dialog;		
	}
	
	
	/**
	 * newValue is the chosen entry's value string, parsed as the color index. Returning false on a
	 * parse failure makes the ListPreference keep its previous value.
	 */
	private boolean handleAlbumTextColorChange(Preference preference, Object newValue) {
		try {
			int colorIndex = Integer.parseInt(newValue.toString());
			SureVideoSettings.getInstance().setAlbumTextColor(colorIndex);
			updateAlbumTextColorState();
			return true;
		} catch (NumberFormatException e) {
			Logger2.logError(e);
			return false;
		}
	}
	/**
	 * Maps the stored size to a summary and list index: 50, 100, 200 and 400 select indices 0 to
	 * 3, and any other size selects index 4. For example a size of 75 gives "Custom Value: 75" and
	 * index 4, so the list needs at least five entries.
	 */
	private void updateThumbnailSizeSummary(ListPreference thumbnailSizePreference) {
	    int value = SureVideoSettings.getInstance().getIconSize();
	    int index;
	    switch (value) {
	        case 50:
	            thumbnailSizePreference.setSummary("Small");
	            index = 0;
	            break;
	        case 100:
	            thumbnailSizePreference.setSummary("Medium");
	            index = 1;
	            break;
	        case 200:
	            thumbnailSizePreference.setSummary("Large");
	            index = 2;
	            break;
	        case 400:
	            thumbnailSizePreference.setSummary("Extra Large");
	            index = 3;
	            break;
	        default:
	            thumbnailSizePreference.setSummary("Custom Value: " + SureVideoSettings.getInstance().getIconSize());
	            index = 4;
	            break;
	    }
	    thumbnailSizePreference.setValueIndex(index);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are applied before the content is built, using the Wi-Fi, activation and
		// suspend settings.
		AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(),SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
		addPreferencesFromResource(R.xml.album_settings);
		setTitle("Album Settings");
		AppHelper.setToolbarTitleAndIcon(toolbar ,getResources().getString(R.string.album_settings_title),R.mipmap.ic_launcher, true);
		// Kept in a field because onResume needs it to scroll to a requested key.
		preferenceScreen = getPreferenceScreen();

		getResources();
		
		enableAlbumViewPreference = (CheckBoxPreference)preferenceScreen.findPreference("enableAlbumView");
		enableAlbumViewPreference.setChecked(SureVideoSettings.getInstance().isEnableAlbumView());
		// Stores the new state first, so updateAlbumTextColorState reads the value just chosen
		// rather than the old one.
		enableAlbumViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean enableAlbumView = Boolean.parseBoolean(newValue.toString());					
				SureVideoSettings.getInstance().setEnableAlbumView(enableAlbumView);
				updateAlbumTextColorState();
				MainActivity.refreshRequired = true;
				// With custom view also checked, this returns early after showing the custom view
				// summaries.
				if(enableAlbumView && customViewPreference.isChecked()) {
					// This call resyncs the selected list index; its summary is replaced right
					// after by the custom view hint.
					updateThumbnailSizeSummary(thumbnailSizePreference);
					customViewPreference.setSummary(R.string.ebableCustomViewSummary);
					thumbnailSizePreference.setSummary(R.string.disableCustomViewTitle);
					return true;
				}
				// Album view off shows the same hint on both dependent preferences; on with custom
				// view off shows the real size summary.
				if (!enableAlbumView) {
					customViewPreference.setSummary(R.string.enablealbumview);
					thumbnailSizePreference.setSummary(R.string.enablealbumview);
				} else {
					customViewPreference.setSummary(R.string.ebableCustomViewSummary);
					updateThumbnailSizeSummary(thumbnailSizePreference);
				}
				return true;
			}
		});
		
		// The key must match the one in the preference XML exactly as spelled here.
		thumbnailSizePreference = (ListPreference) preferenceScreen.findPreference("listThumnailSize");
		thumbnailSizePreference.setEnabled(!SureVideoSettings.getInstance().isEnableCustomView());
		updateThumbnailSizeSummary(thumbnailSizePreference);
	
		thumbnailSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The entry value is parsed as an index. Indices 0 to 3 store a preset size at
                // once, index 4 only opens the dialog, and any other index leaves the size
                // unchanged.
                int selectedIndex = Integer.parseInt(newValue.toString());
                switch (selectedIndex) {
                    case 0:
                        SureVideoSettings.getInstance().setIconSize(50);
                        break;
                    case 1:
                        SureVideoSettings.getInstance().setIconSize(100);
                        break;
                    case 2:
                        SureVideoSettings.getInstance().setIconSize(200);
                        break;
                    case 3:
                        SureVideoSettings.getInstance().setIconSize(400);
                        break;
                    case 4:
                        // Show dialog for custom input
                        showDialog(51);
                        break;
                }
				// The dialog waits for user input, so for index 4 this still reflects the old size
				// until the OK handler runs it again.
				updateThumbnailSizeSummary(thumbnailSizePreference);
				MainActivity.refreshRequired=true;
                return true;
            }
        });
		
		hideFileExtensionPreference = (CheckBoxPreference)preferenceScreen.findPreference("hideFileExtension");
		hideFileExtensionPreference.setChecked(SureVideoSettings.getInstance().isEnableHideFileExtension());
		hideFileExtensionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean hideExtension = Boolean.parseBoolean(newValue.toString());				
				SureVideoSettings.getInstance().setEnableHideFileExtension(hideExtension);
				MainActivity.refreshRequired = true;
				return true;
			}
		});

		albumTextColorPreference = (ListPreference) preferenceScreen.findPreference("listAlbumTextColor");
		// The stored index is selected before updateAlbumTextColorState reads the entries, keeping
		// the list and summary in agreement.
		albumTextColorPreference.setValueIndex(SureVideoSettings.getInstance().getAlbumTextColor());
		updateAlbumTextColorState();
		albumTextColorPreference.setOnPreferenceChangeListener(this::handleAlbumTextColorChange);


		landscapeWallpaperPreference = preferenceScreen.findPreference("landscape_wallpaper");
		landscapeWallpaperPreference.setEnabled(!SureVideoSettings.getInstance().isEnableCustomView());
		// An empty stored path means the default wallpaper is used.
		if(AppHelper.isEmptyString(SureVideoSettings.getInstance().getLandscapeWallpaperPath()))
			landscapeWallpaperPreference.setSummary("Default Wallpaper");
		else
			landscapeWallpaperPreference.setSummary(SureVideoSettings.getInstance().getLandscapeWallpaperPath());
		landscapeWallpaperPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Dialog dialog = AppHelper.createFileDialog(AlbumSettings.this,
						SureVideoSettings.getInstance().getLandscapeWallpaperPath(), SureVideoSettings.getInstance().isActivated(), true, SureVideoSettings.getInstance().isWifiEnabled(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						EditText et = (EditText)((Dialog)dialog).findViewById(android.R.id.edit);
						String value = et.getText().toString();
						
						// Accepts an empty value, which resets to the default wallpaper, or a path
						// or URI that AppHelper recognises as an image; anything else only shows a
						// toast and keeps the old setting.
						if(AppHelper.isEmptyString(value) || AppHelper.isValidImageFile(value) || AppHelper.isValidImageUri(value))
						{
							if(AppHelper.isEmptyString(value))
							{
								landscapeWallpaperPreference.setSummary("Default Wallpaper");
							}
							else
							{
								landscapeWallpaperPreference.setSummary(value);
							}
							SureVideoSettings.getInstance().setLandscapeWallpaperPath(value);
						}
						else
						{
							Toast.makeText(AlbumSettings.this, R.string.invalid_image, Toast.LENGTH_SHORT).show();
						}						
					}
				}, true);
				dialog.setTitle(R.string.landscape_wallpaper_title);
				dialog.show();
				// Returns false, so the click is reported as not handled by this listener.
				return false;
			}
		});
		// Mirrors the landscape wallpaper preference, reading and writing the portrait path
		// instead.
		portraitWallpaperPreference = preferenceScreen.findPreference("portrait_wallpaper");
		portraitWallpaperPreference.setEnabled(!SureVideoSettings.getInstance().isEnableCustomView());
		if(AppHelper.isEmptyString(SureVideoSettings.getInstance().getPortraitWallpaperPath()))
			portraitWallpaperPreference.setSummary("Default Wallpaper");
		else
			portraitWallpaperPreference.setSummary(SureVideoSettings.getInstance().getPortraitWallpaperPath());
		portraitWallpaperPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Dialog dialog = AppHelper.createFileDialog(AlbumSettings.this,
						SureVideoSettings.getInstance().getPortraitWallpaperPath(), SureVideoSettings.getInstance().isActivated(), true, SureVideoSettings.getInstance().isWifiEnabled(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						EditText et = (EditText)((Dialog)dialog).findViewById(android.R.id.edit);
						String value = et.getText().toString();
						
						if(AppHelper.isEmptyString(value) || AppHelper.isValidImageFile(value) || AppHelper.isValidImageUri(value))
						{
							if(AppHelper.isEmptyString(value))
							{
								portraitWallpaperPreference.setSummary("Default Wallpaper");
							}
							else
							{
								portraitWallpaperPreference.setSummary(value);
							}
							SureVideoSettings.getInstance().setPortraitWallpaperPath(value);
						}
						else
						{
							Toast.makeText(AlbumSettings.this, R.string.invalid_image, Toast.LENGTH_SHORT).show();
						}					
					}
				}, true);
				dialog.setTitle(R.string.portrait_wallpaper_title);
				dialog.show();
				return false;
			}
		});
		customViewPreference = (CheckBoxPreference)preferenceScreen.findPreference("cb_enable_custom_view");
		// Summaries below depend on both checkboxes, so this runs after album view has been
		// checked from settings.
		customViewPreference.setChecked(SureVideoSettings.getInstance().isCustomViewEnabled());

		// Three cases: both on shows the custom view hint on thumbnail size, only album view on
		// shows the real size, album view off points both preferences at the album view setting.
		if (enableAlbumViewPreference.isChecked() && customViewPreference.isChecked()){
			customViewPreference.setSummary(R.string.ebableCustomViewSummary);
			thumbnailSizePreference.setSummary(R.string.disableCustomViewTitle);
		} else if(enableAlbumViewPreference.isChecked()) {
			customViewPreference.setSummary(R.string.ebableCustomViewSummary);
			updateThumbnailSizeSummary(thumbnailSizePreference);
		} else {
			customViewPreference.setSummary(R.string.enablealbumview);
			thumbnailSizePreference.setSummary(R.string.enablealbumview);
		}

		// Enabling custom view disables thumbnail size and both wallpapers; disabling it
		// re-enables them and rebuilds their summaries from the stored settings.
		customViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean enableCustomView = Boolean.parseBoolean(newValue.toString());					
				SureVideoSettings.getInstance().setEnableCustomView(enableCustomView);
				updateAlbumTextColorState();
				if(enableCustomView) {
					thumbnailSizePreference.setEnabled(false);
					thumbnailSizePreference.setSummary(R.string.disableCustomViewTitle);

					landscapeWallpaperPreference.setEnabled(false);
					landscapeWallpaperPreference.setSummary(R.string.disableCustomViewTitle);

					portraitWallpaperPreference.setEnabled(false);
					portraitWallpaperPreference.setSummary(R.string.disableCustomViewTitle);

					// setCustomViewPreference is assigned later in onCreate, but this listener
					// only runs after onCreate has finished, so the field is set by then.
					if(!AppHelper.isEmptyString(customViewFilePath)) {
						setCustomViewPreference.setSummary(customViewFilePath);
					} else {						
						setCustomViewPreference.setSummary(R.string.customLayoutFile);
					}
				} else {
					thumbnailSizePreference.setEnabled(true);
					updateThumbnailSizeSummary(thumbnailSizePreference);

					portraitWallpaperPreference.setEnabled(true);
					portraitWallpaperPreference.setSummary((AppHelper.isEmptyString(SureVideoSettings.getInstance().getPortraitWallpaperPath())) ? "Default Wallpaper" :
						SureVideoSettings.getInstance().getPortraitWallpaperPath());

					landscapeWallpaperPreference.setEnabled(true);
					landscapeWallpaperPreference.setSummary((AppHelper.isEmptyString(SureVideoSettings.getInstance().getLandscapeWallpaperPath())) ? "Default Wallpaper" :
						SureVideoSettings.getInstance().getLandscapeWallpaperPath());
							
					setCustomViewPreference.setSummary(R.string.ebableCustomSummary);
				}
				MainActivity.refreshRequired = true;
				return true;
			}
		});

		setCustomViewPreference = preferenceScreen.findPreference("setCustomView");
		// The dependency disables the path chooser whenever the custom view checkbox is unchecked.
		setCustomViewPreference.setDependency("cb_enable_custom_view");
		if(AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomViewPath())) {
			setCustomViewPreference.setSummary(getResources().getString(R.string.selectCustomViewSummary));
		} else {
			customViewFilePath = SureVideoSettings.getInstance().getCustomViewPath();
			setCustomViewPreference.setSummary(customViewFilePath);
		}
		setCustomViewPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Dialog dialog = AppHelper.createFileDialog(AlbumSettings.this,
						SureVideoSettings.getInstance().getCustomViewPath(), SureVideoSettings.getInstance().isActivated(), true, SureVideoSettings.getInstance().isWifiEnabled(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						EditText et = (EditText)((Dialog)dialog).findViewById(android.R.id.edit);
						// The field takes the typed text before the check, so an empty entry also
						// empties it while the stored path stays unchanged.
						customViewFilePath = et.getText().toString();
						
						if(!AppHelper.isEmptyString(customViewFilePath))
						{								
							SureVideoSettings.getInstance().setCustomViewPath(customViewFilePath);
							setCustomViewPreference.setSummary(SureVideoSettings.getInstance().getCustomViewPath());
							MainActivity.refreshRequired = true;
						}
						else
						{
							Toast.makeText(AlbumSettings.this, "File path cannot be empty", Toast.LENGTH_LONG).show();
						}					
					}
				}, false);
				dialog.setTitle(R.string.selectCustomView);
				dialog.show();
				return false;
			}
		});
		

		donePreference = (Preference)preferenceScreen.findPreference("done");
		donePreference.setIcon(R.drawable.done);
		donePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Reports the main mode as the result before leaving through the normal back path.
				setResult(PreferenceActivityWithToolbar.modeMain);
				onBackPressed();
				return false;
			}
		});
		


		// Runs after every preference exists, overriding the wallpaper summaries set earlier when
		// custom view is on.
		if(!customViewPreference.isChecked()) {
			setCustomViewPreference.setSummary(R.string.ebableCustomSummary);
		} 
		else {
			landscapeWallpaperPreference.setSummary(R.string.disableCustomViewTitle);
			portraitWallpaperPreference.setSummary(R.string.disableCustomViewTitle);
		}
	}
	
	/**
	 * Only id 51 is built here; other ids fall through to the platform's handling.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            // Custom thumbnail size dialog
            case 51: 

                final Dialog dialog = createThumbnailSizeDialog();
                // Keeps the keyboard visible so the size can be typed at once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.setCanceledOnTouchOutside(true);
         
                // Managed dialogs are reused across showDialog calls, so the text is reset to the
                // stored size on each show rather than keeping earlier unsaved input.
                dialog.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface d)
                    {
                        ((EditText) dialog.findViewById(R.id.customIconSize)).setText(String.valueOf(SureVideoSettings.getInstance().getIconSize()));
                    }
                });
                
                return dialog;
        }
        
        return super.onCreateDialog(id);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Scrolls the list to a preference key carried by the launching intent, if AppHelper finds
		// one.
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
	}
}
