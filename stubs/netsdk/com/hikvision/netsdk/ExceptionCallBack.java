// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Device exception events (stored by the stand-in; it raises none).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
