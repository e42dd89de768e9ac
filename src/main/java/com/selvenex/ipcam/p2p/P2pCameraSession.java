/*
 * Drives a P2P camera through one dev object and handle. The MediaFetch overrides carry camera
 * actions: run and getBitrate open, getPlayStatus closes, play and pause start and stop listening,
 * close and resumeStream start and stop talk, seekTo calls a preset, setSpeed sends a PTZ code and
 * setVolume flips the image. The open calls only start the request; the P2pEventThread reacts to
 * the result events by creating the media, listen and talk threads and the AudioTrack. Those
 * threads use this object's handle, flags and byte counter through package access.
 */
package com.selvenex.ipcam.p2p;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.SurfaceView;

import com.caldatra.dev;
import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.media.FrameCapture;

/**
 * 描述：p2p摄像头会话控制类
 */
public final class P2pCameraSession extends MediaFetch
{
	//载入低层JNI CBB
	dev p2pDevice = null;

	//会话句柄
	long handle = 0;

	//字节统计
	int byteCount = 0;

	//地址信息
	private String ip = null;
	private int port = 0;
	private String deviceId = null;
	private String user = null;
	private String password = null;

	//事件处理线程
	private P2pEventThread eventThread = null;
	
	FrameCapture frameCapture = null;

	//是否启动视频接收标记位
	boolean started = false;

	//视频数据接收线程
	P2pMediaThread mediaThread = null;

	//音频参数
	int audioCount = 0;
	/**
	 * Built by the event thread on listen success; after pause releases and clears it, the next
	 * listen success builds a new one.
	 */
	AudioTrack audioTrack = null;
	P2pAudioListenThread listenThread = null;
	
	//Talk线程处理
	P2pAudioTalkThread talkThread = null;
	
	
	//监听与对讲标记位
	boolean listening = false;
	/**
	 * Set by the event thread on talk success; stopRunning reads it, together with listening, to
	 * choose which channels to close.
	 */
	boolean talking = false;
	
	boolean voiceActive = false;
	
	String extra = null;
	
	public P2pCameraSession(Handler handler, SurfaceView surfaceView, DeviceInfo dinfo)
	{
		super(handler, surfaceView, dinfo);
		this.byteCount = 0;
		this.deviceId = dinfo.getDeviceId();
		this.ip = dinfo.getIp();
		this.port = dinfo.getPort();
		this.user = dinfo.getUsername();
		this.password = dinfo.getPassword();
		
		// p2pDevice is always null here in a new object, so each session creates its own dev.
		if(this.p2pDevice == null)
		{
			this.p2pDevice = new dev();
		}
	}

	/**
	 * 关闭监听通道
	 */
	@Override
	public final void pause()
	{

		if (0 == this.handle)
		{
			System.out.println("[ERROR]Device handle does not init.");
			this.postStatus(false, "关闭摄像头监听失败......");

		}

		// Clearing listening ends the listen thread's loop, and the join makes sure it has stopped
		// writing before the track is released below.
		try
		{
			listening = false;
			listenThread.join();
		}
		catch (Exception e)
		{
			// Any join failure, including a null listenThread when listening never started,
			// returns here before the track is released or StopListenIn is called.
			this.postStatus(false, "关闭摄像头监听失败......");			
			return;
		}

		if (this.audioTrack != null)
		{
			this.audioTrack.release();
			this.audioTrack = null;
		}


		int stopListenResult = this.p2pDevice.StopListenIn(this.handle);

		if (0 == stopListenResult)
		{
			System.out.println("[ERROR]JNI wrapper call StartListen failed.");
			this.postStatus(false, "关闭摄像头监听失败......");
		}
		else
		{
			System.out.println("[INFO]JNI wrapper call StartListen success.");
		}

	}

	/**
	 * 关闭对讲通道
	 * 
	 */
	@Override
	public final void resumeStream()
	{

		if (0 == this.handle)
		{
			System.out.println("[ERROR]Device handle does not init.");
			this.postStatus(false, "关闭摄像头对讲失败......");
		}
		else
		{
			if(this.talkThread != null)
			{
				// The talk thread is stopped and cleared first, so a later talk-success event can
				// start a new one.
				this.talkThread.stopTalk();
				this.talkThread = null;
			}
			
			int stopTalkResult = 0;
			if (this.p2pDevice != null)
			{
				stopTalkResult = this.p2pDevice.StopTalk(this.handle);
			}

			if (0 == stopTalkResult)
			{
				System.out.println("[ERROR]Device process stop voice failed.");
				this.postStatus(false, "关闭摄像头对讲失败......");
			}
			else
			{
				System.out.println("[INFO]Device process stop voice success.");
			}
		}
	}
	
