/*
 * Builds the text-scrolling settings screen from a preference resource, seeds every preference
 * from the SureVideoSettings and PlaybackHelper stores, and writes user changes straight back to
 * them. Each accepted change sets MainActivity.rssSettingsChanged. The refresh-interval and
 * feed-source preferences open custom dialogs through showDialog ids 36 and 77, which
 * onCreateDialog builds with createRefreshDialog and createFeedDialog. A text-feed path passes
 * through validateFeedPath and then acceptTextFile before it is stored. The enable-scrolling
 * checkbox switches the other preferences' summaries between their live values and a disabled
 * notice.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;

import java.io.File;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

/**
 * Suppresses warnings for the deprecated android.preference, showDialog and onCreateDialog APIs
 * this activity is built on.
 */
@SuppressWarnings("deprecation")
public class RSSSettings extends PreferenceActivityWithToolbar {

	/**
	 * The preference fields are kept so that listeners can rewrite each other's summaries. All of
	 * them are assigned in onCreate before any listener can fire.
	 */
	private EditTextPreference textSpeedPref;
	private CheckBoxPreference enableTextScrollingPref;
	private ListPreference textColorPref;
	private EditTextPreference textSizePref;
	private ListPreference textPositionPref;
	private Preference refreshPref;
	private Preference configureTextScrollPref;
	private Preference donePref;


