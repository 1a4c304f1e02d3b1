/*
 * Preference screen for the prevent-suspend options: a master switch, an AC-power switch, a
 * schedule switch, start and end times, and the days of the week. Each change is written to
 * SureVideoSettings, and then PlaybackHelper.checkSystemTimeout() runs. Summaries switch to a hint
 * text when a parent switch is off. Times are stored as HHMM integers, so 14:30 is 1430. Picking a
 * time also starts a one-shot Timer that runs the timeout check again at that time.
 */
package com.zallaren.surevideo;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.common.ui.SurePreference;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

public class TimeoutSettings extends PreferenceActivityWithToolbar {


    /**
     * These preference fields are assigned in onCreate. The listeners that read them run only on
     * later user changes, so every field is set by then.
     */
    private CheckBoxPreference preventSuspendCheckBox;
    private CheckBoxPreference acPowerPreventSuspendCheckBox;
    private CheckBoxPreference schedulePreventSuspendCheckBox;
    private Preference preventSuspendStartPref;
    private Preference preventSuspendEndPref;
	private Preference daysOfWeekPref;


    PreferenceScreen preferenceScreen;


	/**
	 * Builds a summary from the seven day flags, Sunday first. Each enabled day appends "Xxx, ".
	 * Then the character at length-2, the last comma, is deleted. For example, Monday and
	 * Wednesday give "Mon, Wed, ", length 10, and deleting index 8 leaves "Mon, Wed ". With no day
	 * enabled the result is "None".
	 */
	public static StringBuffer getSelectedDays() {
		StringBuffer selectedDatesStr = new StringBuffer("");
		String days = "";
		boolean[] arrayOfDates = new boolean[7];
		arrayOfDates[0] = SureVideoSettings.getInstance().isEnableSunday();
		arrayOfDates[1] = SureVideoSettings.getInstance().isEnableMonday();
		arrayOfDates[2] = SureVideoSettings.getInstance().isEnableTuesday();
		arrayOfDates[3] = SureVideoSettings.getInstance().isEnableWednesday();
		arrayOfDates[4] = SureVideoSettings.getInstance().isEnableThursday();
		arrayOfDates[5] = SureVideoSettings.getInstance().isEnableFriday();
		arrayOfDates[6] = SureVideoSettings.getInstance().isEnableSaturday();
		for (int dayIndex = 0; dayIndex < arrayOfDates.length; dayIndex++) {
			if (arrayOfDates[dayIndex])
				switch (dayIndex) {
				case 0:
					days = "Sun, ";
					break;
				case 1:
					days = "Mon, ";
					break;
				case 2:
					days = "Tue, ";
					break;
				case 3:
					days = "Wed, ";
					break;
				case 4:
					days = "Thu, ";
					break;
				case 5:
					days = "Fri, ";
					break;
				case 6:
					days = "Sat, ";
					break;
				}
			else
				continue;

			selectedDatesStr.append(days);

		}
		if(selectedDatesStr.length()!=0)
			selectedDatesStr.deleteCharAt(selectedDatesStr.length() - 2);
		else selectedDatesStr.append("None");
		
		return selectedDatesStr;
	}

