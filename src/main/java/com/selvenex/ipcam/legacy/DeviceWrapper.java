/*
 * Wraps one dev object and session handle for a camera connection. The constructor keeps the
 * address and credentials, openCamera connects and stores the handle, and every later call passes
 * that handle back to the device. closeCamera, ptzStandard and setImageFlip return 0 while the
 * handle is 0, but getVideoData and pollEvent call straight through. The device and byteCount
 * fields are static, so all instances share them and each openCamera replaces the shared device.
 * onResponse is the hook that subclasses override for event codes.
 */
package com.selvenex.ipcam.legacy;

import com.caldatra.dev;

/**
 *描述：JNI封装类
 */
public class DeviceWrapper
{
	//载入低层JNI CBB
	public static dev device = null;
	//字节统计
	public static int byteCount = 0;
	//PTZ命令定义
	public static int ptzCode1 = 1;
	public static int ptzCode2 = 2;
	public static int ptzCode0 = 0;
	public static int ptzCode6 = 6;
	public static int ptzCode4 = 4;	
	//命令定义
	public static int cmdCode16 = 16;
	public static int cmdCode17 = 17;
	public static int cmdCode18 = 18;
	public static int cmdCode19 = 19;
	public static int cmdCode10 = 10;
	public static int cmdCode11 = 11;
	public static int cmdCode1 = 1;
	public static int cmdCode2 = 2;
	public static int cmdCode3 = 3;
	public static int cmdCode4 = 4;
	public static int cmdCode40 = 40;
	public static int cmdCode41 = 41;
	public static int cmdCode44 = 44;
	public static int cmdCode45 = 45;
	public static int cmdCode46 = 46;
	public static int cmdCode47 = 47;
	public static int cmdCode50 = 50;
	//会话句柄
	public long handle = 0l;
	//连接参数
	private String deviceId = null;
	private int port = 80;
	private String user = null;
	private String password = null;

	/**
	 * Only stores the connection values; no device is created, and handle stays 0 until
	 * openCamera.
	 */
	public DeviceWrapper(String id, int p, String usr, String pwd)
	{
		deviceId = id;
		port = p;
		user = usr;
		password = pwd;
	}

	/**
	 * 开启网络摄像头，连接指定的设备
	 * @return 0：失败，1：成功
	 */
	public final long openCamera()
	{
		
		long openCameraResult = 0;
		
		device = new dev();
		
		// Only the device id, port and credentials come from this object; the other arguments are
		// fixed. A zero handle means the open failed.
		handle = device.OpenCamera("", 0, "", 0, null, 0, deviceId, port, user, password, 0, 2, 0);
		if (0 == handle)
		{
			System.out.println("[ERROR]JNI wrapper call OpenCamera failed.");
			openCameraResult = 0;
		}
		else
		{
			System.out.println("[INFO]JNI wrapper call OpenCamera success.");
			openCameraResult = 1;
		}
		
		return openCameraResult;
	}

	/**
	 * 关闭当前摄像头
	 * @return 0：失败，非0：成功
	 */
	public final int closeCamera()
	{
		int closeCameraResult = 0;

		if (0 == handle)
		{
			System.out.println("[ERROR]The devcie what will be closed has not opened.");
			closeCameraResult = 0;
		}
		else
		{
			// The device's return value is passed back unchanged, so any nonzero value counts as
			// success.
			closeCameraResult = device.CloseCamera(handle);
			if (0 == closeCameraResult)
			{
				System.out.println("[ERROR]JNI wrapper call CloseCamera failed.");
			}
			else
			{
				System.out.println("[INFO]JNI wrapper call CloseCamera success.");
			}

		}

		return closeCameraResult;
	}

	/**
	 * 向设备发送PTZ命令
	 * @param command PTZ命令编码
	 * @return 0：失败，非0：成功
	 *
	 */
	public final int ptzStandard(int command)
	{
		int ptzCtrlStandardResult = 0;
		if (0 == handle)
		{
			System.out.println("[ERROR]Device handle or stream handle do not init.");
		}
		else
		{
			ptzCtrlStandardResult = device.PTZCtrlStandard(handle, command, 0);
			if (0 == ptzCtrlStandardResult)
			{
				System.out.println("[ERROR]Device JNI wrapper call PTZCtrlStandard failed.");
			}
		}
		return ptzCtrlStandardResult;
	}

	/**
	 * 设置图像翻转
	 * @param state 翻转参数
	 * @return 0：失败，非0：成功
	 *
	 */
	public final int setImageFlip(int state)
	{
		int setImageResult = 0;

		if (0 == handle || null == device)
		{
			System.out.println("[ERROR]Device handle or stream handle do not init.");
			setImageResult = 0;
		}
		else
		{
			setImageResult = device.setImgFlip(handle, state);
			if (0 == setImageResult)
			{
				System.out.println("[ERROR]Device JNI wrapper call setImgFlip failed.");
			}
		}

		return setImageResult;

	}

	/**
	 * 获取当前视频帧
	 * @return 下载到的帧数据
	 *         
	 */
	public final byte[] getVideoData()
	{
		// Precondition: openCamera has run, because device is not checked for null here.
		return device.GetVideoData(handle);
	}

	/**
	 * 从低层获取下消息推送
	 * @return 最近一次推送的值 
	 *         
	 */
	public final int pollEvent()
	{
		// LegacyEventThread treats a return of -1 as no pending event.
		return device.GetEventNotify(handle);
	}	

	/**
	 * 通知处理函数，由具体子类重写
	 * @param op 通知代码
	 */
	protected void onResponse(int op)
	{
		System.out.println("resp:   op="+ op);
	}

}