	/**
	 * Initialize when the activity is called.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Applies window flags from the Wi-Fi, activation and prevent-suspend settings before the
		// preference content is added.
		AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
		addPreferencesFromResource(R.xml.rss_settings);
		
		setTitle("RSS and Text Feed Settings");
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.rss_settings_title), R.mipmap.ic_launcher, true);

		// Stored in the screen field because onResume also uses it.
		screen = getPreferenceScreen();		
		getResources();
		
		//A button to end this screen.
		donePref = screen.findPreference("done");
		donePref.setIcon(R.drawable.done);
		donePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Hands modeMain back to the caller as the result code before closing.
				setResult(modeMain);
				finish();
				return true;
			}
		});

		textSpeedPref = (EditTextPreference) screen
		                .findPreference("rssTextSpeed");
		// On API level 28 and above, the speed preference is disabled and shows a restriction
		// message, and it gets no change listener.
		if(Build.VERSION.SDK_INT < 28) {
			textSpeedPref.setDependency("enableTextScrolling");

			//set xml value and current text speed setting
			textSpeedPref.setSummary(String
					.valueOf(SureVideoSettings.getInstance().getRssFontSpeed()));
			textSpeedPref.setText(String.valueOf(SureVideoSettings.getInstance()
					.getRssFontSpeed()));

			//check range for text speed
			textSpeedPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						// Values from 50 to 500, inclusive, are stored. Any other number shows a
						// toast and keeps the old value. For example, entering 40 leaves a stored
						// 100 in place, and the summary and text are reset to 100. Every path
						// returns false, so the framework never persists the raw text; only
						// SureVideoSettings keeps the value.
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							try {
								int tspeed = Integer.parseInt(newValue.toString());
								if (tspeed < 50 || tspeed > 500) {
									Toast.makeText(getApplicationContext(), "Enter a value between 50 and 500", Toast.LENGTH_LONG).show();
								} else {
									SureVideoSettings.getInstance().setRssFontSpeed(tspeed);
									MainActivity.rssSettingsChanged = true;
								}
								textSpeedPref.setSummary(String
										.valueOf(SureVideoSettings.getInstance().getRssFontSpeed()));
								textSpeedPref.setText(String
										.valueOf(SureVideoSettings.getInstance().getRssFontSpeed()));
							} catch (NumberFormatException nfe) {
								// Non-numeric input is logged and rejected without touching the
								// stored speed.
								Logger2.logError(nfe);
								return false;
							}
							return false;
						}
					});
		} else {
			textSpeedPref.setEnabled(false);
			textSpeedPref.setSummary(R.string.rss_speed_restrication_msg);
		}

		enableTextScrollingPref = (CheckBoxPreference) screen.findPreference("enableTextScrolling");
		enableTextScrollingPref.setChecked(SureVideoSettings.getInstance().isEnableTextScrolling());
		//enable text scrolling
		enableTextScrollingPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Stores the new checkbox state and returns true so the checkbox updates. Enabling
			// rebuilds each dependent summary from the stored values. Disabling replaces those
			// summaries with the disabled notice, except that the speed preference on API 28+
			// always keeps its restriction message.
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				boolean decision = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setEnableTextScrolling(decision);
				MainActivity.rssSettingsChanged = true;
				if (decision) {
					
	    			// colorToIndex must fall inside the entries array, or the lookup throws.
	    			textColorPref.setSummary(textColorPref.getEntries()[PlaybackHelper.colorToIndex()]);
	    			textSizePref.setSummary(SureVideoSettings.getInstance().getRssFontSize() + " Pixels");
					if(Build.VERSION.SDK_INT >= 28 ) {
						textSpeedPref.setEnabled(false);
						textSpeedPref.setSummary(R.string.rss_speed_restrication_msg);
					}else{
						textSpeedPref.setSummary(String
								.valueOf(SureVideoSettings.getInstance().getRssFontSpeed()));
					}
	    			textPositionPref.setSummary(textPositionPref.getEntries()[PlaybackHelper.getAlignmentIndex()]);
	    			refreshPref.setSummary(getString(R.string.rss_refresh_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatMinutesOrHours()));
					configureTextScrollPref.setSummary(PlaybackHelper.getModeFlag()== 0 ? "RSS Feed" : "Text Feed");

				} else {
					
	    			textColorPref.setSummary(R.string.disableTextScrooling);
	    			textSizePref.setSummary(R.string.disableTextScrooling);
	    			textPositionPref.setSummary(R.string.disableTextScrooling);
					refreshPref.setSummary(R.string.disableTextScrooling);
					if(Build.VERSION.SDK_INT >= 28) {
						textSpeedPref.setEnabled(false);
						textSpeedPref.setSummary(R.string.rss_speed_restrication_msg);
					}else{
						textSpeedPref.setSummary(R.string.disableTextScrooling);
					}
					configureTextScrollPref.setSummary(R.string.disableTextScrooling);
				}
				
				return true;
			}
		});

		//text color to be scrolled
		textColorPref = (ListPreference) screen.findPreference("listRssTextColor");
		// With this dependency, the framework disables the preference whenever the
		// enableTextScrolling checkbox is unchecked.
		textColorPref.setDependency("enableTextScrolling");
		textColorPref.setValueIndex(PlaybackHelper.colorToIndex());
		textColorPref.setSummary(textColorPref.getEntries()[PlaybackHelper.colorToIndex()]);
		textColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				try {
					// The selected entry value is parsed as an int and reused as a position in
					// getEntries. This only works if the entry values are the integers 0 to n-1 in
					// entry order; for example, value "2" must label entries[2].
					int colorIndex = Integer.parseInt(newValue.toString());
					PlaybackHelper.setColorIndex(colorIndex);
					MainActivity.rssSettingsChanged = true;

					textColorPref.setSummary(textColorPref.getEntries()[colorIndex]);
					return true;
				} catch (NumberFormatException nfe) {
					Logger2.logError(nfe);
					return false;
				}
			}
		});
		//text size for text scrolling
		textSizePref = (EditTextPreference) screen.findPreference("rssTextSize");
		textSizePref.setDependency("enableTextScrolling");
		textSizePref.setSummary(SureVideoSettings.getInstance().getRssFontSize() + " Pixels");
		textSizePref.setText(String.valueOf(SureVideoSettings.getInstance().getRssFontSize()));
		// Works like the speed listener: 15 to 200 pixels, inclusive, are stored, other numbers
		// only show a toast. It returns false so the summary and text always reflect the stored
		// size.
		textSizePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				try {
					int textSize = Integer.parseInt(newValue.toString());
					if (textSize < 15 || textSize > 200) {
						Toast.makeText(getApplicationContext(), "Enter a value between 15 and 200 Pixels", Toast.LENGTH_LONG).show();
					} else {
						SureVideoSettings.getInstance().setRssFontSize(textSize);
						MainActivity.rssSettingsChanged = true;
					}
					textSizePref.setSummary(String.valueOf(SureVideoSettings.getInstance().getRssFontSize()) + " Pixels");
					textSizePref.setText(String.valueOf(SureVideoSettings.getInstance().getRssFontSize()));
				} catch (NumberFormatException nfe) {
					Logger2.logError(nfe);
					return false;
				}
				return false;
			}
		});				

		//text position for text scrolling 
		textPositionPref = (ListPreference) screen.findPreference("listRssTextPosition");
    	textPositionPref.setDependency("enableTextScrolling");
    	textPositionPref.setValueIndex(PlaybackHelper.getAlignmentIndex());
    	textPositionPref.setSummary(textPositionPref.getEntries()[PlaybackHelper.getAlignmentIndex()]);
    	textPositionPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(Preference preference,Object newValue) {
    			try {
    				// Like the color list, the entry value doubles as the index into getEntries,
    				// so the values must match entry positions.
    				int positionIndex = Integer.parseInt(newValue.toString());
    				PlaybackHelper.setAlignment(positionIndex);
    				textPositionPref.setSummary(textPositionPref.getEntries()[positionIndex]);
    				MainActivity.rssSettingsChanged = true;
    				return true;
    			} catch (NumberFormatException nfe) {
    				Logger2.logError(nfe);
    				return false;
    			}
    		}
    	});
		//rss timeout
		refreshPref = (Preference) findPreference("rssRefresh");
		refreshPref.setDependency("enableTextScrolling");
		refreshPref.setSummary(getString(R.string.rss_refresh_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatMinutesOrHours()));
		refreshPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Id 36 is routed to onCreateDialog, which builds the refresh-interval dialog. The
				// settings-changed flag is set on click, whether or not the dialog is later
				// confirmed.
				showDialog(36);
				// Flag the RSS settings as changed.
				MainActivity.rssSettingsChanged = true;
				return false;
			}
		});
		//configure text scrolling
		configureTextScrollPref = (Preference) screen.findPreference("listConfigureTextScrolling");
		configureTextScrollPref.setDependency("enableTextScrolling");
		// A mode flag of 0 reads as RSS; any other value reads as a text feed.
		configureTextScrollPref.setSummary(PlaybackHelper.getModeFlag()== 0 ? "RSS Feed" : "Text Feed");
		configureTextScrollPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(77);
				// Flag the RSS settings as changed.
				MainActivity.rssSettingsChanged = true;
				return false;
			}
		});

		// Puts the disabled notice on the summaries at startup when scrolling is off. On API 28+,
		// the speed summary keeps the restriction message set earlier.
		if (!enableTextScrollingPref.isChecked()) {
			textColorPref.setSummary(R.string.disableTextScrooling);
			textSizePref.setSummary(R.string.disableTextScrooling);
			textPositionPref.setSummary(R.string.disableTextScrooling);
			refreshPref.setSummary(R.string.disableTextScrooling);
			configureTextScrollPref.setSummary(R.string.disableTextScrooling);
			if (Build.VERSION.SDK_INT < 28) {
				textSpeedPref.setSummary(R.string.disableTextScrooling);
			}
		}
		
	}

	/**
	 * Returns true only for a non-empty path whose extension, ignoring case, matches the checked
	 * type and which acceptTextFile then accepts. For example, "/sdcard/News.XML" with RSS checked
	 * passes the extension test. An empty path, or no button checked, returns false with no toast.
	 * An extension mismatch shows the matching error toast. When acceptTextFile runs, it shows its
	 * own message, so errorMessageId stays 0 and no second toast appears.
	 */
	final boolean validateFeedPath(String path, EditText feedFilePath,RadioButton rssFeed, RadioButton txtFeed) {
		int errorMessageId = 0;
		boolean isValid = false;
		if (!AppHelper.isEmptyString(path)) {
			if (rssFeed.isChecked()) {
				String extension = path.toLowerCase();
				if (extension.endsWith(".xml")) {
					isValid = acceptTextFile(path, feedFilePath);
				}else{
					errorMessageId = R.string.invalid_rss_path;
				}
			} else if (txtFeed.isChecked()) {
				String extension = path.toLowerCase();
				if (extension.endsWith(".txt")) {
					isValid = acceptTextFile(path, feedFilePath);
				}else{
					errorMessageId = R.string.invalid_rss_text_path;
				}
			}
		}
		if(errorMessageId  !=0)
			Toast.makeText(RSSSettings.this,getString(errorMessageId), Toast.LENGTH_SHORT).show();
		return isValid;
	}