	/**
	 * 调用云台预置位
	 */
	@Override
	public final void seekTo(int msec)
	{
		if (0 == this.handle)
		{
			System.out.println("[ERROR]Device handle or stream handle do not init.");
		}
		else
		{

			// The msec value goes to PTZCtrlPreset unchanged as the preset.
			int ptzCtrlPresetResult = p2pDevice.PTZCtrlPreset(this.handle, msec, 0);
			if (0 == ptzCtrlPresetResult)
			{
				System.out.println("[ERROR]Device JNI wrapper call PTZCtrlPreset failed.");
			}
		}
	}
	

	/**
	 * 获取当前位置
	 */
	@Override
	public final int getCurrentPosition()
	{
		return 0;
	}

	/**
	 * 获取当前已接收的字节总数
	 */
	@Override
	public final int getDuration()
	{
		return this.byteCount;
	}

	/**
	 * 为设置wifi打开摄像头
	 */
	@Override
	public final int getBitrate()
	{
		int result = 0;

		System.out.println("[INFO]Open vstar p2p camera for set wifi.");

		if (p2pDevice == null)
		{
			System.out.println("[ERROR]JNI Object is null.");
			this.postStatus(false, "摄像头错误，可能已断开......");
		}
		else
		{
			// Same call as run, except that the third argument from the end is 1 instead of 0.
			// Clearing started makes the open-success event send handler message 20 instead of
			// starting video.
			this.handle = this.p2pDevice.OpenCamera(this.ip, 0, null, 0, null, 0, this.deviceId, this.port, this.user, this.password, 1,
					3, 0);
			if (0 == handle)
			{

				System.out.println("[ERROR]JNI wrapper call OpenCamera failed.");
				this.postStatus(false, "摄像头错误，可能已断开......");
			}
			else
			{
				System.out.println("[INFO]JNI wrapper call OpenCamera success.");
				this.started = false;
				
				//启动事件线程
				if(eventThread == null)
				{
					// The event thread is created once per session and also serves later opens.
					eventThread = new P2pEventThread(this);
					eventThread.start();
				}
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * 打开声音通道
	 */
	@Override
	public final void play()
	{

		if (0 == handle)
		{
			System.out.println("[ERROR]Device handle does not init.");
			this.postStatus(false, "打开摄像头监听失败......");
			return;
		}


		// The AudioTrack and listen thread are not created here; the event thread creates them
		// when it sees event 9.
		int startListenResult = p2pDevice.StartListenIn(this.handle);

		if (0 == startListenResult)
		{
			System.out.println("[ERROR]JNI wrapper call StartListenIn failed.");
			this.postStatus(false, "打开摄像头监听失败......");
		}
		else
		{
			System.out.println("[INFO]JNI wrapper call StartListenIn success.");
		}

	}
	
	/**
	 * 打开对讲通道
	 */
	@Override
	public final void close()
	{

		if (0 == this.handle)
		{
			System.out.println("[ERROR]Device handle does not init.");
			this.postStatus(false, "打开摄像头对讲失败......");
		}
		else
		{
			int startTalkResult = 0;
			if (this.p2pDevice != null)
			{
				// The talk thread is started by the event thread when it sees event 12.
				startTalkResult = this.p2pDevice.StartTalk(this.handle);
			}

			if (0 == startTalkResult)
			{
				System.out.println("[ERROR]Device process start voice failed.");
				this.postStatus(false, "打开摄像头对讲失败......");
			}
			else
			{
				System.out.println("[INFO]Device process start voice success.");
			}
		}
		
	}	

	/**
	 * 打开摄像头并启动事件线程
	 * 
	 */
	@Override
	public final void run()
	{
		if (this.p2pDevice == null)
		{
			System.out.println("[ERROR]JNI Object is null.");
			this.postStatus(false, "摄像头错误，可能已断开......");

		}
		else
		{
			// Passes 0 as the third argument from the end. Setting started makes the event thread
			// start the P2pMediaThread on open success.
			this.handle = this.p2pDevice.OpenCamera(this.ip, 0, null, 0, null, 0, this.deviceId, this.port, this.user, this.password, 0,
					3,0);
			if (0 == handle)
			{
				System.out.println("[ERROR]JNI wrapper call OpenCamera failed.");
				this.postStatus(false, "摄像头错误，可能已断开......");
			}
			else
			{
				System.out.println("[INFO]JNI wrapper call OpenCamera success.");
				this.started = true;
				
				//启动事件线程
				if(eventThread == null)
				{
					eventThread = new P2pEventThread(this);
					eventThread.start();
				}
				
			}
		}

	}

	
	/**
	 * 停止运行
	 */
	@Override
	public final void stopRunning()
	{
		// Talk and listen are stopped first, while the handle is still open, because both stop
		// calls pass it to the device.
		if(this.talking)
		{
			this.resumeStream();
		}
		if(this.listening)
		{
			this.pause();
		}
		try
		{
			// Clearing running also ends the event thread's loop. A null mediaThread makes the
			// join throw into the empty catch, so the rest of the teardown still runs.
			this.running = false;
			this.mediaThread.join();
		}
		catch (Exception ex)
		{

		}
		if (this.frameCapture != null)
		{
			this.frameCapture.release();
		}
		
		int closeCameraResult = 0;
		if (this.p2pDevice != null)
		{
			closeCameraResult = p2pDevice.CloseCamera(this.handle);
		}

		if (0 == closeCameraResult)
		{
			System.out.println("[ERROR]JNI wrapper call CloseCamera failed.");
		}
		else
		{
			System.out.println("[INFO]JNI wrapper call CloseCamera success.");
			
		}
		// Reset last, so getDuration reads 0 for the next run.
		this.byteCount = 0;
	}

	/**
	 * 为设置wifi关闭摄像头
	 */
	@Override
	public final int getPlayStatus()
	{
		System.out.println("[INFO]Close vstar p2p camera for set wifi.");

		int result = 0;

		int closeCameraResult = 0;
		if (0 == this.handle)
		{
			System.out.println("[ERROR]The devcie what will be closed has not opened.");
			closeCameraResult = 0;
			result = 0;
		}
		else
		{
			closeCameraResult = p2pDevice.CloseCamera(this.handle);

			if (0 == closeCameraResult)
			{
				System.out.println("[ERROR]JNI wrapper call CloseCamera failed.");
			}
			else
			{
				System.out.println("[INFO]JNI wrapper call CloseCamera success.");
				
			}
			// result is 1 whenever the handle was nonzero, even when CloseCamera returns 0, so it
			// only tells whether a close was attempted.
			result = 1;

		}

		return result;
	}

	/**
	 * 发送声音数据帧
	 */
	public final void sendVoiceData(byte[] frame)
	{
		// Counted before the send and whatever its result, so byteCount mixes sent voice bytes
		// with received audio bytes.
		this.byteCount = this.byteCount + frame.length;
		
		if (0 == this.handle || this.p2pDevice == null)
		{
			System.out.println("[ERROR]Device handle does not init.");
		}

		int sendVoiceDataResult = this.p2pDevice.SendVoiceData(this.handle, frame, frame.length);

		if (0 == sendVoiceDataResult)
		{
			System.out.println("[ERROR]Device process send voice data failed.");
		}
		else
		{
			System.out.println("[INFO]Device process send voice data success.");

		}
	}	

	/**
	 * 设置云台转动方向
	 * @param speed 方向枚举
	 */
	@Override
	public final void setSpeed(int speed)
	{
		
		// Speeds not listed keep ptzCode 0, so speed 4, for example, sends the same code as speed
		// 1.
		int ptzCode = 0;
		
		switch(speed)
		{
			case 0:
				ptzCode = 2;
				break;
			case 1:
				ptzCode = 0;
				break;
			case 2:
				ptzCode = 6;
				break;
			case 3:
				ptzCode = 4;
				break;
			case 6:
				ptzCode = 1;
				break;
		}
		
		int ptzCtrlStandardResult;
		if (0 == handle)
		{
			System.out.println("[ERROR]Device handle or stream handle do not init.");
		}
		else
		{
			ptzCtrlStandardResult = this.p2pDevice.PTZCtrlStandard(handle, ptzCode, 0);
			if (0 == ptzCtrlStandardResult)
			{
				System.out.println("[ERROR]Device JNI wrapper call PTZCtrlStandard failed.");
			}
		}
	}
	

	//设置图像翻转

	@Override
	public final void setVolume(int volume)
	{

		if (0 == this.handle || this.p2pDevice == null)
		{
			System.out.println("[ERROR]Device handle or stream handle do not init.");
			return;
		}

		// The volume argument is passed through as the flip state.
		int setImgFlipResult = this.p2pDevice.setImgFlip(this.handle, volume);

		if (0 == setImgFlipResult)
		{
			System.out.println("[ERROR]Device JNI wrapper call setImgFlip failed.");
		}

	}
}
