/*
 * Holds text-scrolling and RSS ticker settings for XML import and export with XStream. These are
 * two enable switches, a scrolling type, a feed URL or a text file path as the source, and font,
 * position, speed and refresh values. Every field has an inline default, so a new instance is
 * usable without calling a setter. Values are stored as given, with no range checks.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RSSImpExp")
public class RSSImpExp 
{
  @XStreamAlias("EnableTextScrolling")
  boolean enableTextScrolling=false;
  
  @XStreamAlias("EnableRSSFeed")
  boolean enableRSSFeed=false;
  
  @XStreamAlias("TextScrollingType")
  int textScrollingType=0;
  
  @XStreamAlias("RSSFeedUrl")
  String rssFeedUrl="";
  
  @XStreamAlias("TextFeedFilePath")
  String textFeedFilePath="";
	
  /**
   * Colour, size and position are integer codes kept as they are; their getters and setters drop
   * the rss prefix, so getFontColor reads rssFontColor.
   */
  @XStreamAlias("RSSFontColor")
  int rssFontColor=9;
  
  @XStreamAlias("RSSFontSize")
  int rssFontSize=15;
	
  @XStreamAlias("RSSTextPosition")
  int rssTextPosition=2;
  
  @XStreamAlias("RSSScrollSpeed")
  int rssScrollSpeed=50;
  
  @XStreamAlias("RSSRefreshTimeout")
  long rssRefreshTimeout =10l;
  
public boolean getEnableRSSFeed() {
	return enableRSSFeed;
}
  
  public boolean getEnableTextScrolling() {
	return enableTextScrolling;
}
  
  public int getFontColor() {
	return rssFontColor;
}
  
  public int getFontSize() {
	return rssFontSize;
}
  
  public String getRSSFeedUrl() {
	return rssFeedUrl;
}
  
  public long getRSSRefreshTimeout() {
	return rssRefreshTimeout;
}
  
  public int getRSSScrollSpeed() {
	return rssScrollSpeed;
}
  
  public String getTextFeedFilePath() {
	return textFeedFilePath;
}
  
  public int getTextPosition() {
	return rssTextPosition;
}
  
  /**
   * getTextScrollType and setTextScrollType map to textScrollingType, which is written as
   * TextScrollingType.
   */
  public int getTextScrollType() {
	return textScrollingType;
}
  
  public void setEnableTextScrolling(boolean enableTextScrolling) {
	this.enableTextScrolling = enableTextScrolling;
}
  
  public void setFontColor(int rssFontColor) {
	this.rssFontColor = rssFontColor;
}
  
  public void setFontSize(int rssFontSize) {
	this.rssFontSize = rssFontSize;
}
  
  public void setRSSFeedUrl(String rssFeedUrl) {
	this.rssFeedUrl = rssFeedUrl;
}
  
  public void setRSSRefreshTimeout(long rssRefreshTimeout) {
	this.rssRefreshTimeout = rssRefreshTimeout;
}
  
  public void setRSSScrollSpeed(int rssScrollSpeed) {
	this.rssScrollSpeed = rssScrollSpeed;
}
  
  public void setTextFeedFilePath(String textFeedFilePath) {
	this.textFeedFilePath = textFeedFilePath;
}
  
  public void setTextPosition(int rssTextPosition) {
	this.rssTextPosition = rssTextPosition;
}
  
  public void setTextScrollType(int textScrollingType) {
	this.textScrollingType = textScrollingType;
}
}
