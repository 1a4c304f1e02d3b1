/*
 * Keeps the scheduled application restart settings that XStream exports under the
 * ScheduledRestartSettings alias: an on/off switch, a type code, an interval, a time of day and
 * the days that apply. The days are stored twice, as a comma-separated list of day names and as
 * seven separate booleans, and setting one form leaves the other unchanged. There is no explicit
 * constructor; the inline initializers supply every default.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ScheduledRestartSettings")
public class ScheduledAppRestartSettings {

	/**
	 * Off by default. The type, interval and time are plain integer codes, 1, 400 and 0 by
	 * default, stored without range checks.
	 */
	@XStreamAlias("EnableScheduleRestartApp")
	boolean enableScheduleRestartApp=false;
	@XStreamAlias("ScheduleRestartAppType")
	int scheduleRestartAppType=1;
	@XStreamAlias("ScheduleRestartAppTimeInterval")
	int scheduleRestartAppTimeInterval=400;
	@XStreamAlias("ScheduleRestartAppTime")
	int scheduleRestartAppTime=0;
	/**
	 * The default lists all seven upper-case day names, Sunday first, matching the seven enable
	 * flags below, which all start true.
	 */
	@XStreamAlias("ScheduleRestartDays")
	String scheduleRestartDays = "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY";
	
	@XStreamAlias("EnableSunday")
    boolean enableSunday = true;
    
	@XStreamAlias("EnableMonday")
    boolean enableMonday = true;
    
    @XStreamAlias("EnableTuesday")
    boolean enableTuesday = true;
    
    @XStreamAlias("EnableWednesday")
    boolean enableWednesday = true;
    
    @XStreamAlias("EnableThursday")
    boolean enableThursday = true;
    
    @XStreamAlias("EnableFriday")
    boolean enableFriday = true;
    
    @XStreamAlias("EnableSaturday")
    boolean enableSaturday = true;


	public int getScheduleRestartAppTime() {
		return scheduleRestartAppTime;
	}

	public int getScheduleRestartAppTimeInterval() {
		return scheduleRestartAppTimeInterval;
	}

	public int getScheduleRestartAppType() {
		return scheduleRestartAppType;
	}

	public String getScheduleRestartDays() {
		return scheduleRestartDays;
	}

	public boolean isEnableFriday() {
		return enableFriday;
	}

	public boolean isEnableMonday() {
		return enableMonday;
	}

	public boolean isEnableSaturday() {
		return enableSaturday;
	}

	public boolean isEnableScheduleRestartApp() {
		return enableScheduleRestartApp;
	}

	public boolean isEnableSunday() {
		return enableSunday;
	}

	public boolean isEnableThursday() {
		return enableThursday;
	}

	public boolean isEnableTuesday() {
		return enableTuesday;
	}

	public boolean isEnableWednesday() {
		return enableWednesday;
	}

	public void setEnableFriday(boolean enableFriday) {
		this.enableFriday = enableFriday;
	}

	public void setEnableMonday(boolean enableMonday) {
		this.enableMonday = enableMonday;
	}

	public void setEnableSaturday(boolean enableSaturday) {
		this.enableSaturday = enableSaturday;
	}

	public void setEnableScheduleRestartApp(boolean enableScheduleRestartApp) {
		this.enableScheduleRestartApp = enableScheduleRestartApp;
	}

	public void setEnableSunday(boolean enableSunday) {
		this.enableSunday = enableSunday;
	}

	public void setEnableThursday(boolean enableThursday) {
		this.enableThursday = enableThursday;
	}

	public void setEnableTuesday(boolean enableTuesday) {
		this.enableTuesday = enableTuesday;
	}

	public void setEnableWednesday(boolean enableWednesday) {
		this.enableWednesday = enableWednesday;
	}

	public void setScheduleRestartAppTime(int scheduleRestartAppTime) {
		this.scheduleRestartAppTime = scheduleRestartAppTime;
	}

	/**
	 * Stores the value unchecked, like every setter here, so zero or negative intervals are
	 * accepted.
	 */
	public void setScheduleRestartAppTimeInterval(
			int scheduleRestartAppTimeInterval) {
		this.scheduleRestartAppTimeInterval = scheduleRestartAppTimeInterval;
	}

	public void setScheduleRestartAppType(int scheduleRestartAppType) {
		this.scheduleRestartAppType = scheduleRestartAppType;
	}

	public void setScheduleRestartDays(String scheduleRestartDays) {
		this.scheduleRestartDays = scheduleRestartDays;
	}
}
