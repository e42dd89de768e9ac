/*
 * Chooses the MediaFetch implementation for a device, first by link type id and then by factory
 * type id when the link type is 1. The vendor string is used only when the link type is not 1, 2
 * or 3. A null device or any combination without a branch returns null.
 */
package com.selvenex.ipcam;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.selvenex.ipcam.stream.CameraSession;
import com.selvenex.ipcam.media.psd.PsdMediaFetch;
import com.selvenex.ipcam.media.stun.HyMediaFetch;
import com.selvenex.ipcam.media.stun.InHouseMediaFetch;
import com.selvenex.ipcam.legacy.LegacyCameraSession;
import com.selvenex.ipcam.p2p.P2pCameraSession;

public abstract class MediaFetchFactory {
	public static MediaFetch createFetcher(Handler h, SurfaceView sv, DeviceInfo dv) {
		MediaFetch mf = null;
		if (dv != null) {
			if (dv.getLinkTypeId() == 1) {
				if (dv.getFactoryTypeId() == 1) {
					mf = new InHouseMediaFetch(h, sv, dv);
				} else if (dv.getFactoryTypeId() == 2) {
					mf = new HyMediaFetch(h, sv, dv);
				} else if (dv.getFactoryTypeId() == 3) {
					mf = new LegacyCameraSession(h, sv, dv);
				} else if (dv.getFactoryTypeId() == 4) {

				} else if (dv.getFactoryTypeId() == 5) {

				} else if (dv.getFactoryTypeId() == 6) {
					mf = new PsdMediaFetch(h, sv, dv);
				}
			} else if (dv.getLinkTypeId() == 2) {
				Log.v("MF", "MediaFetchRayCommP2P");
				mf = new CameraSession(h, sv, dv);
			} else if (dv.getLinkTypeId() == 3) {
				Log.v("MF", "MediaFetchVSTARP2P");
				mf = new P2pCameraSession(h, sv, dv);
			} else if (dv.getVendor() != null) {
				// Vendor matching is exact and case-sensitive.
				if ("HY".equals(dv.getVendor())) {
					mf = new HyMediaFetch(h, sv, dv);
				} else if ("PSD".equals(dv.getVendor())) {

				} else if ("VSTAR".equals(dv.getVendor())) {
					mf = new LegacyCameraSession(h, sv, dv);
				} else if ("RAYCOMM".equals(dv.getVendor())) {
					mf = new InHouseMediaFetch(h, sv, dv);
				} else if ("HY_H".equals(dv.getVendor())) {

				}
			}
		}

		return mf;
	}

}
