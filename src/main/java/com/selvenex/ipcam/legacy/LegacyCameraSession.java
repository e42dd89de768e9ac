/*
 * Connects a camera through a LegacyEventHandler, which is a DeviceWrapper whose event codes come
 * back to this session. run opens the camera and starts a LegacyEventThread only if the open
 * succeeds; that thread later starts the LegacyMediaThread, which fills frameCapture and
 * frameType. Of the playback overrides, setVolume flips the image, setSpeed sends a PTZ code and
 * getDuration reports the shared byte count; the others do nothing.
 */
package com.selvenex.ipcam.legacy;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.media.FrameCapture;

/**
 * 摄像头会话控制，管理事件线程与媒体线程
 */
public final class LegacyCameraSession extends MediaFetch
{	

	DeviceWrapper deviceWrapper = null;
	
	boolean started = false;
	
	LegacyMediaThread mediaThread = null;
	
	FrameCapture frameCapture = null;
	
	//帧类型：0 带起始码的帧，1 其他帧
	int frameType = 0;

	private LegacyEventThread eventThread = null;
	
	/**
	 * The media thread saves one frame to snapshotPath while this is set and then clears it.
	 */
	boolean snapshotPending = false;
	
	String snapshotPath = null;
	
	public LegacyCameraSession(Handler handler, SurfaceView surfaceView, DeviceInfo dinfo)
	{
		super(handler, surfaceView, dinfo);		
		deviceWrapper = new LegacyEventHandler(this, dinfo.getIp(), dinfo.getPort(), dinfo.getUsername(), dinfo.getPassword());
	}
	
	@Override
	public final void pause()
	{
		//No action.
	}

	@Override
	public final void resumeStream()
	{
		//No action.
	}

	@Override
	public final void seekTo(int msec)
	{
		//No action.
	}

	@Override
	public final int getCurrentPosition()
	{
		return 0;
	}
	
	@Override
	public final int getDuration()
	{
		return DeviceWrapper.byteCount;
	}
	
	@Override
	public final void play()
	{
		//No action.
	}
	
	@Override
	public final void close()
	{
		//No action.
	}
	
	@Override
	public final void run()
	{
		DeviceWrapper.byteCount = 0;
		// run sets started before the event thread exists, so that thread's open-success case
		// starts the media thread instead of messaging the handler.
		started = true;
		if (deviceWrapper != null && 1 == deviceWrapper.openCamera())
		{
			eventThread = new LegacyEventThread(this, deviceWrapper);
			eventThread.start();
		}
		else
		{
			System.out.println("[ERROR]Device init failed.");
			notifyConnectFailed();
		}
		
	}
	
	/**
	 * 向设备发送指定的PTZ命令
	 * @param command 命令编码
	 */
	private void sendPtzCommand(int command)
	{
		if (deviceWrapper != null)
		{
			deviceWrapper.ptzStandard(command);
		}
	}
	
	@Override
	public final void stopRunning()
	{
		try
		{
			running = false;
			// If no open-success event ever arrived, mediaThread is null and the join throws into
			// this catch, so release and close still run.
			this.mediaThread.join();
		}
		catch (Exception ex)
		{
		
		}
		if (this.frameCapture != null)
		{
			this.frameCapture.release();
		}
		deviceWrapper.closeCamera();
	}
	
	@Override
	public final void setVolume(int flip)
	{
		deviceWrapper.setImageFlip(flip);
	}


	@Override
	public final void setSpeed(int speed)
	{
		// For example, speed 0 sends ptz code 2 and speed 6 sends code 1; any speed not listed
		// sends nothing.
		switch(speed)
		{
			case 0:
				sendPtzCommand(DeviceWrapper.ptzCode2);
				break;
			case 1:
				sendPtzCommand(DeviceWrapper.ptzCode0);
				break;
			case 2:
				sendPtzCommand(DeviceWrapper.ptzCode6);
				break;
			case 3:
				sendPtzCommand(DeviceWrapper.ptzCode4);
				break;
			case 6:
				sendPtzCommand(DeviceWrapper.ptzCode1);
				break;
		}
	}

}
