/*
 * Pulls video frames from the wrapper while the session runs. It sorts each frame into type 0 or
 * type 1 by its first bytes and adds its length to the shared byte count. Type 0 frames go to a
 * FrameCapture created on first use, and type 1 frames go straight to the renderer. While a
 * snapshot is pending, a suitable frame is saved instead of shown: a type 1 frame as raw bytes, or
 * a type 0 frame as a JPEG of the captured bitmap.
 */
package com.selvenex.ipcam.legacy;

import android.graphics.Bitmap;

import com.selvenex.ipcam.media.FrameCapture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *描述：媒体数据线程
 */
final class LegacyMediaThread extends Thread
{		

	final LegacyCameraSession session;
	
	private DeviceWrapper deviceWrapper = null;
	
	public LegacyMediaThread(LegacyCameraSession session, DeviceWrapper deviceWrapper)
	{
		super();
		this.session = session;
		this.deviceWrapper = deviceWrapper;
	}
	
	@Override
	public final void run()
	{
		System.out.println("[INFO]Media thread has started.");
		while(session.running)			
		{
			byte[] frame = session.deviceWrapper.getVideoData();			
			// An empty frame is skipped with no sleep, so the loop asks for data again at once.
			if(frame.length == 0)
			{
				continue;
			}				
			
			//以起始码开头的帧为0，其他帧为1
			if(((frame[0]==0x0)&&(frame[1]==0x0)&&(frame[2]==0x0)&&(frame[3]==0x1)))
			{
				session.frameType = 0;
			}
			else if((frame[0]==0x0)&&(frame[1]==0x0)&&(frame[2]==0x1))
			{
				session.frameType = 0;
			}
			else
			{
				session.frameType = 1;
			}
			DeviceWrapper.byteCount += frame.length;
			
			if (session.snapshotPending && session.frameType == 1)
			{
				try
				{
					FileOutputStream fout = new FileOutputStream(session.snapshotPath);
					try
					{
						fout.write(frame);
					}
					finally
					{
						fout.close();
					}
					// The folder is everything before the last slash, so a/b/c.jpg reports a/b.
					String folder = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
					session.postStatus(false, "图片已保存到" + folder);
				}
				catch (IOException e)
				{
					// If the write fails, the failure is reported and the folder is created. The
					// frame is not written again.
					session.postStatus(false, "图片保存失败");
					try
					{
						File folder = new File(session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/")));
						if (!folder.exists() && !folder.isDirectory()) folder.mkdir();
					}
					catch (Exception fe)
					{
						fe.printStackTrace();
					}
					e.printStackTrace();
				}
				session.snapshotPending = false;
			}
			else if (session.snapshotPending && session.frameType == 0 && session.frameCapture != null)
			{
				// A null bitmap skips the save, but the flag below is still cleared, so that
				// snapshot request is dropped.
				Bitmap bm = FrameCapture.captureBitmap();
				if (bm != null)
				{
					String folder = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
					File sr = new File(folder);
					if (!sr.exists()) sr.mkdir();
					File file = new File(session.snapshotPath);
					if (!file.exists())
					{
						try
						{
							file.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						
					}
					try
					{
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						try
						{
							bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
						}
						finally
						{
							bos.close();
						}
						session.postStatus(false, "图片已保存到" + folder);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				session.snapshotPending = false;
			}
			else
			{
				if (session.frameType == 0)
				{
					if(session.frameCapture == null)
					{
						session.frameCapture = new FrameCapture(session.renderer);
					}			

					session.frameCapture.decode(frame);
				}
				else if (1 == session.frameType)
				{
					session.renderer.drawFrame(frame, frame.length);
				}
			}
		}
		System.out.println("Video receive thread has exited.");
	}
	
}
