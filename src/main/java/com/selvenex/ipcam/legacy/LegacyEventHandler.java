/*
 * Turns the codes that LegacyEventThread passes to onResponse into session actions. Code 1 calls
 * decode with null on an existing frame capture, codes 9000 to 9004 post a status text, and any
 * other code is ignored.
 */
package com.selvenex.ipcam.legacy;

final class LegacyEventHandler extends DeviceWrapper
{	
	final LegacyCameraSession session;
	
	LegacyEventHandler(LegacyCameraSession session, String deviceId, int port, String user, String password)
	{
		super(deviceId, port, user, password);
		this.session = session;
	}	
	
	@Override
	public final void onResponse(int op)
	{
		switch(op)
		{	
			case 1:
				
				if(session.frameCapture != null)
				{
					session.frameCapture.decode(null);
				}	

				break;				
			case 2:
				break;
			case 9000:
				session.postStatus(true,"摄像头错误，可能已断开......");
				break;
			case 9001:
				session.postStatus(true,"服务器错误，可能已断开......");
				break;
			case 9002:
				session.postStatus(false,"摄像头错误，可能已断开......");
				break;
			case 9003:
				session.postStatus(false,"打开摄像头监听失败......");
				break;
			case 9004:
				session.postStatus(false,"打开摄像头对讲失败......");
				break;
			default:
				break;					
		}
	}		
}
