/*
 * Stand-in for the vendor camera SDK sessions (media.stun.InHouseMediaFetch,
 * media.stun.HyMediaFetch, media.psd.PsdMediaFetch): logs in to the camera at the ip and port of
 * the DDNS record through StandInCamera, reports connected (message 1) or a failed connection
 * (message 4), then shows its generated frames, H.264 through FrameCapture or still images
 * through the VideoRenderer, until stopped or the camera goes away. Listening plays the camera's
 * tone on an AudioTrack; talking sends the microphone to it.
 */
package com.selvenex.ipcam.standin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.media.FrameCapture;

import java.io.IOException;

/**
 * Runs as its own thread: run logs in once, then loops while running, fetching one frame per pass
 * (StandInCamera paces them 100 ms apart) and checking the connection on every tenth pass. play
 * and close each start one worker thread, one for the tone and one for the microphone, and each
 * worker stops when its flag or running clears; pause and resumeStream clear the flag and wait up
 * to 1 s. stopRunning clears running, stops both workers, waits up to 2 s for the loop unless it
 * is called from the loop, then closes the camera and releases the decoder. All three threads add
 * to byteCount.
 */
public abstract class StandInMediaFetch extends MediaFetch {

    private static final int STEP = 4;

    private final boolean h264;
    private final StandInCamera camera = new StandInCamera();
    private FrameCapture frameCapture;
    private volatile int byteCount;
    private volatile boolean listening;
    private volatile boolean talking;
    private Thread listenThread;
    private Thread talkThread;

    /**
     * @param h264 whether the camera sends H.264 (else still images)
     */
    protected StandInMediaFetch(Handler handler, SurfaceView surfaceView, DeviceInfo device, boolean h264) {
        super(handler, surfaceView, device);
        this.h264 = h264;
    }

    @Override
    public void run() {
        try {
            if (!camera.login(device.getIp(), device.getPort(), device.getUsername(), device.getPassword())) {
                notifyConnectFailed();
                return;
            }
        } catch (IOException e) {
            notifyConnectFailed();
            return;
        }
        notifyConnected();
        for (int n = 1; running; n++) {
            if (n % 10 == 0 && !camera.isOnline()) {
                postStatus(true, "摄像头错误，可能已断开......");
                break;
            }
            byte[] frame = h264 ? camera.nextH264Frame() : camera.nextBmpFrame();
            if (!running) {
                break;
            }
            byteCount += frame.length;
            if (h264) {
                if (frameCapture == null) {
                    frameCapture = new FrameCapture(renderer);
                }
                frameCapture.decode(frame);
            } else if (renderer != null) {
                renderer.drawFrame(frame, frame.length);
            }
        }
    }

    @Override
    public void stopRunning() {
        running = false;
        pause();
        resumeStream();
        if (Thread.currentThread() != this) {
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        camera.close();
        if (frameCapture != null) {
            frameCapture.release();
        }
    }

    /** Image flip on (non-zero) or off. */
    @Override
    public void setVolume(int val) {
        camera.setFlip(val != 0);
    }

    /** Pan/tilt: 0 up, 1 down, 2 left, 3 right, 6 stop; 9 and 10 turn cruising on and off. */
    @Override
    public void setSpeed(int val) {
        switch (val) {
            case 0:
                camera.move(0, -STEP);
                break;
            case 1:
                camera.move(0, STEP);
                break;
            case 2:
                camera.move(-STEP, 0);
                break;
            case 3:
                camera.move(STEP, 0);
                break;
            case 6:
                camera.move(0, 0);
                break;
            case 9:
                camera.setCruise(true);
                break;
            case 10:
                camera.setCruise(false);
                break;
        }
    }

    /** Bytes received and sent since the session started. */
    @Override
    public int getDuration() {
        return byteCount;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /** Turns to a preset position. */
    @Override
    public void seekTo(int msec) {
        camera.gotoPreset(msec);
    }

    /** Starts listening to the camera. */
    @Override
    public synchronized void play() {
        if (listening || !camera.isOnline()) {
            return;
        }
        listening = true;
        listenThread = new Thread() {
            @Override
            public void run() {
                int size = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                track.play();
                while (listening && running) {
                    byte[] pcm = camera.nextAudio(640);
                    byteCount += pcm.length;
                    track.write(pcm, 0, pcm.length);
                }
                track.release();
            }
        };
        listenThread.start();
    }

    /** Stops listening. */
    @Override
    public synchronized void pause() {
        listening = false;
        joinQuietly(listenThread);
        listenThread = null;
    }

    /** Starts talking: the microphone goes to the camera. */
    @Override
    public synchronized void close() {
        if (talking || !camera.isOnline()) {
            return;
        }
        talking = true;
        talkThread = new Thread() {
            @Override
            public void run() {
                int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
                AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                byte[] buffer = new byte[size];
                try {
                    recorder.startRecording();
                    while (talking && running) {
                        int read = recorder.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            byteCount += camera.talk(buffer, read);
                        }
                    }
                } catch (IllegalStateException e) {
                    // no microphone
                } finally {
                    recorder.release();
                }
            }
        };
        talkThread.start();
    }

    /** Stops talking. */
    @Override
    public synchronized void resumeStream() {
        talking = false;
        joinQuietly(talkThread);
        talkThread = null;
    }

    private static void joinQuietly(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
