/*
 * Captures microphone audio at 8000 Hz mono 16-bit and forwards each buffer through
 * CameraSession.sendAudioData until requestStop clears the volatile running flag.
 */
package com.selvenex.ipcam.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

final class TalkThread extends Thread {
    protected AudioRecord recorder;
    private int bufferSize = 1024;
    private byte[] buffer;
    private volatile boolean running;

    final CameraSession session;
    public TalkThread(CameraSession session) {
        super();
        this.session = session;
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The buffer is sized to the minimum recording buffer for that format.
        buffer = new byte[bufferSize];
        running = true;
    }

    public final void requestStop()
    {
        this.running = false;
    }

    @Override
    public final void run()
    {
        try {
            this.recorder.startRecording();
            while (this.running) {
                this.recorder.read(this.buffer, 0, this.bufferSize);
                // The full buffer is sent each time, and the count that read returns is not used;
                // any exception ends the loop and the thread.
                this.session.sendAudioData(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
