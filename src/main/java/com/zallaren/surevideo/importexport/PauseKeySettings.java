/*
 * Wraps a single pause key code string so XStream can read and write it under the PauseKeySettings
 * and PauseKeycode aliases.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PauseKeySettings")
public class PauseKeySettings
{
	@XStreamAlias("PauseKeycode")
	String pauseKeycode;
	
	/**
	 * Empty string by default.
	 */
	public PauseKeySettings() 
	{
		this.pauseKeycode = "";
	}

	public PauseKeySettings(String pauseKeycode) 
	{
		this.pauseKeycode = pauseKeycode;
	}

	public String getPauseKeycode() 
	{
		return pauseKeycode;
	}

	@Override
	public String toString() 
	{
		return pauseKeycode;
	}

}
