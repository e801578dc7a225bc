// Stand-in for the camera SDK (no registry serves it): session info filled by
// IOTC_Session_Check; the callers read none of its fields. The simulated cameras are in SimCameras.
package com.tutk.IOTC;

public class St_SInfo {
}
