// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// A point in time for playback by time.
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond;
}
