// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Device description filled by a login.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte[] sSerialNumber = new byte[48];
	public byte byChanNum;
	public byte byStartChan;
}
