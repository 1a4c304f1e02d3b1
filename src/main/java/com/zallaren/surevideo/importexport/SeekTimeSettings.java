/*
 * Wraps a seek time kept as a string, serialized by XStream as SeekTimeSettings with a Time
 * element; toString returns it unchanged.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SeekTimeSettings")
public class SeekTimeSettings
{
	@XStreamAlias("Time")
	String time;
	
	public SeekTimeSettings() 
	{
		this.time = "";
	}

	public SeekTimeSettings(String time) 
	{
		this.time = time;
	}

	@Override
	public String toString() 
	{
		return time;
	}

}
