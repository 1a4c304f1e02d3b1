/*
 * Holds upload server options for XML import and export: an enable switch that starts true, a user
 * name, a password and an integer auth type code that starts at 0.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SeekToKeySettings")
public class ServerSetup {

	@XStreamAlias("EnableUploadServer")
	boolean enableUploadServer=true;
	@XStreamAlias("ServerUserName")
	String serverUserName="";
	/**
	 * Like the user name, this is stored as a plain String and written by XStream as its own
	 * element.
	 */
	@XStreamAlias("ServerUserPassword")
	String serverUserPassword="";
	@XStreamAlias("ServerAuthType")
	int serverAuthType=0;
	public int getServerAuthType() {
		return serverAuthType;
	}

	public String getServerUserName() {
		return serverUserName;
	}
	public String getServerUserPassword() {
		return serverUserPassword;
	}
	public boolean isEnableUploadServer() {
		return enableUploadServer;
	}
	public void setEnableUploadServer(boolean enableUploadServer) {
		this.enableUploadServer = enableUploadServer;
	}
	public void setServerAuthType(int serverAuthType) {
		this.serverAuthType = serverAuthType;
	}
	public void setServerUserName(String serverUserName) {
		this.serverUserName = serverUserName;
	}
	public void setServerUserPassword(String serverUserPassword) {
		this.serverUserPassword = serverUserPassword;
	}
	
}
