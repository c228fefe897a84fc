// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Channel layout answered by NET_DVR_GetDVRConfig(NET_DVR_GET_IPPARACFG_V40).
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 {
	public int dwAChanNum;
	public int dwStartDChan;
}
