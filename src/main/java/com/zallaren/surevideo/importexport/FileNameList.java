/*
 * Pairs a file with an optional custom display name for XStream under a "File" element, using the
 * child elements "FileName" and "CustomFileName". The custom name falls back to "$$" whenever
 * AppHelper.isEmptyString reports it empty.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import app.settings.AppHelper;

@XStreamAlias("File")
public class FileNameList{
    @XStreamAlias("CustomFileName")
    String customFileName = "$$";
    @XStreamAlias("FileName")
    String file;


    /**
     * Stores "$$" in place of an empty custom name.
     */
    public FileNameList(String file,String fileName) {
        super();
        this.file = file;
        this.customFileName = AppHelper.isEmptyString(fileName) ? "$$" : fileName;
    }

    public FileNameList() {
        super();
        this.file = "";
    }

    /**
     * The fallback is applied again on read because the setter stores any value, including an
     * empty one.
     */
    public String getCustomFileName() {
        return AppHelper.isEmptyString(customFileName) ? "$$" : customFileName;
    }
    public String getFile() {
        return file;
    }
    public void setCustomFileName(String customFileName) {
        this.customFileName = customFileName;
    }
    public void setFile(String file) {
        this.file = file;
    }
    /**
     * Returns the file value as is, which is null if it was set to null.
     */
    @Override
    public String toString() {
        return file;
    }
}