    /**
     * Builds the time picker for the start time (isStart true) or the end time (false). Despite
     * the variable name, the stored value is HHMM, not minutes since midnight.
     */
    private final TimePickerDialog createTimeDialog(final boolean isStart){
    	SureVideoSettings sureVideoSettings = SureVideoSettings.getInstance();
    	int minutesFromMid;
    	if(isStart){
    		minutesFromMid = sureVideoSettings.getPreventSuspendStart();
    	}else {
    		minutesFromMid = sureVideoSettings.getPreventSuspendEnd();
    	}
    	
    	TimePickerDialog screenOffTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
    	
    		//When an element in time picker is chosen
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// Encodes the chosen time as HHMM, so 9:05 becomes 905. This encoded value is both
            	// saved and passed to scheduleTimeoutCheck.
            	int minutesFromMid = hourOfDay * 100 + minute; 

	        		if(isStart){
	        			SureVideoSettings.getInstance().setPreventSuspendStart(minutesFromMid);
	        		}else { 
	        			SureVideoSettings.getInstance().setPreventSuspendEnd(minutesFromMid);
	        		}
                scheduleTimeoutCheck(	TimeoutSettings.this, minutesFromMid);
	             }

    	}, (int) minutesFromMid/100, minutesFromMid%100, false); //Open up at the timeSetting set to us
    	
    	//To find out when the dialog opens up  
    	screenOffTimePicker.setOnShowListener(new Dialog.OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
            	// The dialog id is passed to showDialog, so the same dialog object can be shown
            	// again. Re-reading the setting here keeps the picker on the latest saved time
            	// rather than the time it was built with.
            	int minutesFromMid;
        		if(isStart){
        			minutesFromMid = SureVideoSettings.getInstance().getPreventSuspendStart();
        		}else { 
        			minutesFromMid = SureVideoSettings.getInstance().getPreventSuspendEnd();
        		}
        		TimePickerDialog tpDialog = (TimePickerDialog) dialog;
        		tpDialog.updateTime((int)(minutesFromMid/100), minutesFromMid%100);
				
			}
    	});
    	
    	//To detect the dialog being closed
    	screenOffTimePicker.setOnDismissListener(new Dialog.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			    // The summaries are rebuilt on close with %04d, so 905 shows as "0905".
			    PlaybackHelper.checkSystemTimeout();
			    preventSuspendStartPref.setSummary("Start at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendStart()) + " hours" );
	            preventSuspendEndPref.setSummary("End at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendEnd()) + " hours" );				
			}
    	});
    	
    	return screenOffTimePicker;
    }
    
	//Schedule a timeout check at the given time (HHMM), tomorrow if that time has already passed today
    public static synchronized void scheduleTimeoutCheck(Context ctx, final int minutesFromMid){

      // The task keeps the application context rather than this activity, so it can run after the
      // screen is gone.
      final Context appContext = ctx.getApplicationContext(); 
      Calendar now = Calendar.getInstance();
      Calendar timeToSend = Calendar.getInstance();
      timeToSend.set(Calendar.HOUR_OF_DAY, minutesFromMid/100);
      timeToSend.set(Calendar.MINUTE, minutesFromMid%100); 
      // Seconds are set to 1. Milliseconds keep the current value, so the run time is about one
      // second past the minute.
      timeToSend.set(Calendar.SECOND, 1);
      
      // if the timeSet already happened, schedule for tomorrow 
      long delta = timeToSend.getTimeInMillis() - now.getTimeInMillis();
      // For example, at 15:00 a value of 1430 gives a negative delta and moves the run to 14:30
      // the next day. A value of 1600 runs today.
      if (delta <= 0) 
         timeToSend.add(Calendar.DATE, 1);
      
      // Each call makes its own Timer, and earlier scheduled checks are not cancelled. The task
      // cancels its own Timer after one run, so the Timer thread does not stay alive.
      final Timer timer = new Timer();
        TimerTask hourlyTask = new TimerTask () {
            @Override
            public void run () {
               Logger2.logInfo("its time for scheduleTimeoutCheck");
               // Timeout settings are applied only when checkSystemTimeout() returns true.
               if(PlaybackHelper.checkSystemTimeout()){
                   PlaybackHelper.applyTimeoutSettings(appContext);
                   
               }
               timer.cancel();

            }
          };
     // Schedule for future
      timer.schedule (hourlyTask, timeToSend.getTime());
      Logger2.logInfo("Timeout Check is scheduled to run at "+timeToSend.getTime().toString());
    }
	
    /*** CALLED WHEN ACTIVITY IS CREATED ***/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The third argument is true when the app is activated or prevent-suspend is on.
        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() ||  SureVideoSettings.getInstance().isPreventSuspend(), true);
        
        addPreferencesFromResource(R.xml.timeout_settings);	
    	setTitle(R.string.timeout_settings_label);
    	AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.timeout_settings_label), R.mipmap.ic_launcher , true);
    	preferenceScreen = getPreferenceScreen();
    	
        // Done
        Preference done = new SurePreference(this, getResources().getDrawable(R.drawable.done));
        done.setTitle(R.string.mmDoneTitle);
        done.setSummary(R.string.mmDoneText);        
        done.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
			public final boolean onPreferenceClick(Preference preference){
            	// modeMain comes from the base class. The result is set before going back, so the
            	// caller receives it.
            	TimeoutSettings.this.setResult(modeMain);
            	TimeoutSettings.this.onBackPressed();
            	return false;
            }
        });
        preferenceScreen.addPreference(done);
        
        
        // Create prevent Suspend CheckBox
        preventSuspendCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("cbPreventSuspend");
        preventSuspendCheckBox.setChecked(SureVideoSettings.getInstance().isPreventSuspendEnabled());
		preventSuspendCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// newValue is the checkbox's new state. Returning true below lets the
					// preference save it.
					boolean enabledState = Boolean.parseBoolean(newValue.toString());
					SureVideoSettings.getInstance().setPreventSuspend(enabledState);
					PlaybackHelper.checkSystemTimeout();
					// A static flag that MainActivity reads to learn that the master switch
					// changed.
					MainActivity.preventSuspendChanged = true;
					// While the master switch is off, both child switches show the hint to enable
					// it.
					if(!enabledState ){
					    acPowerPreventSuspendCheckBox.setSummary(R.string.enablePreventSuspendMode);
					    schedulePreventSuspendCheckBox.setSummary(R.string.enablePreventSuspendMode);
					}else {
					    acPowerPreventSuspendCheckBox.setSummary(R.string.prevent_suspend_acpower_info); 
					    schedulePreventSuspendCheckBox.setSummary(R.string.schedule_prevent_suspend_info);
					}
					return true;
				}
			});
    	
        acPowerPreventSuspendCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("cbACPowerPreventSuspend");
        acPowerPreventSuspendCheckBox.setChecked(SureVideoSettings.getInstance().isAcPowerPreventSuspendEnabled());		
        acPowerPreventSuspendCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					boolean enabledState = Boolean.parseBoolean(newValue.toString());
					SureVideoSettings.getInstance().setEnableAcPowerPreventSuspend(enabledState);
					PlaybackHelper.checkSystemTimeout();
					return true;
				}
			});
        schedulePreventSuspendCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("cbSchedulePreventSuspend");
        schedulePreventSuspendCheckBox.setChecked(SureVideoSettings.getInstance().isSchedulePreventSuspendRaw());
		schedulePreventSuspendCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					boolean enabledState = Boolean.parseBoolean(newValue.toString());
					SureVideoSettings.getInstance().setSchedulePreventSuspend(enabledState);
					PlaybackHelper.checkSystemTimeout();
					// When the schedule is off, the time and day preferences show a hint instead
					// of their values.
					if(!enabledState){
						preventSuspendStartPref.setSummary(R.string.enableSchedulePreventSuspendMode);
						preventSuspendEndPref.setSummary(R.string.enableSchedulePreventSuspendMode);
                        daysOfWeekPref.setSummary(R.string.enableSchedulePreventSuspendMode);
					}
					else{
						preventSuspendStartPref.setSummary("Start at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendStart()) + " hours" );
						preventSuspendEndPref.setSummary("End at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendEnd()) + " hours" );
	                    daysOfWeekPref.setSummary(getSelectedDays());
					}
					
					return true;
				}
			});
		preventSuspendStartPref = preferenceScreen.findPreference("preventSuspendStart");
		preventSuspendStartPref.setSummary("Start at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendStart()) + " hours" );
		preventSuspendStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
			public boolean onPreferenceClick(Preference preference){
            	// 64 and 65 are the dialog ids that onCreateDialog maps to the start and end
            	// pickers.
            	TimeoutSettings.this.showDialog(64);
            	return false;
            }
        });

		
		preventSuspendEndPref = preferenceScreen.findPreference("preventSuspendEnd");
		preventSuspendEndPref.setSummary("End at " + String.format("%04d",SureVideoSettings.getInstance().getPreventSuspendEnd()) + " hours" );
		preventSuspendEndPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
			public boolean onPreferenceClick(Preference preference){
            	TimeoutSettings.this.showDialog(65);
            	return false;
            }
        });
		daysOfWeekPref = preferenceScreen.findPreference("days_of_the_week");
		daysOfWeekPref.setSummary(getSelectedDays());
		daysOfWeekPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
			public boolean onPreferenceClick(Preference preference){
            	// Days are edited in SelectDays, so the summary is refreshed in onResume when this
            	// screen comes back.
            	Intent intent = new Intent(TimeoutSettings.this,
						SelectDays.class);
            	startActivity(intent);
            	return false;
            }
        });
		
		// Applies the same hint summaries the change listeners set, so the opening state matches
		// the saved switches.
		if(!preventSuspendCheckBox.isChecked()) {
		    acPowerPreventSuspendCheckBox.setSummary(R.string.enablePreventSuspendMode);
		    schedulePreventSuspendCheckBox.setSummary(R.string.enablePreventSuspendMode);
		}
	      if(!schedulePreventSuspendCheckBox.isChecked()){
				preventSuspendStartPref.setSummary(R.string.enableSchedulePreventSuspendMode);
				preventSuspendEndPref.setSummary(R.string.enableSchedulePreventSuspendMode);
                daysOfWeekPref.setSummary(R.string.enableSchedulePreventSuspendMode);
			}		
	}

    @Override
	protected Dialog onCreateDialog(int next){    
    	
    	//Create the time picker dialog for the start or end time
        switch(next){
            // Any other id falls through to the base class.
            case 64:{
            	return createTimeDialog(true) ;}
        
            case 65:{
            	return createTimeDialog(false) ;}
        }
        return super.onCreateDialog(next);
    }
    

    
    @Override
	protected void onResume(){
    	super.onResume();
        // The day summary is refreshed only while the schedule is on, so the hint text stays
        // otherwise.
        if(schedulePreventSuspendCheckBox.isChecked())
            daysOfWeekPref.setSummary(getSelectedDays());
    	AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
    }
}
