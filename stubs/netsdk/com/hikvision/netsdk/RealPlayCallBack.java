// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// Live stream data: type 1 is the 40-byte system header, type 2 stream data.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
