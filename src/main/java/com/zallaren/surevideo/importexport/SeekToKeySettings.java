/*
 * Holds one seek-to key code string, serialized by XStream as SeekToKeySettings with a
 * SeekToKeycode element; it defaults to empty.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SeekToKeySettings")
public class SeekToKeySettings
{
	@XStreamAlias("SeekToKeycode")
	String seekToKeycode;
	
	public SeekToKeySettings() 
	{
		this.seekToKeycode = "";
	}

	public SeekToKeySettings(String seekToKeycode) 
	{
		this.seekToKeycode = seekToKeycode;
	}

	@Override
	public String toString() 
	{
		return seekToKeycode;
	}

}
