/*
 * Holds analytics export settings for XStream under an "AnalyticSettings" element. One flag
 * enables analytics. Others schedule the export, choose mail or the second export target as
 * destinations, and say whether collected data is cleared after export. Further fields hold the
 * export time, the mail recipient and subject, and a key string. The days on which exports run are
 * nested in a DaysOfTheWeekAnalyticsScheduleExp object. The getters and setters pass values
 * through unchanged.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AnalyticSettings")
public class AnalyticDataSettings {

    /**
     * Unlike the other fields, this one has no initializer, so it is null until a setter or
     * imported XML assigns it. Callers should check it before reading individual days.
     */
    @XStreamAlias("DaysOfTheWeekAnalyticsScheduleExp")
    private DaysOfTheWeekAnalyticsScheduleExp daysOfTheWeekAnalyticsScheduleExp;

    /**
     * All three flags default to false, so a freshly built object has analytics and scheduled
     * export switched off.
     */
    @XStreamAlias("EnableAnalytics")
    private boolean enableAnalytics = false;

    @XStreamAlias("AnalyticsScheduleExp")
    private boolean AnalyticsScheduleExp = false;

    /**
     * Defaults to 2200. The setter stores any int without range checks.
     */
    @XStreamAlias("AnalyticsScheduleExpAt")
    private int AnalyticsScheduleExpAt = 2200;

    @XStreamAlias("AnalyticsScheduleExpToMail")
    private boolean AnalyticsScheduleExpToMail = false;

    /**
     * The string fields default to empty rather than null.
     */
    @XStreamAlias("RecipientMailAddress")
    private String RecipientMailAddress = "";

    @XStreamAlias("AnalyticsScheduleExpToSureMDM")
    private boolean AnalyticsScheduleExpToSureMDM = false;

    /**
     * Stored and returned as a plain string, with no processing in this class.
     */
    @XStreamAlias("AnalyticsSecretKey")
    private String AnalyticsSecretKey = "";

    @XStreamAlias("RecepientEmailSub")
    private String RecepientEmailSub = "";

    /**
     * The alias keeps the XML name equal to the capitalized field name. Renaming either one alone
     * breaks imports of existing files.
     */
    @XStreamAlias("AnalyticsClearDataAfterExp")
    private boolean AnalyticsClearDataAfterExp = false;

    public int getAnalyticsScheduleExpAt() {
        return AnalyticsScheduleExpAt;
    }

    public String getAnalyticsSecretKey() {
        return AnalyticsSecretKey;
    }

    public DaysOfTheWeekAnalyticsScheduleExp getDaysOfTheWeekAnalyticsScheduleExp() {
        return daysOfTheWeekAnalyticsScheduleExp;
    }

    public String getRecepientEmailSub() {
        return RecepientEmailSub;
    }

    public String getRecipientMailAddress() {
        return RecipientMailAddress;
    }

    public boolean isAnalyticsClearDataAfterExp() {
        return AnalyticsClearDataAfterExp;
    }

    public boolean isAnalyticsScheduleExp() {
        return AnalyticsScheduleExp;
    }

    public boolean isAnalyticsScheduleExpToMail() {
        return AnalyticsScheduleExpToMail;
    }

    public boolean isAnalyticsScheduleExpToSureMDM() {
        return AnalyticsScheduleExpToSureMDM;
    }

    public boolean isEnableAnalytics() {
        return enableAnalytics;
    }

    public void setAnalyticsClearDataAfterExp(boolean analyticsClearDataAfterExp) {
        AnalyticsClearDataAfterExp = analyticsClearDataAfterExp;
    }

    public void setAnalyticsScheduleExp(boolean analyticsScheduleExp) {
        AnalyticsScheduleExp = analyticsScheduleExp;
    }

    public void setAnalyticsScheduleExpAt(int analyticsScheduleExpAt) {
        AnalyticsScheduleExpAt = analyticsScheduleExpAt;
    }

    public void setAnalyticsScheduleExpToMail(boolean analyticsScheduleExpToMail) {
        AnalyticsScheduleExpToMail = analyticsScheduleExpToMail;
    }

    public void setAnalyticsScheduleExpToSureMDM(boolean analyticsScheduleExpToSureMDM) {
        AnalyticsScheduleExpToSureMDM = analyticsScheduleExpToSureMDM;
    }

    public void setAnalyticsSecretKey(String analyticsSecretKey) {
        AnalyticsSecretKey = analyticsSecretKey;
    }

    public void setDaysOfTheWeekAnalyticsScheduleExp(DaysOfTheWeekAnalyticsScheduleExp daysOfTheWeekAnalyticsScheduleExp) {
        this.daysOfTheWeekAnalyticsScheduleExp = daysOfTheWeekAnalyticsScheduleExp;
    }

    public void setEnableAnalytics(boolean enableAnalytics) {
        this.enableAnalytics = enableAnalytics;
    }

    public void setRecepientEmailSub(String recepientEmailSub) {
        RecepientEmailSub = recepientEmailSub;
    }

    public void setRecipientMailAddress(String recipientMailAddress) {
        RecipientMailAddress = recipientMailAddress;
    }
}
