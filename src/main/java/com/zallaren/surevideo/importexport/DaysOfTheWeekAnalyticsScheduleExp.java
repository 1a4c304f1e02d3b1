/*
 * Holds seven per-day flags for the analytics export schedule, which XStream reads and writes
 * under element names matching the day names. Every flag defaults to true, so every day is enabled
 * until a setter or imported XML clears it. The getters and setters copy single booleans with no
 * other logic.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("DaysOfTheWeekAnalyticsScheduleExp")
public class DaysOfTheWeekAnalyticsScheduleExp {
    /**
     * The field names start with capitals and exactly match their aliases. Both must be kept in
     * step when either one changes.
     */
    @XStreamAlias("Sunday")
    private boolean Sunday = true;

    @XStreamAlias("Monday")
    private boolean Monday = true;

    @XStreamAlias("Tuesday")
    private boolean Tuesday = true;

    @XStreamAlias("Wednesday")
    private boolean Wednesday = true;

    @XStreamAlias("Thursday")
    private boolean Thursday = true;

    @XStreamAlias("Friday")
    private boolean Friday = true;

    @XStreamAlias("Saturday")
    private boolean Saturday = true;

    public boolean isFriday() {
        return Friday;
    }

    public  boolean isMonday() {
        return Monday;
    }

    public boolean isSaturday() {
        return Saturday;
    }

    public boolean isSunday() {
        return Sunday;
    }

    public boolean isThursday() {
        return Thursday;
    }

    public boolean isTuesday() {
        return Tuesday;
    }

    public boolean isWednesday() {
        return Wednesday;
    }

    public void setFriday(boolean friday) {
        Friday = friday;
    }

    public void setMonday(boolean monday) {
        Monday = monday;
    }

    public void setSaturday(boolean saturday) {
        Saturday = saturday;
    }

    public void setSunday(boolean sunday) {
        Sunday = sunday;
    }

    public void setThursday(boolean thursday) {
        Thursday = thursday;
    }

    public void setTuesday(boolean tuesday) {
        Tuesday = tuesday;
    }

    public void setWednesday(boolean wednesday) {
        Wednesday = wednesday;
    }
}
