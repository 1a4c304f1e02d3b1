/*
 * Preference screen for editing one playlist: its name, media folder, sort order, subfolder flag,
 * and whether and when it plays on a schedule. The playlist comes from the "PLAYLIST" int extra,
 * or is created fresh when that extra is absent, and most listeners write each change straight
 * back with playList.save(). A schedule is either time-based (a start time on selected weekdays)
 * or date-based (a start time on one calendar date). The static mytable maps start time and
 * weekday to the id of the playlist holding that slot. rebuildScheduleTable refills mytable from
 * every saved playlist, and isScheduleSlotFree consults it before a new start time is accepted or
 * before the screen may close with scheduling on. The back, destroy and focus hooks switch
 * scheduling off when a time-based list has no days; back and destroy also do so when a schedule
 * enabled here clashes with another playlist.
 */
package com.zallaren.surevideo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class FileFolderSettings extends PreferenceActivityWithToolbar {
    private Preference folderPreference;

    private EditTextPreference playlistNamePreference;

    private Preference scheduleTimePreference;

    private Preference scheduleDayPreference;
    private Preference configureSchedulePreference;

    private Preference scheduleDatePreference;

    private CheckBoxPreference allowSubFolderPreference;

    private ListPreference sortPlaylistPreference;

    private CheckBoxPreference enableSchedulePreference;

    private Preference donePreference;

    private PlayListDetails playList;
    /**
     * Rows are hhmm start times, columns are weekday codes "1" to "7" (the Calendar.DAY_OF_WEEK
     * values buildDaysSummary reads as Sun to Sat), and values are playlist ids. The table is
     * static, so it is shared by every instance and by static callers of isScheduleSlotFree. It is
     * only refreshed by rebuildScheduleTable.
     */
    public static Table<Integer, String, Integer> mytable = HashBasedTable.create();
    //map to store the list of startTime  when scheduling of playlist is enabled
    private Set<Integer> scheduledPlaylistsMap = new HashSet<>();
    /**
     * When onResume finds this true, it resets it and reloads the playlist.
     */
    public static boolean scheduleModified = false;
    /**
     * Request code for the AllowedFilesList result; onActivityResult reads its "PLAYLIST" extra.
     */
    public static int selectPlaylistRequestCode = 1234;
    /**
     * Id of the playlist last saved by the playlist detail screen or AllowedFilesUpdateTask, -1
     * until one is saved. Opened when the picker returns its "-1" sentinel.
     */
    public static int lastSavedPlaylistId = -1;

    /**
     * True only after the enable-schedule checkbox listener turns scheduling on. It is cleared
     * when a new start time is accepted or scheduling is forced off. It gates the slot checks in
     * revokePlayListFromSchedule and validateAndFinish.
     */
    private boolean enableSchedulePlaylistEnable = false;
    private int selectDaysRequestCode = 22;
    /**
     * Reset each time the time dialog is built, and set to true once a picked time passes the slot
     * check.
     */
    public static boolean selectedTimeSet=false;


    /**
     * Start times are packed as hhmm ints, so 1430 opens the picker at 14:30 through /100 and
     * %100. The one-element array lets the anonymous listeners share and update the picked value.
     */
    private final TimePickerDialog createTimePickerDialog(boolean is24HrView) {
        final int[] selectedTime = {playList.startTime};
        selectedTimeSet=false;
        TimePickerDialog myTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 9:05 is stored as 905; the value is held here and only committed in
                // onDismiss.
                selectedTime[0] = hourOfDay * 100 + minute;

            }

        }, selectedTime[0] / 100, selectedTime[0] % 100, is24HrView);
        myTimePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // showDialog reuses the dialog it created once, so each show resets to the saved
                // start time and drops an earlier unaccepted pick.
                selectedTime[0] = playList.startTime;
                myTimePickerDialog.updateTime(selectedTime[0]/ 100, selectedTime[0] % 100);
            }
        });
        myTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // The commit happens on dismissal, so cancelling the dialog re-checks the
                // unchanged start time and re-saves it when its slot is free.
                if (isScheduleSlotFree(selectedTime[0], true, "", playList.playlistSelectedDays, playList.playlistId)) {
                    selectedTimeSet=true;
                    enableSchedulePlaylistEnable = false;
                    playList.startTime = selectedTime[0];
                    playList.save();
                    // Rebuilding right after the save makes mytable hold the new start time before
                    // any later slot check.
                    rebuildScheduleTable();
                    scheduleTimePreference.setSummary("Scheduled At " + String.format("%04d", selectedTime[0]) + " hours");
                } 
                else {
                	 // When the time was left unchanged and its slot check failed, no warning is
                	 // shown.
                	 if(playList.startTime != selectedTime[0]) {
                    	 Toast.makeText(FileFolderSettings.this,  R.string.warning_for_scheduled_start_time,  Toast.LENGTH_LONG).show();
                     }
                }


            }
        });
        return myTimePickerDialog;

    }

    /**
     * Returns true when no playlist uses this start time at all, or when none of the given days at
     * that time belongs to a different playlist id. Because && binds tighter than ||, both
     * branches reduce to the same test, so status and playlistName never change the result.
     * Example: with (900,"2") held by id 5, checking 900 on "2,3" for id 7 returns false; for id
     * 5, or for time 1000, it returns true.
     */
    public static boolean isScheduleSlotFree(int startTime, boolean status, String playlistName, String playlistSelectedDays, int playlistId) {
        if(status == true && !mytable.containsRow(startTime)  || (mytable.containsRow(startTime) && !collidesWithOtherPlaylist(startTime, playlistSelectedDays, playlistId)))  {
        	return true;
        }
        if(status == false && !mytable.containsRow(startTime) || (mytable.containsRow(startTime) && !collidesWithOtherPlaylist(startTime, playlistSelectedDays, playlistId)) ) {
        	return true;
        }

        return false;
    }
    
    /**
     * Acts only when scheduling was enabled in this session. If the start time clashes with
     * another playlist on a selected day, scheduling is switched off, the checkbox is unticked and
     * the playlist is saved.
     */
    private void revokePlayListFromSchedule() {
		 if(enableSchedulePlaylistEnable) {
			 if(!isScheduleSlotFree(playList.startTime, true, "", playList.playlistSelectedDays, playList.getPlaylistId()))
					 {
					playList.enableSchedulePlaylist = false;
					enableSchedulePlaylistEnable = false;
					if(enableSchedulePreference!= null){
			 			enableSchedulePreference.setChecked(false);
			 			Toast.makeText(this, getResources().getString(R.string.scheduledaysNone_msg), Toast.LENGTH_SHORT).show();
			 		}
					 playList.save();
					
			 }
		 }
		
	}

    /**
     * Returns null when the extra is missing or equal to -1; populateSettingState then treats the
     * screen as a new playlist.
     */
    private PlayListDetails getPlayListSetting() {
    	Bundle extras = getIntent().getExtras();        
        if (extras != null) {
            int playlistId = extras.getInt("PLAYLIST", -1);
            if (playlistId != -1) {
                PlayListDetails playList = new PlayListDetails(playlistId);
                return playList;
            }
        }
        return null;
    }

    private void loadSettings() {
        try {
        	// The field is assigned first, because populateSettingState replaces a null with a new
        	// PlayListDetails through this.playList.
        	playList = getPlayListSetting();
        	populateSettingState(playList);
            
        } catch (Exception e) {

            Logger2.logError(e);
        }
    }

    /**
     * The parameter shadows the field. The null branch stores a fresh playlist in the field and
     * shows defaults: name "Playlist", time 0000, sort index 1, subfolders off and scheduling off.
     */
    private void populateSettingState(PlayListDetails playList) {
        try {
        	if(playList != null)
        	{
        	this.playlistNamePreference.setText(playList.playlistName);
        	this.playlistNamePreference.setSummary(playList.playlistName);

        	// %04d zero-pads the hhmm value, so 905 shows as "0905".
        	scheduleTimePreference.setSummary("Scheduled At " + String.format("%04d", playList.startTime) + " hours");

        	allowSubFolderPreference.setChecked(playList.allowSubfolders);
        	// sortPlaylist is used both as the value index and as an index into the entries. An
        	// out-of-range value throws, is only logged, and leaves the remaining views unset.
        	this.sortPlaylistPreference.setValueIndex(playList.sortPlaylist);
        	this.sortPlaylistPreference.setSummary(this.sortPlaylistPreference.getEntries()[playList.sortPlaylist]);
        	this.enableSchedulePreference.setChecked(playList.enableSchedulePlaylist);
        	}
        	else {
            	this.playList = new PlayListDetails();
            	this.playlistNamePreference.setText("Playlist");
            	this.playlistNamePreference.setSummary("Playlist");

            	this.scheduleTimePreference.setSummary("Scheduled At " + String.format("%04d", 0) + " hours");

            	this.allowSubFolderPreference.setChecked(false);
            	this.sortPlaylistPreference.setValueIndex(1);
            	this.sortPlaylistPreference.setSummary(this.sortPlaylistPreference.getEntries()[1]);
            	this.enableSchedulePreference.setChecked(false);

            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
    
    /**
     * Clears mytable and refills it from every saved playlist that has scheduling enabled. A
     * time-based playlist claims its start time on each selected day. A date-based playlist claims
     * it only on the weekday its scheduleDate falls on, and is skipped when no date is stored.
     */
    private void rebuildScheduleTable() {
    	if(!scheduledPlaylistsMap.isEmpty()) {
    		scheduledPlaylistsMap.clear();
    	}
    	if(!mytable.isEmpty()) {
    		mytable.clear();
    	}
    	ArrayList<PlayListDetails> allSchedulePlaylist = PlayListDetails.loadAllPlaylists();

    	for(PlayListDetails playlist : allSchedulePlaylist)
    	{
    		if(playlist.enableSchedulePlaylist)
    		{
    			scheduledPlaylistsMap.add(playlist.startTime);
    			if(playlist.isTimeBase)
    			{
    				// addSchedule never overwrites a claimed day, so when two playlists share a
    				// slot, the one loaded first keeps it.
    				addSchedule(playlist.startTime,playlist.playlistSelectedDays, playlist.playlistId);
    			}
    			else {
    				if(!AppHelper.isEmptyString(playlist.scheduleDate)){
            			Calendar calendar =  PlaybackHelper.getPlaylistCalendar(playlist);
            			// scheduleDate holds epoch milliseconds as a string. DAY_OF_WEEK yields 1
            			// for Sunday through 7 for Saturday, the same codes time-based lists use.
            			calendar.setTimeInMillis(Long.parseLong(playlist.scheduleDate));
            			addSchedule(playlist.startTime,String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)), playlist.playlistId);
            		}
    			}

    		}
    	}

    }

    /**
     * Splits the comma list, ignoring spaces around commas, and returns true at the first day at
     * this start time that is held by a different id. The stored Integer is unboxed before the !=
     * comparison, so ids compare by value.
     */
    private static boolean collidesWithOtherPlaylist(int startTime,String playListSelection, int playListId) {
        ListIterator<String> list = Arrays.asList(playListSelection.split("\\s*,\\s*")).listIterator();
        while (list.hasNext()) {
        	String day = list.next();
        	if (mytable.row(startTime).containsKey(day) && mytable.row(startTime).get(day) != playListId) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * Lets the user choose time-based or date-based scheduling. Set applies the choice to which
     * preference is enabled and saves it; Cancel changes nothing.
     */
    private void showScheduleDialog() {
    	final Dialog dialog = new Dialog(FileFolderSettings.this);
    	dialog.setContentView(R.layout.configue_schedule_dialog);
    	final RadioGroup radioGrp = (RadioGroup) dialog.findViewById(R.id.scheduleRadioSelector);
    	// Back presses and outside taps cannot close the dialog; only the two buttons do.
    	dialog.setCancelable(false);
    	Button btnSet = (Button) dialog.findViewById(R.id.btnset);
    	Button btnCancel = (Button) dialog.findViewById(R.id.btnDismiss);

    	if(playList.isTimeBase)
    	{
    		radioGrp.check(R.id.rad_Time);
    	}
    	else
    	{
    		radioGrp.check(R.id.rad_Date);
    	}

    	btnSet.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			if(radioGrp.getCheckedRadioButtonId() == R.id.rad_Time) {
    				scheduleDatePreference.setEnabled(false);
    				scheduleDayPreference.setEnabled(true);
    				playList.isTimeBase = true;
    			}
    			else {
    				scheduleDatePreference.setEnabled(true);
    				scheduleDayPreference.setEnabled(false);
    				playList.isTimeBase = false;
    				Calendar calendar =  PlaybackHelper.getPlaylistCalendar(playList);
    				if(!AppHelper.isEmptyString(playList.scheduleDate)){
    					calendar.setTimeInMillis(Long.parseLong(playList.scheduleDate));
    				}
    				scheduleDatePreference.setSummary(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH)+1)+ "/" + +calendar.get(Calendar.YEAR));
    				// The date is written back even when unchanged, so after choosing date mode a
    				// date is always stored: the old one, or the calendar PlaybackHelper returns
    				// when none existed.
    				playList.scheduleDate = String.valueOf(calendar.getTimeInMillis());
    			}
    			playList.save();
    			MainActivity.settingsChanged = true;
    			dialog.dismiss();

    		}});
    	btnCancel.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();

    		}});
    	dialog.show();
	}

	/**
	 * Records the playlist id for each listed day at this start time, but never replaces a day
	 * that is already claimed. An empty days string splits into one empty key, which is stored as
	 * its own column.
	 */
	public void addSchedule(int startTime, String days, int playlistid) {
        List<String> item = Arrays.asList(days.split("\\s*,\\s*"));
        for (int i = 0; i < item.size(); i++) {
            if (!mytable.containsRow(startTime)) {
                mytable.put(startTime, item.get(i), playlistid);
            } else if (mytable.containsRow(startTime) && !mytable.row(startTime).containsKey(item.get(i))) {
                mytable.put(startTime, item.get(i), playlistid);
            }
        }
    }

    /**
     * Turns day codes such as "2,4" into "Mon, Wed " by appending "Xxx, " per code and then
     * removing the final comma. Unknown codes are skipped.
     */
    public StringBuffer buildDaysSummary() {
        StringBuffer daysSummary = new StringBuffer("");
        List<String> item = new ArrayList<String>();

        if (playList.playlistSelectedDays != null && playList.playlistSelectedDays.length() > 0) {
            item = Arrays.asList(playList.playlistSelectedDays.split("\\s*,\\s*"));
        }

        for (int i = 0; i < item.size(); i++) {
            switch (item.get(i)) {

                case "1":
                    daysSummary.append("Sun, ");
                    break;
                case "2":
                    daysSummary.append("Mon, ");
                    break;
                case "3":
                    daysSummary.append("Tue, ");
                    break;
                case "4":
                    daysSummary.append("Wed, ");
                    break;
                case "5":
                    daysSummary.append("Thu, ");
                    break;
                case "6":
                    daysSummary.append("Fri, ");
                    break;
                case "7":
                    daysSummary.append("Sat, ");
                    break;


            }
        }

        if (daysSummary.length() != 0) {
            // Deleting at length-2 drops the last comma and keeps the trailing space, so "Mon,
            // Wed, " becomes "Mon, Wed ".
            daysSummary.deleteCharAt(daysSummary.length() - 2);

        } else {
        	daysSummary.append("None");
        	// With no recognised day, a time-based playlist has scheduling switched off and saved;
        	// the checkbox is not unticked here.
        	if(playList.isTimeBase) {
        		playList.enableSchedulePlaylist = false;
        		enableSchedulePlaylistEnable = false;
        		playList.save();
        	}


        }

        return daysSummary;
    }

    /**
     * Enables whichever of the day and date preferences matches the schedule mode. In date mode it
     * shows the stored date, and leaves the summary unchanged when no date is stored.
     */
    private void updateTimeBaseSchedule() {
        if (playList.isTimeBase) {
            this.scheduleDatePreference.setEnabled(false);
            this.scheduleDayPreference.setEnabled(true);
        } else {
            this.scheduleDatePreference.setEnabled(true);
            this.scheduleDayPreference.setEnabled(false);
            Calendar calendar =  PlaybackHelper.getPlaylistCalendar(playList);
            if(!AppHelper.isEmptyString(playList.scheduleDate)){
                	calendar.setTimeInMillis(Long.parseLong(playList.scheduleDate));
                	scheduleDatePreference.setSummary(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH)+1)+ "/" + +calendar.get(Calendar.YEAR));
            }
        }
    }
    
    /**
     * Blocks closing only when scheduling was turned on in this session and the slot is taken by
     * another playlist; every other case finishes.
     */
    public void validateAndFinish() {
    	if (playList.enableSchedulePlaylist && enableSchedulePlaylistEnable) {
    		if (!isScheduleSlotFree(playList.startTime, true, "", playList.playlistSelectedDays,
    				playList.getPlaylistId())) {
    			Toast.makeText(this, R.string.warning_for_scheduled_start_time, Toast.LENGTH_LONG).show();
			} else {
    			finish();
    		}
    
    	  }
    	else{
    		finish();
    	}

    }
    
    public void reloadPlaylist() {
    	// Rereads the playlist by the launching intent's id, which drops in-memory changes that
    	// were not saved, then refreshes the table and the day summary.
    	playList = getPlayListSetting();
    	rebuildScheduleTable();
    	scheduleDayPreference.setSummary(buildDaysSummary());
    }

    int selectedTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.configure_Playlist_title), R.mipmap.ic_launcher, true);
        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        addPreferencesFromResource(R.xml.file_folder_settings);
        String title = "Configure Playlist";
        setTitle(title);
        PreferenceGroup prefs = getPreferenceScreen();
        getResources();

        // These keys must match file_folder_settings; a missing key yields null, and the listener
        // setup below would throw.
        folderPreference = prefs.findPreference("folder");
        playlistNamePreference = (EditTextPreference) prefs.findPreference("playlist_name");
        sortPlaylistPreference = (ListPreference) prefs.findPreference("sortin_playlist");
        allowSubFolderPreference = (CheckBoxPreference) prefs.findPreference("allow_sub_folder");
        enableSchedulePreference = (CheckBoxPreference) prefs.findPreference("enable_schedule_playlist");
        configureSchedulePreference = prefs.findPreference("configure_schedule");
        scheduleDatePreference = prefs.findPreference("schedule_date");
        scheduleTimePreference = prefs.findPreference("schedule_time");
        scheduleDayPreference = prefs.findPreference("schedule_day");

    	
    	// The table is rebuilt before loading so it covers every saved playlist.
    	// updateTimeBaseSchedule then relies on the playList that loadSettings set.
    	rebuildScheduleTable();
        loadSettings();
        updateTimeBaseSchedule();		

        folderPreference.setTitle(R.string.selectMediaFolder);

        folderPreference.setSummary(R.string.allowed_files_summary);

        folderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(FileFolderSettings.this, AllowedFilesList.class);
                if(playList == null) {
                	playList =  new PlayListDetails();
                }
                // Sends the playlist id to AllowedFilesList; onActivityResult receives the answer
                // under selectPlaylistRequestCode.
                i.putExtra("PLAYLIST", playList.getPlaylistId());
                startActivityForResult(i, selectPlaylistRequestCode);
                return false;
            }
        });

        playlistNamePreference.setText(playList.playlistName);        
        playlistNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String playlistNameX = newValue.toString();                
                if(!AppHelper.isBlankString(playlistNameX)){
                	playList.playlistName = playlistNameX;
                	playList.save();
                }
                else
                	Toast.makeText(FileFolderSettings.this, "Playlist name cannot be empty", Toast.LENGTH_LONG).show();
               
            	// The listener returns false, so the framework does not persist the value; text
            	// and summary are set by hand. Only a non-blank name is saved, although blank text
            	// is still displayed.
            	playlistNamePreference.setText(playlistNameX);
            	playlistNamePreference.setSummary(playlistNameX);
                return false;
            }

        });
        
     
        configureSchedulePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				MainActivity.settingsChanged=true;
				showScheduleDialog();
				return false;
			}
        });

        scheduleDatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	MainActivity.settingsChanged=true;
            	Calendar calendar =  PlaybackHelper.getPlaylistCalendar(playList);
            	if(!playList.isTimeBase){
                	if(!AppHelper.isEmptyString(playList.scheduleDate)){
                		calendar.setTimeInMillis(Long.parseLong(playList.scheduleDate));
                	}
            	}
            	Integer month = calendar.get(Calendar.MONTH);
            	Integer dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            	Integer year = calendar.get(Calendar.YEAR);
            	
            	DatePickerDialog datePickerDialog = new DatePickerDialog(FileFolderSettings.this, new DatePickerDialog.OnDateSetListener() {
        				@Override
        				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        					// GregorianCalendar without time fields gives local midnight of the
        					// chosen date, which is stored as epoch milliseconds.
        					Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        	playList.scheduleDate = String.valueOf(calendar.getTimeInMillis());
                        	scheduleDatePreference.setSummary(dayOfMonth + "/" + (monthOfYear+1)+ "/" + year);
                        	playList.save();
        				}
        				
        			}, dayOfMonth, month, year);
            	// Dates before the present moment, less one second, cannot be picked.
            	datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            	// Sets the picker to the stored or current date, passed here in year, month, day
            	// order.
            	datePickerDialog.getDatePicker().updateDate(year, month, dayOfMonth);
            	datePickerDialog.show();
                return false;
            }

        });

        scheduleTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                	// 64 is the id that onCreateDialog maps to the 24-hour time picker.
                	showDialog(64);
            	MainActivity.settingsChanged=true;
                return false;
            }

        });
        
        scheduleDayPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	Intent i = new Intent(FileFolderSettings.this, SelectDaysForPlayList.class);
                i.putExtra("playListData", playList);
                // When this returns, onActivityResult rereads the playlist from storage, so the
                // summary shows whatever days were saved.
                startActivityForResult(i, selectDaysRequestCode);
                MainActivity.settingsChanged=true;
                return false;
            }

        });
        
        scheduleDayPreference.setSummary(buildDaysSummary());
        sortPlaylistPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String value = newValue.toString();
                int val = Integer.parseInt(value);

                if (val >= 0)
                	playList.sortPlaylist = val;

                playList.save();
                
                sortPlaylistPreference.setSummary(sortPlaylistPreference.getEntries()[val]);
                MainActivity.settingsChanged=true;
                // Returning true lets the ListPreference persist its own value as well as updating
                // the playlist field.
                return true;
            }
        });
        
        allowSubFolderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String value = newValue.toString();
            	playList.allowSubfolders = Boolean.parseBoolean(value);
                playList.save();
                MainActivity.settingsChanged=true;
                return true;
            }
        });
        
        enableSchedulePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String value = newValue.toString();
            	playList.enableSchedulePlaylist = Boolean.parseBoolean(value);
                playList.save();
                // Ticking the box only arms the slot checks; no clash check runs until Done, back
                // or destroy.
                enableSchedulePlaylistEnable = playList.enableSchedulePlaylist;
                updateTimeBaseSchedule();
                MainActivity.settingsChanged=true;
                return true;
            }
        });

        donePreference = prefs.findPreference("done");
        donePreference.setIcon(R.drawable.done);
        donePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Rebuilding from saved data first makes validateAndFinish compare against every
            	// playlist's current start time.
            	rebuildScheduleTable();
            	validateAndFinish();
                return true;
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	 switch (id) {
         case 64:
        	 return createTimePickerDialog(true);
		default:
			return super.onCreateDialog(id);
    	 }

	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A clash with a schedule enabled in this session is resolved here by saving scheduling as
    	// off, even though the screen is being torn down.
    	revokePlayListFromSchedule();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == selectPlaylistRequestCode) {
			if(data.hasExtra("PLAYLIST")) {
				String result = data.getStringExtra("PLAYLIST");
				if(!result.equals("-1")) 
					playList = new PlayListDetails(Integer.parseInt(result));
				else
					playList = new PlayListDetails(lastSavedPlaylistId);
				populateSettingState(playList);
				
			}
		} 
		else if(requestCode == selectDaysRequestCode) {
			// Rereads the playlist by id so days saved by SelectDaysForPlayList are picked up,
			// then refreshes the table and the day summary.
			playList = new PlayListDetails(playList.getPlaylistId());
			rebuildScheduleTable();
			scheduleDayPreference.setSummary(buildDaysSummary());
		}
	}
	
	@Override
    public void onBackPressed() {
		if(playList != null && playList.enableSchedulePlaylist && playList.isTimeBase) {
			 if(AppHelper.isEmptyString(playList.playlistSelectedDays)) {
					playList.enableSchedulePlaylist = false;
					enableSchedulePlaylistEnable = false;
					if(enableSchedulePreference!= null){
			 			enableSchedulePreference.setChecked(false);
			 			Toast.makeText(this, getResources().getString(R.string.scheduledaysNone_msg), Toast.LENGTH_SHORT).show();
			 		}
					 playList.save();
					
			 }
			
		}
		 super.onBackPressed();
		 revokePlayListFromSchedule();
		 //function to compare  the start time and days and perform operations on finish
		 validateAndFinish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The flag is reset before reloading, so one change triggers exactly one reload.
    	if(scheduleModified) {
    		scheduleModified = false;
    		reloadPlaylist();
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(playList!=null && playList.isTimeBase) {
    		this.enableSchedulePreference.setChecked(playList.enableSchedulePlaylist);

    	}
    	// for checking if scheduling day and start time is valid when playlist is in edit mode
    	if(playList!=null && playList.enableSchedulePlaylist && playList.isTimeBase) {
			 if(AppHelper.isEmptyString(playList.playlistSelectedDays)) {
					playList.enableSchedulePlaylist = false;
					enableSchedulePlaylistEnable = false;
					if(enableSchedulePreference!= null){
			 			enableSchedulePreference.setChecked(false);
			 			Toast.makeText(this, getResources().getString(R.string.scheduledaysNone_msg), Toast.LENGTH_SHORT).show();
			 		}
					 playList.save();
					 
			 }
			
		}
    	
    }
}
