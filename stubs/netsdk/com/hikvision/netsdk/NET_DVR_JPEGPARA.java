// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Device capture settings (the stand-in always captures 704x576).
package com.hikvision.netsdk;

public class NET_DVR_JPEGPARA {
	public short wPicQuality;
	public short wPicSize;
}
