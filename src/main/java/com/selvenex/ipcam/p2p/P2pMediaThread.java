/*
 * Polls the session's device for video frames while the session runs and adds each frame's length
 * to byteCount. H.264 frames go to a FrameCapture that this thread creates on first need, and all
 * other frames go to the renderer as still images.
 */
package com.selvenex.ipcam.p2p;

import com.selvenex.ipcam.media.FrameCapture;

/**
 * 描述：p2p视频数据接收线程
 */
final class P2pMediaThread extends Thread
{

	final P2pCameraSession session;

	public P2pMediaThread(P2pCameraSession session)
	{
		super();
		this.session = session;
	}

	@Override
	public final void run()
	{
		System.out.println("[INFO]Media thread has started.");
		while(session.running)
		{
			byte[] frame = session.p2pDevice.GetVideoData(session.handle);

			// An empty poll sleeps 1 ms so the loop does not spin. The interrupt is swallowed, so
			// only session.running ends the thread.
			if(frame == null || frame.length == 0)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{

				}
				continue;
			}
			session.byteCount = session.byteCount + frame.length;

			//以起始码开头的帧为H.264帧，由解码器绘制；其他帧为图片，直接绘制
			if(frame.length > 3 && frame[0]==0x0 && frame[1]==0x0 && (frame[2]==0x1 || (frame[2]==0x0 && frame[3]==0x1)))
			{
				if(session.frameCapture == null)
				{
					session.frameCapture = new FrameCapture(session.renderer);
				}
				session.frameCapture.decode(frame);
			}
			else
			{
				session.renderer.drawFrame(frame, frame.length);
			}
		}
		System.out.println("Video receive thread has exited.");
	}
}
