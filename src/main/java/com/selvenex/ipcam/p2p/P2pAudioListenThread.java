/*
 * Copies camera audio into the session's AudioTrack while listening is set, calling GetAudioData
 * with 640 each time. A null or empty read sleeps 1 ms, and each received frame adds its length to
 * the session byte count.
 */
package com.selvenex.ipcam.p2p;

/**
 * 描述：p2p声音监听数据接收线程
 */
final class P2pAudioListenThread extends Thread
{

	final P2pCameraSession session;
	
	public P2pAudioListenThread(P2pCameraSession session)
	{
		super();
		this.session = session;
	}
	
	@Override
	public final void run()
	{
		System.out.println("[INFO]Listen thread has started.");
		while(session.listening)			
		{
			byte[] frame = session.p2pDevice.GetAudioData(session.handle,640);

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
			else
			{
				session.byteCount = session.byteCount + frame.length;
				
				session.audioTrack.write(frame, 0, frame.length);
			}
		}
		System.out.println("Video receive thread has exited.");
	}
}
