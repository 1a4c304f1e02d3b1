/*
 * Represents one allowed file entry for XStream under an "AllowedFiles" element. Only the path is
 * written to XML, as "Path". The selection flag, icon path, custom name and id are omitted fields,
 * so they live only in memory. Every constructor starts these omitted fields from the same
 * defaults: icon " ", id -1, not selected and custom name "$$".
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import app.settings.AppHelper;

@XStreamAlias("AllowedFiles")
public class AllowedFiles {
	/**
	 * This setter shares the name isSelected with the getter, and the two are told apart only by
	 * their parameters.
	 */
	public void isSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@XStreamAlias("Path")
	String path;
	@XStreamOmitField
	boolean isSelected;
	@XStreamOmitField
	String customIconPath;
	@XStreamOmitField
	String customallowedfilenames ;
	@XStreamOmitField
	int id;

	public boolean isSelected() {
		return isSelected;
	}

	public AllowedFiles(String path) {
		super();
		customIconPath = " ";
		id = -1;
		isSelected = false;
        customallowedfilenames = "$$";
		this.path = path;
	}

	/**
	 * The custom name is set to "$$" first and then overwritten. It keeps "$$" whenever
	 * AppHelper.isEmptyString reports the given name empty.
	 */
	public AllowedFiles(String path, String customPathName) {
		super();
		customIconPath = " ";
		id = -1;
		isSelected = false;
	    customallowedfilenames = "$$";
		this.path = path;
		this.customallowedfilenames = AppHelper.isEmptyString(customPathName) ? "$$" : customPathName;

	}

	/**
	 * The path defaults to a single space, which toString treats as blank.
	 */
	public AllowedFiles() {
		super();
		customIconPath = " ";
        customallowedfilenames = "$$";
		path = " ";
		id = -1;
		isSelected = false;
	}

	public String getCustomIconPath() {
		return customIconPath;
	}

	public String getCustomPathName() {
		return customallowedfilenames;
	}
	

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public void setCustomIconPath(String customIconPath) {
		this.customIconPath = customIconPath;
	}

	public void setCustomPathName(String customPathName) {
		this.customallowedfilenames = customPathName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A null or whitespace-only path prints as an empty string. Any other path is returned
	 * untrimmed, so " a " prints as " a ".
	 */
	@Override
	public String toString() {
		String removeSpace = path == null ? null : path.trim();
		if(removeSpace == null || removeSpace.length()<1) {
			return "";
		}
		return path;
	}
}