	/**
	 * Builds the feed-source dialog. The radio buttons refill the path field with the stored value
	 * for their type, and the browse icon opens the file browser. OK stores the choice and
	 * refreshes the preference summary.
	 */
	private final Dialog createFeedDialog()
	{
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);

		View root = LayoutInflater.from(this).inflate(R.layout.configure_text_scrolling, null);
		TextView titleView = (TextView) root.findViewById(R.id.text_configure_text_scroll);
		titleView.setText("Configure Text Scrolling");
		EditText feedPathView = (EditText) root.findViewById(R.id.feed_path_edittext);

		RadioButton rssFeed = (RadioButton)root.findViewById(R.id.rss_feed_btn);
		RadioButton txtFeed = (RadioButton)root.findViewById(R.id.text_feed_btn);
		ImageView fileBrowseButton = (ImageView) root.findViewById(R.id.file_browse_btn);
		fileBrowseButton.setImageResource(R.drawable.browse);
		// The lambdas capture the dialog's own views, so each dialog instance edits only its own
		// field.
		fileBrowseButton.setOnClickListener((v) -> browseFeedFile(feedPathView, rssFeed, txtFeed, v));
		rssFeed.setOnClickListener((v) -> fillRssPath(feedPathView, v));
		txtFeed.setOnClickListener((v) -> fillTextPath(feedPathView, v));
		root.findViewById(R.id.feed_ok_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup radioGroup = (RadioGroup)root.findViewById(R.id.feed_radio_btn);
				String path = feedPathView.getText().toString();
				// The RSS branch stores the path as the URL without validation and sets type 0.
				// The text branch stores the path only if validateFeedPath accepts it, but sets
				// type 1 either way. Both branches then refill the field from the stored value, so
				// a rejected path is replaced by the previous one.
				switch(radioGroup.getCheckedRadioButtonId())
				{
					case R.id.rss_feed_btn:
						SureVideoSettings.getInstance().setRssFeedUrl(path);
						SureVideoSettings.getInstance().setTextScrollingType(0);
						feedPathView.setText("");
						feedPathView.setText(SureVideoSettings.getInstance().getRssFeedUrl());
						break;
					case R.id.text_feed_btn:
						boolean isTxtFilePathValid = validateFeedPath(path, feedPathView, rssFeed, txtFeed);
						if(isTxtFilePathValid)
							SureVideoSettings.getInstance().setTextFeedFilePath(path);
						SureVideoSettings.getInstance().setTextScrollingType(1);
						feedPathView.setText("");
						feedPathView.setText(SureVideoSettings.getInstance().getTextFeedFilePath());
						break;
					default:
						//nothing selected
						break;
				}
				// Re-selects the button matching the stored type, so the reused dialog opens
				// consistent with the settings.
				radioGroup.check(SureVideoSettings.getInstance().getTextScrollingType() == 0? R.id.rss_feed_btn : R.id.text_feed_btn);
				configureTextScrollPref.setSummary( PlaybackHelper.getModeFlag() == 0 ? "RSS Feed" : "Text Feed");
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.feed_cancel_btn).setOnClickListener(new OnClickListener() {
			public synchronized void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		return dialog;
	}

	/**
	 * Builds the refresh-interval dialog. OK converts the entered number to minutes by the
	 * selected unit and closes the dialog only if the result is at least 10; otherwise the dialog
	 * stays open with a toast.
	 */
	private final Dialog createRefreshDialog()
	{
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);

		View root = LayoutInflater.from(this).inflate(R.layout.rss_refresh_dialog, null);
		//timeout text
		TextView timeOutText = (TextView) root.findViewById(R.id.text_ref_timeout);
		timeOutText.setText(R.string.rsstext_ref_timeout);
		//timeout info
		TextView timeOutInfo = (TextView) root.findViewById(R.id.ref_timeout_info);
		timeOutInfo.setText(R.string.rsstext_ref_timeout_info);
		//timeout edittext
		EditText refreshTimeoutValueText = (EditText) root.findViewById(R.id.refreshTimeoutValue);
		refreshTimeoutValueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The digits key listener limits the field to digits, so only whole numbers are entered.
		refreshTimeoutValueText.setKeyListener(DigitsKeyListener.getInstance());
		refreshTimeoutValueText.setSelectAllOnFocus(true);
		root.findViewById(R.id.btnRefTimeoutOk).setOnClickListener(new OnClickListener() {
			public synchronized void onClick(View v) {
				RadioGroup unitSelector = (RadioGroup)root.findViewById(R.id.unitRadioSelector);
				int Time_Conversion = 0;
				boolean z = false;
				String min = ((EditText) root.findViewById(R.id.refreshTimeoutValue)).getText().toString();
				// Check for blank entries
				z = !AppHelper.isBlankString(min);
				if (z) {
					try
					{
						switch(unitSelector.getCheckedRadioButtonId())
						{
							case R.id.radio_hours:
								// Hours are converted to minutes; for example, 2 hours becomes 120
								// and is accepted.
								Time_Conversion = Integer.parseInt(min) * 60;
								break;
							case R.id.radio_mins:
								Time_Conversion = Integer.parseInt(min);
								break;
							case -1:
								// With no unit selected, the value stays 0 and is rejected below.
								Logger2.logWarning("unitSelector : Nothing selected");
								break;
							default:
								break;
						}
					} catch (NumberFormatException nfe) {
						//do nothing
					}
				}
				// The lower bound is 10 minutes: 5 minutes is refused, 1 hour (60) is accepted.
				if (Time_Conversion >= 10) {
					PlaybackHelper.setMinimumBackoff(Time_Conversion);
					refreshPref.setSummary(getString(R.string.rss_refresh_timout_info).replace("$TIMEOUT$",PlaybackHelper.formatMinutesOrHours()));
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), R.string.invalid,Toast.LENGTH_LONG).show();
				}
			}
		});

		root.findViewById(R.id.btnRefTimeoutCancel).setOnClickListener(new OnClickListener() {
			public synchronized void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		return dialog;
	}

	/**
	 * Registers a selection listener on AndroidFileBrowser, then starts the browser from the
	 * application context. Starting an activity from a non-activity context requires
	 * FLAG_ACTIVITY_NEW_TASK. A chosen file is checked against whichever radio button is checked
	 * when it arrives; choosing a directory is declined.
	 */
	private void browseFeedFile(EditText feedFilePath, RadioButton rssFeed, RadioButton txtFeed, View v) {
		AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener()
		{
			@Override
			public boolean onFileChosen(File file) {
				validateFeedPath(file.getAbsolutePath(), feedFilePath, rssFeed, txtFeed);
				return true;
			}

			@Override
			public boolean onDirectoryChosen(File file, boolean isFolderSelected) {
				return false;
			}
		});

		Context context = ImportExportSettings.settingsStore.getAppContext();

		context.startActivity(new Intent(context, AndroidFileBrowser.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

	}

	/**
	 * Shows the stored RSS URL when the RSS button is clicked, so switching types swaps in each
	 * type's saved value.
	 */
	private static void fillRssPath(EditText feedFilePath, View v) {
		feedFilePath.setText("");
		feedFilePath.setText(SureVideoSettings.getInstance().getRssFeedUrl());
	}

	/**
	 * Shows the stored text-feed path when the text button is clicked.
	 */
	private static void fillTextPath(EditText feedFilePath, View v) {
		feedFilePath.setText("");
		feedFilePath.setText(SureVideoSettings.getInstance().getTextFeedFilePath());
	}

	/**
	 * A length of -1 is treated as unreadable and only shows the error toast. A readable file that
	 * isSmallFile accepts goes into the field and returns true. A readable file that is too large
	 * clears both the field and the stored text-feed path, then shows the size message.
	 */
	boolean acceptTextFile(String path, EditText feedFilePath) {
		int messageId;
		if (PlaybackHelper.getFileLength(path) !=-1) {
			if (PlaybackHelper.isSmallFile(path)) {
				feedFilePath.setText(path);
				return true;
			}
			feedFilePath.setText("");
			SureVideoSettings.getInstance().setTextFeedFilePath("");
			messageId = R.string.rss_text_file_size_msg;
		} else {
			messageId = R.string.rss_text_file_size_error_msg;
		}
		Toast.makeText(RSSSettings.this, messageId, Toast.LENGTH_SHORT).show();
		return false;
	}

	
	/**
	 * Returns an activity dialog according to the supplied ID.
	 */
	protected Dialog onCreateDialog(int id) {
		  // The builder, layout, label and seek bar are created for every id, but only case 35
		  // uses them.
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  LinearLayout ll = new LinearLayout(this);   
		  final TextView prog = new TextView(this);
		  final SeekBar seek = new SeekBar(this);
		  
		 RadioGroup unitSelector;
		 EditText refreshTimeoutValueText;
		Dialog dialog;

		switch (id) {
		// The seek bar saves the speed on every progress change, so the OK and Cancel buttons only
		// close the dialog. This case shows the builder itself and then falls through to the
		// superclass result.
		case 35:
			builder.setTitle("RSS Scroll Speed");
			ll.setOrientation(LinearLayout.VERTICAL);
			prog.setText(SureVideoSettings.getInstance().getRssScrollSpeed() + "%");;
			prog.setPadding(10, 10, 10, 10);
			seek.setProgress(SureVideoSettings.getInstance().getRssScrollSpeed());
			seek.setPadding(10, 10, 10, 10);
			seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					prog.setText(progress + "%");
					SureVideoSettings.getInstance().setRssScrollSpeed(progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			ll.addView(seek);
			ll.addView(prog);
			builder.setView(ll);
				
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.show();
			break;

		// The activity creates a managed dialog once per id and reuses it, so the show listener
		// reloads the stored timeout every time the dialog appears.
		case 36: // Refresh timeout
			dialog = createRefreshDialog();
			dialog.setCancelable(false);
			unitSelector = (RadioGroup)dialog.findViewById(R.id.unitRadioSelector);
			refreshTimeoutValueText = (EditText) dialog.findViewById(R.id.refreshTimeoutValue);
			
			// findViewById works here because the create method already set the content view. The
			// show listener is attached only when both views are found.
			if (unitSelector != null && refreshTimeoutValueText != null) {
				dialog.setOnShowListener(new Dialog.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						long cachedTime = SureVideoSettings.getInstance().getRssRefreshTimeout();
	                    // Convert to minutes or hours.
						if(cachedTime%60 == 0 && cachedTime >= 60){		               
							unitSelector.check(R.id.radio_hours);
							refreshTimeoutValueText.setText(String.valueOf(cachedTime / 60));
		               }else{
		            	   unitSelector.check(R.id.radio_mins);
		            	   refreshTimeoutValueText.setText(String.valueOf(cachedTime));
		               }						
					}
				});
				
			}
			return dialog;
		case 77: // Configure text scrolling
			dialog = createFeedDialog();
			dialog.setCancelable(false);
			RadioGroup feedRadioBtn = (RadioGroup) dialog.findViewById(R.id.feed_radio_btn);
			EditText feedPathView = (EditText) dialog.findViewById(R.id.feed_path_edittext);

			if(feedRadioBtn!=null) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Type 1 selects the text button and any other type selects RSS; the field
						// is then filled with that type's stored value.
						feedRadioBtn.check(SureVideoSettings.getInstance().getTextScrollingType() == 1 ? R.id.text_feed_btn : R.id.rss_feed_btn);
						feedPathView.setText(feedRadioBtn.getCheckedRadioButtonId() == R.id.text_feed_btn ? SureVideoSettings.getInstance().getTextFeedFilePath()
								: SureVideoSettings.getInstance().getRssFeedUrl());
					}
				});
				dialog
						.setOnDismissListener(new Dialog.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {

								// Two seconds after the dialog closes, a main-thread check shows a
								// toast if the path field is empty.
								new Handler(Looper.getMainLooper()).postDelayed(() -> showEmptyFeedError(feedPathView), 2000);

							}

							private void showEmptyFeedError(EditText feedPathView) {
								if (AppHelper
										.isEmptyString(feedPathView.getText().toString())) {
									Toast.makeText(RSSSettings.this, "RSS URL cannot be empty", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			return dialog;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Set in onCreate and read in onResume.
	 */
	PreferenceScreen screen;

	protected void onResume() {
		super.onResume();
		// Scrolls the list to a preference key carried by the launching intent, if there is one.
		AppHelper.scrollToPreferenceKey(getListView(), screen, getIntent());
	}
}
