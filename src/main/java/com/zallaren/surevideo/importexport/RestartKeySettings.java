/*
 * Holds a single restart key code string that XStream reads and writes as RestartKeySettings with
 * a RestartKeycode element.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RestartKeySettings")
public class RestartKeySettings
{
	@XStreamAlias("RestartKeycode")
	String restartKeycode;
	
	public RestartKeySettings() 
	{
		this.restartKeycode = "";
	}

	public RestartKeySettings(String restartKeycode) 
	{
		this.restartKeycode = restartKeycode;
	}

	@Override
	public String toString() 
	{
		return restartKeycode;
	}

}
