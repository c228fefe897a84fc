// Stand-in for the camera/recorder maker's device SDK (com.hikvision.netsdk), written for this project.
// An int out-parameter.
package com.hikvision.netsdk;

public class INT_PTR {
	public int iValue;
}
