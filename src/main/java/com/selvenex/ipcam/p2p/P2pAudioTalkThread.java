/*
 * Records the microphone as mono 16-bit PCM at 8000 Hz, in chunks of the recorder's minimum buffer
 * size, and hands each chunk to the session as voice data. It stops when stopTalk is called or the
 * session stops running, and the recorder is released however the loop ends.
 */
package com.selvenex.ipcam.p2p;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 描述：p2p对讲线程，录制麦克风（8000Hz 16位PCM）并发送给摄像头，直到stopTalk
 */
final class P2pAudioTalkThread extends Thread
{

	final P2pCameraSession session;

	private AudioRecord recorder;

	private byte[] buffer;

	private volatile boolean talking = true;

	public P2pAudioTalkThread(P2pCameraSession session)
	{
		super();
		this.session = session;
		int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
		{
			// getMinBufferSize returns a negative error code when the format is unsupported; 640
			// bytes is 320 samples, or 40 ms at 8000 Hz.
			bufferSize = 640;
		}
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		buffer = new byte[bufferSize];
	}

	public final void stopTalk()
	{
		// The loop sees the flag only after its current read returns.
		talking = false;
	}

	@Override
	public final void run()
	{
		try
		{
			recorder.startRecording();
			while(talking && session.running)
			{
				int read = recorder.read(buffer, 0, buffer.length);
				if (read > 0)
				{
					// The copy is sized to the bytes read, and the next read cannot overwrite it.
					byte[] frame = new byte[read];
					System.arraycopy(buffer, 0, frame, 0, read);
					session.sendVoiceData(frame);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			recorder.release();
		}
	}
}
