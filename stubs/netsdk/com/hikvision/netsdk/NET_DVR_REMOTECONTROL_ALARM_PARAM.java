// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Arm/disarm request for one channel.
package com.hikvision.netsdk;

public class NET_DVR_REMOTECONTROL_ALARM_PARAM {
	public int dwChannel;
	public short wDealyTime;
}
