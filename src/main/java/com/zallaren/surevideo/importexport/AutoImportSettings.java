/*
 * Holds automatic import settings for XStream under an "AutoImportSettings" element: the source
 * type, the cloud and file locations, how often to import, and a scheduled start and end. Defaults
 * apply until a setter or imported XML replaces them: source 0, import disabled, empty strings,
 * frequency 10000, start 800 and end 2200. The getters and setters copy values with no validation.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AutoImportSettings")
@SuppressWarnings("ReplaceWithOperator_Assign_1")
public class AutoImportSettings {


    /**
     * The Java field importSource is written under the XML name "AutoImportSource".
     */
    @XStreamAlias("AutoImportSource")
    int importSource = 0;

    @XStreamAlias("ImportCloud")
    String importCloud = "";

    @XStreamAlias("EnableAutoImport")
    boolean enableAutoImport = false;

    /**
     * The field is saved as "ImportPath". getAutomaticImportFile and getImportFilePath both read
     * it, and both setters write it, so each pair is interchangeable.
     */
    @XStreamAlias("ImportPath")
    String automaticImportFile = "";

    @XStreamAlias("ImportFrequency")
    int importFrequency = 10000;

    /**
     * Nothing here checks that the start value comes before the end value.
     */
    @XStreamAlias("ScheduleAutoImportStart")
    int scheduleAutoImportStart = 800;

    @XStreamAlias("ScheduleAutoImportEnd")
    int scheduleAutoImportEnd = 2200;

    public String getAutomaticImportFile() {
        return automaticImportFile;
    }

    public boolean getEnableAutoImport() {
        return enableAutoImport;
    }

    public String getImportCloud() {
        return importCloud;
    }

    public String getImportFilePath() {
        return automaticImportFile;
    }

    public int getImportFrequency() {
        return importFrequency;
    }

    public int getImportSource() {
        return importSource;
    }

    public int getScheduleAutoImportEnd() {
        return scheduleAutoImportEnd;
    }

    public int getScheduleAutoImportStart() {
        return scheduleAutoImportStart;
    }

    public void setAutomaticImportFile(String automaticImportFile) {
        this.automaticImportFile = automaticImportFile;
    }

    public void setEnableAutoImport(boolean enableAutoImport) {
        this.enableAutoImport = enableAutoImport;
    }

    public void setImportCloud(String importCloud) {
        this.importCloud = importCloud;
    }

    public void setImportFilePath(String importFilePath) {
        automaticImportFile = importFilePath;
    }

    public void setImportFrequency(int importFrequency) {
        this.importFrequency = importFrequency;
    }

    public void setImportSource(int importSource) {
        this.importSource = importSource;
    }

    public void setScheduleAutoImportEnd(int scheduleAutoImportEnd) {
        this.scheduleAutoImportEnd = scheduleAutoImportEnd;
    }

    public void setScheduleAutoImportStart(int scheduleAutoImportStart) {
        this.scheduleAutoImportStart = scheduleAutoImportStart;
    }
}
