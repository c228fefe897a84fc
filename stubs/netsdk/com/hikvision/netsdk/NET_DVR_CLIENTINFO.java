// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Live view request: channel, link mode (high bit set = sub stream), multicast address.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
