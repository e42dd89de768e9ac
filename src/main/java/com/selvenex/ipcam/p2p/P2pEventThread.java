/*
 * Polls the session's dev object for events while the session runs and turns each code into thread
 * starts or status posts. Open success (5) either messages the handler or starts the media thread,
 * depending on which open call set started. Listen success (9) builds the AudioTrack if needed,
 * starts a listen thread and starts playback, and talk success (12) starts the talk thread.
 * Failure and break codes post a status text, -1 sleeps 1 ms, and other codes are ignored.
 */
package com.selvenex.ipcam.p2p;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 *描述：通知事件线程
 *
 */
final class P2pEventThread extends Thread
{	
	final P2pCameraSession session;
	
	public P2pEventThread(P2pCameraSession session)
	{
		super();
		this.session = session;
	}
	
	@Override
	public final void run()
	{		
		//音频的参数
		int nAudioSampleRateTemp = 8000;//8000Hz 音频采样率

		System.out.println("[INFO]Event ntf thread has started.");

		while (session.running)
		{
			switch(session.p2pDevice.GetEventNotify(session.handle))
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
				case 3:
					System.out.println("[INFO]Receive session break event ntf.");
					session.postStatus(true, "服务器错误，可能已断开......");
					break;
				case 1:
				case 4:
					System.out.println("[INFO]Receive connect failed event ntf.");
					session.postStatus(false, "摄像头错误，可能已断开......");
					break;
				case 5:
					System.out.println("[INFO]Receive open camera success event ntf.");					
					// run sets started to true and getBitrate sets it to false, so only run's open
					// starts video; getBitrate's open only sends handler message 20.
					if (!session.started)
					{
						session.handler.sendMessage(session.handler.obtainMessage(20, null));
					}
					else
					{
						session.mediaThread = new P2pMediaThread(session);
						session.mediaThread.start();
						session.notifyConnected();
					}
					break;
				case 26:
					System.out.println("[INFO]Receive open camera failed event ntf.");
					session.postStatus(true, "摄像头错误，可能已断开......");
					break;
				case 9:
					System.out.println("[INFO]Receive open camera listen success event ntf.");
					if(session.audioTrack == null)
					{
						//开启声音输出
						int bufferSize = AudioTrack.getMinBufferSize(nAudioSampleRateTemp, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						// The buffer is the platform minimum for 8000 Hz mono 16-bit PCM, and
						// stream mode lets the listen thread write chunks as they arrive.
						session.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nAudioSampleRateTemp, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
							bufferSize, AudioTrack.MODE_STREAM);	
					}
					// listening must be true before the thread starts, or its loop ends at once.
					// A new listen thread starts only when none is running: pause ends it.
					session.listening = true;
					if(session.listenThread == null || !session.listenThread.isAlive())
					{
						session.listenThread = new P2pAudioListenThread(session);
						session.listenThread.start();
					}
					// play is called on every listen success, including when an existing track is
					// reused.
					session.audioTrack.play();
					break;
				case 27:
					System.out.println("[INFO]Receive open camera listen failed event ntf.");
					session.postStatus(false, "打开摄像头监听失败......");
					break;
				case 12:
					System.out.println("[INFO]Receive open camera talk success event ntf.");
					// At most one talk thread runs at a time. resumeStream stops it and clears it.
					if(session.talkThread == null)
					{
						session.talkThread = new P2pAudioTalkThread(session);
						session.talkThread.start();
					}
					// Set after the thread starts; stopRunning checks it to decide whether to stop
					// talk.
					session.talking = true;
					break;
				case 28:
					System.out.println("[INFO]Receive open camera talk failed event ntf.");
					session.postStatus(false, "打开摄像头对讲失败......");
					break;
				default:
					//No action.
					break;
			}
		}
		System.out.println("Break ntf thread has exited.");
	}
}
