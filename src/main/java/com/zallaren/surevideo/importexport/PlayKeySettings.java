/*
 * Holds one play key code string, serialized by XStream as PlayKeySettings with a PlayKeycode
 * element.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PlayKeySettings")
public class PlayKeySettings
{
	@XStreamAlias("PlayKeycode")
	String playKeycode;
	
	public PlayKeySettings() 
	{
		this.playKeycode = "";
	}

	public PlayKeySettings(String playKeycode) 
	{
		this.playKeycode = playKeycode;
	}

	/**
	 * Gives back the code unchanged.
	 */
	@Override
	public String toString() 
	{
		return playKeycode;
	}

}
