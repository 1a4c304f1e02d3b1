/*
 * Holds settings for keeping the device from suspending, exported by XStream as
 * ScheduledPreventSuspendSettings. Three independent switches cover a plain variant, an AC-power
 * variant and a scheduled variant. The scheduled window is a start integer and an end integer plus
 * seven per-day flags. All defaults come from field initializers, and every setter stores its
 * value as given.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ScheduledPreventSuspendSettings")
public class ScheduledPreventSuspendSettings {
  /**
   * All three switches start off, and no setter clears one when another is set, so any combination
   * can be stored.
   */
  @XStreamAlias("EnablePreventSuspend")
  boolean enablePreventSuspend = false;

  @XStreamAlias("EnableACPowerPreventSuspend")
  boolean enableACPowerPreventSuspend = false;
  
  @XStreamAlias("EnableScheduledPreventSuspend")
  boolean enableScheduledPreventSuspend = false;

  /**
   * Start is 800 and end is 2200 by default; nothing checks that start is below end or that either
   * lies in any range.
   */
  @XStreamAlias("StartTime")
  int startTime = 800;

  @XStreamAlias("EndTime")
  int endTime = 2200;    

  /**
   * Every day flag starts true, so a freshly built object has the whole week enabled.
   */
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

  

  public int getEndTime() {
    return endTime;
  }

  public int getStartTime() {
    return startTime;
  }

  public boolean isEnableACPowerPreventSuspend() {
    return enableACPowerPreventSuspend;
  }

  public boolean isEnableFriday() {
    return enableFriday;
  }

  public boolean isEnableMonday() {
    return enableMonday;
  }

  public boolean isEnablePreventSuspend() {
    return enablePreventSuspend;
  }

  public boolean isEnableSaturday() {
    return enableSaturday;
  }

  public boolean isEnableScheduledPreventSuspend() {
    return enableScheduledPreventSuspend;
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

  public void setEnableACPowerPreventSuspend(boolean enableACPowerPreventSuspend) {
    this.enableACPowerPreventSuspend = enableACPowerPreventSuspend;
  }

  public void setEnableFriday(boolean enableFriday) {
    this.enableFriday = enableFriday;
  }

  public void setEnableMonday(boolean enableMonday) {
    this.enableMonday = enableMonday;
  }

  public void setEnablePreventSuspend(boolean enablePreventSuspend) {
    this.enablePreventSuspend = enablePreventSuspend;
  }

  public void setEnableSaturday(boolean enableSaturday) {
    this.enableSaturday = enableSaturday;
  }

  public void setEnableScheduledPreventSuspend(boolean enableScheduledPreventSuspend) {
    this.enableScheduledPreventSuspend = enableScheduledPreventSuspend;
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

  /**
   * setEndTime and setStartTime are independent, so calling them in either order gives the same
   * state.
   */
  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

}
