/*
 * Carries one overlay control's settings for XML import and export through XStream, which writes
 * each field under its annotated alias, for example x_pos as XPosition. A control is an action
 * string, an icon path, a rectangle given by position and size, a seek time, a navigation URL and
 * an orientation code. Callers build it with either constructor and then read or adjust single
 * fields; nothing here validates the fields or links them to each other.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("OverlayControlSettings")
public class OverlayControlSettings
{
    @XStreamAlias("NavigationURL")
    String navigationURL;
	@XStreamAlias("id")
	int id;
    @XStreamAlias("Action")
	String action;
    @XStreamAlias("IconPath")
	String iconPath;
    @XStreamAlias("XPosition")
    int x_pos;
    @XStreamAlias("YPosition")
    int y_pos;
    @XStreamAlias("Width")
    int width;
    @XStreamAlias("Height")
    int height;
    @XStreamAlias("SeekTime")
    int seekTime;
    @XStreamAlias("Orientation")
    int orientation;
    
    
	
	/**
	 * Defaults are a 100 by 100 box at (100,100), empty strings so the string getters return no
	 * null on a fresh object, and zero seek time and orientation.
	 */
	public OverlayControlSettings()
{
		id=-1;
		action="";
		iconPath="";
		x_pos=100;
		y_pos=100;
		width=100;
		height=100;
		seekTime=0;
		navigationURL="";
		orientation=0;
}
	/**
	 * Takes every value as given, nulls included, so a string passed as null stays null.
	 */
	public OverlayControlSettings(String action, String iconPath, int x_pos, int y_pos, int width, int height, int seekTime, String navigationURL, int orientation) 
	{
		
		// Neither constructor takes an id, so it stays -1 until setId is called.
		id=-1;
		this.action = action;
		this.iconPath = iconPath;
		this.x_pos = x_pos;
		this.y_pos = y_pos;
		this.width = width;
		this.height = height;
		this.seekTime = seekTime;
		this.navigationURL = navigationURL;
		this.orientation = orientation;
	}
	public String getAction() 
	{
		return action;
	}
	
	public int getHeight() 
	{
		return height;
	}
	
	public String getIconPath() 
	{
		return iconPath;
	}
	
	public int getId() 
	{
		return id;
	}
	
	public String getNavigationURL() 
	{
		return navigationURL;
	}
	
	public int getOrientation() 
	{
		return orientation;
	}
	
	public int getSeekTime() 
	{
		return seekTime;
	}
	
	public int getWidth() 
	{
		return width;
	}
	
	public int getXPos() 
	{
		return x_pos;
	}
	
	public int getYPos() 
	{
		return y_pos;
	}
	
	
	public void setAction(String action) 
	{
		this.action = action;
	}
	
	public void setHeight(int height) 
	{
		this.height = height;
	}
	
	public void setIconPath(String iconPath) 
	{
		this.iconPath = iconPath;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public void setNavigationURL(String navigationURL) 
	{
		this.navigationURL = navigationURL;
	}
	
	public void setOrientation(int orientation) 
	{
		this.orientation = orientation;
	}
	
	public void setSeekTime(int seekTime) 
	{
		this.seekTime = seekTime;
	}
	
	public void setWidth(int width) 
	{
		this.width = width;
	}
	
	public void setXPos(int pos) 
	{
		this.x_pos = pos;
	}
	
	public void setYPos(int pos) 
	{
		this.y_pos = pos;
	}
	
	
}
