/*
 * Stand-in for the PSD camera SDK's session, factory type 6 of link type 1, whose cameras send still images (here BMP).
 * It connects to the camera at the DDNS record's ip and port; see StandInMediaFetch.
 */
package com.selvenex.ipcam.media.psd;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.standin.StandInMediaFetch;

public class PsdMediaFetch extends StandInMediaFetch {

    public PsdMediaFetch(Handler handler, SurfaceView surfaceView, DeviceInfo device) {
        super(handler, surfaceView, device, false);
    }
}
