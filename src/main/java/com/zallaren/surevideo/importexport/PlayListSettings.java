/*
 * Describes one playlist for XML import and export: its name, its files, its sort and scheduling
 * choices and its selected days. File names arrive as a comma-separated string plus a parallel
 * comma-separated list of custom names. The full constructor and setFileNames split both strings
 * and pair them by position into FileNameList entries, which XStream writes inline with no
 * wrapping element. Fields marked XStreamOmitField (id, fileNames, verifiedTimestamp,
 * customallowedfilenames) stay out of the XML, so among the file fields only the paired list is
 * exported.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;

@XStreamAlias("PlayList")
public class PlayListSettings
{	
	@XStreamOmitField
	int id = -1;
    @XStreamAlias("Name")
	String playListName = "";
    
    @XStreamImplicit
	ArrayList<FileNameList> fileNameList;
    
    @XStreamOmitField
    String fileNames;
    @XStreamAlias("AllowSubFolders")
	boolean allowSubFolders;
	@XStreamAlias("SortPlaylistAlphabetically")
	boolean sortPlaylistAlphabetically;		
	/**
	 * Sort choice code: 0 means alphabetical, as isSortPlaylistAlphabetically derives it, and the
	 * default constructor uses 1.
	 */
	@XStreamAlias("SortPlaylist")
	int sortPlayList;
	@XStreamAlias("EnableSchedulingPlayList")
	boolean enableSchedulingPlayList;
	@XStreamAlias("ScheduledStartTime")
	int startTime;
    @XStreamOmitField
    long verifiedTimestamp;
    @XStreamOmitField
    String customallowedfilenames;
    @XStreamAlias("Playlistselecteddays")
    String playlistSelectedDays;
    
    @XStreamAlias("isTimeBase")
    boolean isTimeBase;
    @XStreamAlias("scheduleDate")
    String scheduleDate;
	
	
	/**
	 * Defaults are an empty list and names, sort code 1, no scheduling, all seven days as
	 * "1,2,3,4,5,6,7", time-based on and an empty date.
	 */
	public PlayListSettings() {
		fileNameList = new ArrayList<FileNameList>();
		verifiedTimestamp = 0l;
		id = -1;
		playListName = "";		
		fileNames = "";
		allowSubFolders = false;
		sortPlaylistAlphabetically = false;		
		sortPlayList = 1;
		enableSchedulingPlayList = false;
		startTime = 0;
		customallowedfilenames = "";
		playlistSelectedDays = "1,2,3,4,5,6,7";
		isTimeBase =true;
		scheduleDate="";
	}

	
	
	/**
	 * Resets every field to a default first and then applies the arguments; fileNames and
	 * customallowedfilenames must be non-null or split throws NullPointerException.
	 */
	public PlayListSettings(String playListName, String fileNames, boolean allowSubFolders, int sortPlayList, boolean enableSchedulingPlayList, int startTime, long verifiedTimestamp, String customallowedfilenames, String playlistSelectedDays,boolean isTimeBase,String scheduleDate) {
		fileNameList = new ArrayList<FileNameList>();
		this.allowSubFolders = false;
		this.sortPlaylistAlphabetically = false;		
		this.sortPlayList = -1;
		this.enableSchedulingPlayList = false;
		this.startTime = 0;
		this.playlistSelectedDays = "1,2,3,4,5,6,7";
		this.verifiedTimestamp = 0l;
		this.customallowedfilenames = "";
		this.isTimeBase =true;
		this.scheduleDate="";
		this.playListName = playListName;		
		this.fileNames = fileNames;
		fileNameList.clear();
		// For example, fileNames "a.mp4,b.mp4,c.mp4" with custom names "One,Two" yields
		// (a.mp4,One), (b.mp4,Two) and (c.mp4,$$). An empty fileNames still splits to one empty
		// entry, so the list is never empty after this loop. An empty custom slot, such as the
		// middle of "One,,Three", pairs as an empty string, not $$.
		String temp[] = fileNames.split(",");
		String ctemp[] = customallowedfilenames.split(",");
		for (int i = 0; i < temp.length; i++) 
		{
			// "$$" marks a file without a custom name
			String ctempName = "$$";
			if(ctemp.length > i)
				ctempName = ctemp[i];
			
			fileNameList.add(new FileNameList(temp[i], ctempName));
		}
		
		this.allowSubFolders = allowSubFolders;
		// A non-negative sort code is taken as is, and 0 also sets the alphabetical flag; a
		// negative code ends as 1 because the flag was reset to false above.
		if(sortPlayList>=0){
			this.sortPlayList=sortPlayList;
			this.sortPlaylistAlphabetically = sortPlayList==0?true:false;
		}else if(this.sortPlaylistAlphabetically){
			this.sortPlayList=0;
		}else {
			this.sortPlayList=1;
		}
		this.enableSchedulingPlayList = enableSchedulingPlayList;
		this.startTime = startTime;
		this.verifiedTimestamp = verifiedTimestamp;
		this.customallowedfilenames = customallowedfilenames;
		this.playlistSelectedDays = playlistSelectedDays;
		this.isTimeBase=isTimeBase;
		this.scheduleDate=scheduleDate;
	}
	public String getCustomallowedfilenames() {
		return customallowedfilenames;
	}
	public ArrayList<FileNameList> getFileNameList() {
		return fileNameList;
	}
	
	public String getFileNames()
	{
		return fileNames;
	}

	public int getId() 
	{
		return id;
	}
	
	public String getPlayListName() 
	{
		return playListName;
	}
	public String getPlaylistSelectedDays() {
		return playlistSelectedDays;
	}
	public String getScheduleDate() {
		return scheduleDate;
	}

	public int getSortPlayList() {
		return sortPlayList;
	}

	public int getStartTime() {
		return startTime;
	}

	public long getVerifiedTimestamp() 
	{
		return verifiedTimestamp;
	}
	
	public boolean isAllowSubFolders() {
		return allowSubFolders;
	}

	public boolean isEnableSchedulingPlayList() {
		return enableSchedulingPlayList;
	}

	/**
	 * Derived from sortPlayList rather than from the stored sortPlaylistAlphabetically flag; the
	 * two agree after the full constructor.
	 */
	public boolean isSortPlaylistAlphabetically() {
		return sortPlayList==0?true:false;
	}
	
	public boolean isTimeBase(){
		return isTimeBase;
	}
	public void setAllowSubFolders(boolean allowSubFolders) {
		this.allowSubFolders = allowSubFolders;
	}
	
	public void setCustomallowedfilenames(String customallowedfilenames) {
		this.customallowedfilenames = customallowedfilenames;
	}
	public void setEnableSchedulingPlayList(boolean enableSchedulingPlayList) {
		this.enableSchedulingPlayList = enableSchedulingPlayList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through. fileNames
	 * becomes the list's toString form, which ArrayList wraps in brackets, joining the elements
	 * with a comma and a space.
	 */
	public void setFileNameList(ArrayList<FileNameList> fileNameList) {
		this.fileNameList = fileNameList;
		fileNames = fileNameList.toString();
	}

	/**
	 * Clears the current list in place and rebuilds it with the same pairing as the constructor;
	 * customallowedfilenames is used only for the pairing and is not stored.
	 */
	public void setFileNames(String fileNames, String customallowedfilenames) 
	{
		this.fileNames = fileNames;
		fileNameList.clear();
		String temp[] = fileNames.split(",");
		String ctemp[] = customallowedfilenames.split(",");
		for (int i = 0; i < temp.length; i++) 
		{
			String ctempName = "$$";
			if(ctemp.length > i)
				ctempName = ctemp[i];
			
			fileNameList.add(new FileNameList(temp[i], ctempName));
		}
	}
	
	/**
	 * Updates only the fileNames string and leaves fileNameList as it was.
	 */
	public void setFullFileNames(String fileNames) 
	{
		this.fileNames = fileNames;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	
	public void setPlayListName(String playListName) 
	{
		this.playListName = playListName;
	}
	public void setPlaylistSelectedDays(String ss) 
	{
		this.playlistSelectedDays = ss;
	}
	
	public void setScheduleDate(String ss) 
	{
		this.scheduleDate = ss;
	}
	
	
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public void setTimeBase(boolean isTimeBase) 
	{
		this.isTimeBase = isTimeBase;
	}
	
}
