/*
 * Turns device events into session state: connection events start MediaReceiveThread,
 * AudioPlayThread or TalkThread and store them in CameraSession's fields. Failure codes are mapped
 * to the 9000-range codes that StreamEventHandler.handleEvent turns into status messages. Messages
 * 20 and 21 go to the session handler when events 5 or 3 arrive before deviceReady, and message 22
 * on event 18.
 */
package com.selvenex.ipcam.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selvenex.ipcam.MediaFetch;

/**
 * Polls cameraDevice.pollEvent() while session.eventLoopRunning is true. Each event code becomes a
 * state change, a thread start or a handler message.
 */
final class EventNotifyThread extends Thread
{
        private CameraDevice device = null;
        private MediaFetch listener = null;

    final CameraSession session;

    public EventNotifyThread(CameraSession session, CameraDevice device, MediaFetch listener)
    {
      this.session = session;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        System.out.println("[INFO]Event ntf thread has started.");
        // The flag is read before every poll, so clearing it ends the thread after the current
        // event.
        while (this.session.eventLoopRunning)
            switch (device.pollEvent()) {
                case 0:
                    System.out.println("[INFO]Receive session break event ntf.");
                    // A session break is reported as 9001, the server error message posted with
                    // true.
                    this.device.handleEvent(9001);
                    break;
                case 3:
                    System.out.println("[INFO]Receive connect failed event ntf.");
                    // Before deviceReady the failure is only sent as message 21; once ready,
                    // notifyConnected runs and then 9000 is reported.
                    if (!this.session.deviceReady) {
                        this.session.handler.sendMessage(session.handler.obtainMessage(21, null));
                    } else {
                        this.session.notifyConnected();
                        this.device.handleEvent(9000);
                    }
                    break;
                case 5:
                    System.out.println("[INFO]Receive open camera success event ntf.");
                    // Not ready means message 20 only and no media thread is started.
                    if (!this.session.deviceReady) {
                        this.session.handler.sendMessage(session.handler.obtainMessage(20, null));
                        break;
                    }
                    // videoRunning is set before start, so the new thread's loop does not find it
                    // false and exit at once.
                    this.session.videoRunning = true;
                    this.session.mediaThread = new MediaReceiveThread(this.session, this.session.cameraDevice);
                    this.session.mediaThread.start();
                    this.session.notifyConnected();
                    break;
                case 9:
                    System.out.println("[INFO]Receive open camera listen success event ntf.");
                    // The track is made once and reused, at 8000 Hz mono 16-bit PCM with the
                    // minimum buffer size, the same format TalkThread records. pause releases it
                    // and sets it to null, so the next event 9 builds a new one.
                    if (this.session.audioTrack == null) {
                        int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        this.session.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize, AudioTrack.MODE_STREAM);
                    }
                    // Set before the thread starts so its loop runs; play is called after start.
                    this.session.audioRunning = true;
                    this.session.audioThread = new AudioPlayThread(this.session, this.session.cameraDevice);
                    this.session.audioThread.start();
                    this.session.audioTrack.play();
                    break;
                case 12:
                    System.out.println("[INFO]Receive open camera talk success event ntf.");
                    // A thread is made only if none exists; resumeStream sets it to null, so a
                    // later event 12 starts a fresh one.
                    if (this.session.talkThread == null) {
                        this.session.talkThread = new TalkThread(this.session);
                        this.session.talkThread.start();
                    }
                    this.session.talking = true;
                    break;
                case 18:
                    this.session.handler.sendMessage(session.handler.obtainMessage(22, null));
                    break;
                case 23:
                    // Stores cameraDevice.getConnectMode() and marks the device ready, which moves
                    // events 3 and 5 to the connected path.
                    this.session.sessionStatus = this.session.getSpeed();
                    this.session.deviceReady = true;
                    break;
                case 26:
                    System.out.println("[INFO]Receive open camera failed event ntf.");
                    // A failed open clears playing and reports 9000.
                    if (this.session.playing)
                        this.session.playing = false;
                    this.device.handleEvent(9000);
                    break;
                case 27:
                    System.out.println("[INFO]Receive open camera listen failed event ntf.");
                    this.device.handleEvent(9003);
                    break;
                case 28:
                    System.out.println("[INFO]Receive open camera talk failed event ntf.");
                    this.device.handleEvent(9004);
                    break;
                case 29:
                    this.device.handleEvent(9007);
                    break;
                case 36:
                    this.session.getTotalTime();
                    break;
                case 37:
                    this.session.getTotalTime();
                    break;
                // After the 1 ms sleep this falls through to default; any other unknown code polls
                // again with no pause.
                case -1:
                    // no pending event
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                    }
                default:
                    break;
            }
        System.out.println("Break ntf thread has exited.");
    }
}
