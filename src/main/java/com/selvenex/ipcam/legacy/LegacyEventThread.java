/*
 * Polls the wrapper for device events while the session runs, sleeping 1 ms whenever the poll
 * returns -1. Open success (5) either starts the media thread and reports the connection, or sends
 * handler message 20 when started is false. Break and failure codes are passed to onResponse as
 * 9001 or 9000, and the LegacyEventHandler turns those into status posts.
 */
package com.selvenex.ipcam.legacy;

/**
 *描述：通知事件线程
 */
final class LegacyEventThread extends Thread
{	

	final LegacyCameraSession session;
	
	private DeviceWrapper deviceWrapper = null;
	
	public LegacyEventThread(LegacyCameraSession session, DeviceWrapper deviceWrapper)
	{
		super();
		this.session = session;
		this.deviceWrapper = deviceWrapper;
	}
	
	@Override
	public final void run()
	{
		System.out.println("[INFO]Event ntf thread has started.");
		while(session.running)			
		{
			switch(deviceWrapper.pollEvent())
			{
				case -1:
					//暂无事件
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{

					}
					break;
				case 32:
					System.out.println("[INFO]Receive session break event ntf.");					
					deviceWrapper.onResponse(9001);
					break;
				case 2:
					System.out.println("[INFO]Receive connect failed event ntf.");
					// With started false, only handler message 21 is sent. Otherwise
					// notifyConnected runs before code 9000 posts the camera error status.
					if (!session.started)
					{
						session.handler.sendMessage(session.handler.obtainMessage(21, null));
					}
					else
					{
						session.notifyConnected();
						deviceWrapper.onResponse(9000);
					}
					break;
				case 5:
					System.out.println("[INFO]Receive open camera success event ntf.");
					if (!session.started)
					{
						
						session.handler.sendMessage(session.handler.obtainMessage(20, null));
					}
					else
					{						
						// Uses session.deviceWrapper rather than this thread's own field;
						// LegacyCameraSession passes the same object to both.
						session.mediaThread = new LegacyMediaThread(session, session.deviceWrapper);
						session.mediaThread.start();
						session.notifyConnected();
					}
					break;
				case 26:
					System.out.println("[INFO]Receive open camera failed event ntf.");					
					deviceWrapper.onResponse(9000);
					break;
				default:
					//No action.
					break;
			}
		}
		System.out.println("Break ntf thread has exited.");
	}
}
