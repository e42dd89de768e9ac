/*
 * Stand-in for the in-house (RayComm) camera SDK's session, factory type 1 of link type 1, whose cameras send H.264.
 * It connects to the camera at the DDNS record's ip and port; see StandInMediaFetch.
 */
package com.selvenex.ipcam.media.stun;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.standin.StandInMediaFetch;

public class InHouseMediaFetch extends StandInMediaFetch {

    public InHouseMediaFetch(Handler handler, SurfaceView surfaceView, DeviceInfo device) {
        super(handler, surfaceView, device, true);
    }
}
