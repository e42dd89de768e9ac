/*
 * Drives one camera connection on top of MediaFetch: run opens the device in one of three ways and
 * starts an EventNotifyThread, whose events then start the media, audio and talk threads that read
 * and write this class's package-private fields. Those threads share the running flags
 * videoRunning, audioRunning and eventLoopRunning with this class, and each is stopped by clearing
 * its flag and joining it. The overridden MediaFetch methods carry camera actions such as PTZ
 * moves, listen, talk, local MP4 recording and record playback. stopRunning tears these down in a
 * fixed order before closing the device.
 */
package com.selvenex.ipcam.stream;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.DeviceInfo;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.media.FrameCapture;
import com.selvenex.ipcam.mediaplayer.JNIH264StreamDecode;

import java.io.File;

public final class CameraSession extends MediaFetch {
    /**
     * Passed to StreamEventHandler in its serverPort slot, while deviceInfo.getPort() fills its
     * devicePort slot.
     */
    private static int devicePort = 3748;
    /**
     * Set by EventNotifyThread on event 23 to getSpeed(), the device's connect mode.
     */
    int sessionStatus;
    private int channelIndex;
    /**
     * Created by MediaReceiveThread on the first H.264 frame and released only after that thread
     * has been joined.
     */
    FrameCapture frameCapture;
    TalkThread talkThread;
    CameraDevice cameraDevice;
    AudioTrack audioTrack;
    AudioPlayThread audioThread;
    MediaReceiveThread mediaThread;
    /**
     * Written by MediaReceiveThread for every frame: 0 for frames with an H.264 start code, 1 for
     * all others.
     */
    int frameType;
    /**
     * EventNotifyThread reads this to choose, for events 3 and 5, between sending a handler
     * message and the connected path.
     */
    boolean deviceReady;
    boolean videoRunning;
    boolean audioRunning;
    /**
     * Set by queryRecordCount on a started recording and cleared by getErrorCode or stopRunning.
     */
    private boolean recording;
    boolean playing;
    private String pendingPath;
    boolean eventLoopRunning;
    private EventNotifyThread eventThread;
    private JNIH264StreamDecode h264Decoder;
    /**
     * A snapshot request; MediaReceiveThread saves one frame or bitmap to snapshotPath and then
     * clears this flag.
     */
    boolean snapshotPending;
    String snapshotPath;
    boolean talking;

    public CameraSession(Handler handler, SurfaceView surfaceView, DeviceInfo deviceInfo) {
        super(handler, surfaceView, deviceInfo);
        this.frameCapture = null;
        this.videoRunning = false;
        this.mediaThread = null;
        this.frameType = 0;
        this.channelIndex = 0;
        this.audioTrack = null;
        this.audioThread = null;
        this.deviceReady = false;
        this.audioRunning = false;
        this.recording = false;
        this.playing = false;
        this.pendingPath = null;
        this.eventLoopRunning = false;
        this.eventThread = null;
        this.h264Decoder = null;
        this.snapshotPending = false;
        this.snapshotPath = null;
        this.talking = false;
        this.sessionStatus = 0;

        // refresh() runs before any of the settings below are read.
        if (!deviceInfo.isSecure()) {
            deviceInfo.refresh();
        }

        String deviceId = deviceInfo.getDeviceId();
        int port = deviceInfo.getPort();
        String ddnsServer = deviceInfo.getDdnsServer();
        String turnServer = deviceInfo.getTurnServer();
        String username = deviceInfo.getUsername();

        this.cameraDevice = new StreamEventHandler(this, deviceId, port, ddnsServer, devicePort,
                turnServer, username, deviceInfo.getPassword());
        // The connect mode is kept as channelIndex and passed to
        // cameraDevice.open(0 or 1, channelIndex) in run and getBitrate.
        this.channelIndex = deviceInfo.getConnectMode();
    }

    /**
     * Used by setSpeed for the direction and stop codes.
     */
    private void sendCommand(int command) {
        this.cameraDevice.ptzStandard(command);
    }

    /**
     * EventNotifyThread also calls this on events 36 and 37 and discards the result.
     */
    @Override
    public final int getTotalTime() {
        return this.cameraDevice.getRecordTotalTime();
    }

    /**
     * Starts local MP4 recording at path and returns 1 on success, 0 otherwise; a null or empty
     * path returns 0 without a message. Checks run in order: path is a directory, file already
     * exists, no .mp4 suffix, parent folder missing, each posting its own failure. Example:
     * /sdcard/rec/a.mp4 with /sdcard/rec present and no a.mp4 reaches startRecord and reports
     * /sdcard/rec.
     */
    @Override
    public final int queryRecordCount(String path) {
        int result = 0;
        if ((path == null) || (path.length() == 0)) return result;
        File file = new File(path);
        if (file.isDirectory())
            postStatus(false, "录像失败，录像路径错误");
        else if ((file.isFile()) && (file.exists()))
            postStatus(false, "录像失败，该录像已存在");
        else if (!path.endsWith(".mp4"))
            postStatus(false, "录像失败，录像格式错误");
        else {
            // The path must contain a slash; the folder is everything before the last one, e.g.
            // /sdcard/rec for /sdcard/rec/a.mp4.
            String folder = path.substring(0, path.lastIndexOf("/"));
            File dir = new File(folder);
            if (!dir.exists()) {
                postStatus(false, "录像失败，录像保存路径不存在");
            } else {
                // The decoder is created once and kept; getErrorCode treats a null decoder as
                // nothing to stop.
                if (this.h264Decoder == null) {
                    this.h264Decoder = new JNIH264StreamDecode();
                }
                if (JNIH264StreamDecode.startRecord(path) != 0) {
                    postStatus(false, "录像失败");
                } else {
                    this.recording = true;
                    postStatus(false, "录像已保存到" + folder);
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Starts the event thread only when cameraDevice.openStream returns 1. Otherwise it reports a
     * failed connection and returns 0.
     */
    @Override
    public final long openStream(String ddnsServer, String deviceId, String username, String password) {
        long n = 1L;
        if (1L != this.cameraDevice.openStream(ddnsServer, deviceId, username, password)) {
            System.out.println("[ERROR]Device init failed.");
            this.notifyConnectFailed();
            n = 0;
        } else {
            // Set before the event thread starts, so events 3 and 5 it receives follow the
            // connected path.
            this.deviceReady = true;
            this.eventLoopRunning = true;
            this.eventThread = new EventNotifyThread(this, this.cameraDevice, this);
            this.eventThread.start();
        }
        return n;
    }

    /**
     * Same flow as openStream but through cameraDevice.openPlayback; run calls it with type 0 and
     * channel 1 for secure devices.
     */
    @Override
    public final long openPlayback(String ddnsServer, String deviceId, String username, String password, int type, int channel) {
        long n = 1L;
        if (1L != this.cameraDevice.openPlayback(ddnsServer, deviceId, username, password, type, channel)) {
            System.out.println("[ERROR]Device init failed.");
            notifyConnectFailed();
            n = 0L;
        } else {
            this.deviceReady = true;
            this.eventLoopRunning = true;
            this.eventThread = new EventNotifyThread(this, this.cameraDevice, this);
            this.eventThread.start();
        }

        return n;
    }

    /**
     * Presets 1 to 4 map to the device's PRESET constants; any other value only logs an error.
     */
    @Override
    public final void seekTo(int preset) {
        if (1 == preset)
            cameraDevice.ptzPreset(CameraDevice.PRESET_1);
        else if (2 == preset)
            cameraDevice.ptzPreset(CameraDevice.PRESET_2);
        else if (3 == preset)
            cameraDevice.ptzPreset(CameraDevice.PRESET_3);
        else if (4 == preset)
            cameraDevice.ptzPreset(CameraDevice.PRESET_4);
        else
            System.out.println("[ERROR]Device ptz ctrl go failed.");
    }

    /**
     * Called by TalkThread for each microphone buffer; the length goes into the same counter
     * getDuration returns. data must be non-null.
     */
    public final void sendAudioData(byte[] data) {
        CameraDevice.byteCount = (data.length + CameraDevice.byteCount);
        cameraDevice.sendVoiceData(data);
    }

    /**
     * EventNotifyThread stores this value in sessionStatus on event 23.
     */
    @Override
    public final int getSpeed() {
        return cameraDevice.getConnectMode();
    }

    /**
     * Codes 0 to 3 move up, down, left and right, 6 stops, 9 turns cruise on and 10 off; other
     * codes do nothing.
     */
    @Override
    public final void setSpeed(int direction) {
        switch (direction) {
            case 0:
                sendCommand(CameraDevice.PTZ_UP);
                break;
            case 1:
                sendCommand(CameraDevice.PTZ_DOWN);
                break;
            case 2:
                sendCommand(CameraDevice.PTZ_LEFT);
                break;
            case 3:
                sendCommand(CameraDevice.PTZ_RIGHT);
                break;
            case 6:
                sendCommand(CameraDevice.PTZ_STOP);
                break;
            case 9:
                cameraDevice.setCruise(1);
                break;
            case 10:
                cameraDevice.setCruise(0);
                break;
        }
    }

    /**
     * Stops record playback. It clears each loop flag, joins that thread, releases frameCapture,
     * and always ends with cameraDevice.stopPlayRecord(). Returns 1, or 0 if a join throws.
     */
    @Override
    public final int getVolume() {
        int n = 0;

        try {
            if (this.videoRunning) {
                this.videoRunning = false;
                // The media thread calls frameCapture.decode, so frameCapture is released only
                // after join returns.
                this.mediaThread.join();

                if (frameCapture != null) {
                    this.frameCapture.release();
                    this.frameCapture = null;
                }

            }
            System.out.println("Stop play record, video thread exit.");

            if (this.audioRunning) {
                this.audioRunning = false;
                this.audioThread.join();
            }

            System.out.println("Stop play record, audio thread exit.");
        } catch (Exception e) {
            playing = false;
            cameraDevice.stopPlayRecord();
            System.out.println("Stop play record, send VODStopPlayRecord().");
            return n;
        }

        playing = false;
        cameraDevice.stopPlayRecord();
        System.out.println("Stop play record, send VODStopPlayRecord().");

        return 1;
    }

    /**
     * Forwards the value unchanged to cameraDevice.setImageFlip.
     */
    @Override
    public final void setVolume(int flip) {
        cameraDevice.setImageFlip(flip);
    }

    /**
     * Stops recording, playback, talk, listen, video and the event thread in that order, then
     * closes the device. Each step runs only if its flag is set, and the flag is cleared
     * afterwards even when the helper reported a failure.
     */
    @Override
    public final void stopRunning() {
        if (this.recording) {
            System.out.println("[INFO]Device record has opened, will be closed.");
            getErrorCode();
            this.recording = false;
        }

        if (this.playing) {
            System.out.println("[INFO]Device record has play, will be closed.");
            getVolume();
            this.playing = false;
        }

        if (this.talking) {
            System.out.println("[INFO]Device talk has opened, will be closed.");
            resumeStream();
            this.talking = false;
        }

        if (this.audioRunning) {
            System.out.println("[INFO]Device listenin has opened, will be closed.");
            pause();
            this.audioRunning = false;
        }

        // Join failures are swallowed so teardown always reaches cameraDevice.close() and
        // CameraDevice.releaseAll().
        if (videoRunning)
            try {
                this.videoRunning = false;
                this.mediaThread.join();
                if (this.frameCapture != null) {
                    this.frameCapture.release();
                    this.frameCapture = null;
                }
            } catch (Exception e) {
            }

        try {
            if (eventLoopRunning) {
                this.eventLoopRunning = false;
                this.eventThread.join();
            }
        } catch (Exception e) {
        }

        this.cameraDevice.close();
        CameraDevice.releaseAll();
        System.out.println("[INFO]Close process all resource has released.");
    }

    /**
     * Full teardown through stopRunning; always returns 1.
     */
    @Override
    public final int getPlayStatus() {
        stopRunning();
        return 1;
    }

    /**
     * Stops listening. The audio thread is joined before the AudioTrack is released, because that
     * thread writes into the track. If the join throws, the track is kept and
     * cameraDevice.stopListen() is not called.
     */
    @Override
    public final void pause() {
        try {
            // If no listen event has created audioThread, join throws NullPointerException and the
            // catch reports a failed close.
            this.audioRunning = false;
            this.audioThread.join();
        } catch (Exception e) {
            super.postStatus(false, "关闭摄像头监听失败......");
            return;
        }

        if (this.audioTrack != null) {
            this.audioTrack.release();
            this.audioTrack = null;
        }

        if (cameraDevice.stopListen() == 0)
            super.postStatus(false, "关闭摄像头监听失败......");
    }

    /**
     * Stops talk. requestStop only clears TalkThread's flag without joining, so the thread ends
     * after its current read and send; talking is cleared by stopRunning, not here.
     */
    @Override
    public final void resumeStream() {
        if (this.talkThread != null) {
            this.talkThread.requestStop();
            this.talkThread = null;
        }

        if (cameraDevice.stopTalk() == 0)
            super.postStatus(false, "关闭摄像头对讲失败......");
    }

    @Override
    public final int getCurrentPosition() {
        return 0;
    }

    /**
     * Returns the shared byte counter, which run resets to 0 and the audio, video and talk paths
     * all add to.
     */
    @Override
    public final int getDuration() {
        return CameraDevice.byteCount;
    }

    /**
     * Reopens with cameraDevice.open(1, channelIndex). deviceReady is cleared first, so events 3
     * and 5 take the not-ready path until event 23 sets it again. Returns 1 after starting a new
     * event thread, or 0 after notifyConnectFailed.
     */
    @Override
    public final int getBitrate() {
        int n = 0;
        this.deviceReady = false;

        if (1L != cameraDevice.open(1, this.channelIndex)) {
            System.out.println("[ERROR]Device init failed.");
            notifyConnectFailed();
        } else {
            this.eventLoopRunning = true;
            this.eventThread = new EventNotifyThread(this, cameraDevice, this);
            this.eventThread.start();
            n = 1;
        }

        return n;
    }

    /**
     * Asks the device to start listening; the AudioTrack and AudioPlayThread are set up later by
     * EventNotifyThread on event 9.
     */
    @Override
    public final void play() {
        if (cameraDevice.startListen() == 0)
            super.postStatus(false, "打开摄像头监听失败......");
    }

    /**
     * Asks the device to start talk; TalkThread is started later by EventNotifyThread on event 12.
     */
    @Override
    public final void close() {
        if (cameraDevice.startTalk() == 0)
            super.postStatus(false, "打开摄像头对讲失败......");
    }

    /**
     * Stops local recording. It returns 0 and leaves recording set only when stopRecord fails;
     * with no decoder it just clears the flag and returns 1.
     */
    @Override
    public final int getErrorCode() {
        int n = 1;

        if (this.h264Decoder == null)
            recording = false;
        else if (JNIH264StreamDecode.stopRecord() != 0) {
            super.postStatus(false, "停止录像失败......");
            n = 0;
        } else {
            recording = false;
        }

        return n;
    }

    /**
     * Secure devices connect through openPlayback(..., 0, 1). Verified non-secure devices use
     * openStream, and the rest use cameraDevice.open(0, channelIndex). Any failure reports once and
     * returns before the event thread is started: openStream and openPlayback report their own. They
     * also start that thread themselves, so run starts it only after cameraDevice.open.
     */
    @Override
    public final void run() {
        // Resets the shared byte counter at the start of each connection attempt.
        CameraDevice.byteCount = 0;
        if (!device.isSecure()) {
            if (device.isVerified()) {
                if (1L != openStream(device.getDdnsServer(), device.getDeviceId(), device.getUsername(), device.getPassword())) {
                    System.out.println("[ERROR]Device init failed.");
                    return;
                }
            } else if (1L != cameraDevice.open(0, this.channelIndex)) {
                System.out.println("[ERROR]Device init failed.");
                notifyConnectFailed();
                return;
            }
        } else if (1L != openPlayback(device.getDdnsServer(), device.getDeviceId(), device.getUsername(), device.getPassword(), 0, 1)) {
            System.out.println("[ERROR]Device init failed.");
            return;
        }

        deviceReady = true;
        if (this.eventLoopRunning) return;
        this.eventLoopRunning = true;
        this.eventThread = new EventNotifyThread(this, this.cameraDevice, this);
        this.eventThread.start();
    }
}
