/*
 * Stand-in for the RayComm P2P camera SDK's device class, which CameraSession drives through
 * StreamEventHandler. It reaches the camera through the relay server the DDNS answer names
 * (toGetServer's "turn", "host:port"; without a port, the device's own port; without a relay, the
 * DDNS host), logs in with the stand-in camera protocol (see standin.StandInCamera), queues the
 * SDK's event codes for pollEvent() and hands out the camera's generated H.264 frames and PCM audio.
 */
package com.selvenex.ipcam.stream;

import com.selvenex.ipcam.standin.StandInCamera;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class CameraDevice {

    /** Bytes of video, audio and talk since CameraSession.run reset it. */
    static int byteCount = 0;

    /** Pan/tilt commands for ptzStandard(int): stop, up, down, left, right. */
    static final int PTZ_STOP = 1;
    static final int PTZ_UP = 2;
    static final int PTZ_DOWN = 0;
    static final int PTZ_LEFT = 6;
    static final int PTZ_RIGHT = 4;

    /** Preset positions for ptzPreset(int). */
    static final int PRESET_1 = 1;
    static final int PRESET_2 = 2;
    static final int PRESET_3 = 3;
    static final int PRESET_4 = 4;

    private static final int STEP = 4;
    private static final Set<CameraDevice> openDevices = new HashSet<CameraDevice>();

    private final int devicePort;
    private final String ddnsServer;
    private final String relayServer;
    private final String username;
    private final String password;
    private final StandInCamera camera = new StandInCamera();
    private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();
    private volatile boolean connected;
    private volatile boolean listening;
    private volatile boolean talking;
    private boolean breakReported;
    private boolean playback;
    private int connectMode;

    CameraDevice(String deviceId, int devicePort, String ddnsServer, int serverPort, String relayServer,
                 String username, String password) {
        this.devicePort = devicePort;
        this.ddnsServer = ddnsServer;
        this.relayServer = relayServer;
        this.username = username;
        this.password = password;
    }

    /** Turns the SDK's internal codes (9000 and up) into the session's messages. */
    public abstract void handleEvent(int code);

    /** Releases the SDK: closes every device still open. */
    static void releaseAll() {
        CameraDevice[] open;
        synchronized (openDevices) {
            open = openDevices.toArray(new CameraDevice[0]);
        }
        for (CameraDevice device : open) {
            device.close();
        }
    }

    /** Connects for live video (mode 0) or for setup (mode 1). @return 1, or 0 when no camera answers */
    long open(int mode, int channel) {
        connectMode = mode;
        playback = false;
        return connect(username, password, mode == 1);
    }

    /** Connects with the given login. */
    long openStream(String ddnsServer, String deviceId, String username, String password) {
        playback = false;
        return connect(username, password, false);
    }

    /** Connects to play the camera's recording; the stand-in camera records nothing, so it plays live. */
    long openPlayback(String ddnsServer, String deviceId, String username, String password, int type, int channel) {
        playback = true;
        return connect(username, password, false);
    }

    private long connect(String user, String pwd, boolean setup) {
        String host;
        int port = devicePort;
        if (relayServer != null && relayServer.length() > 0) {
            host = relayServer;
            int colon = host.lastIndexOf(':');
            if (colon >= 0) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
        } else {
            host = ddnsServer == null ? "" : ddnsServer;
            int colon = host.lastIndexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
        }
        try {
            if (camera.login(host, port, user, pwd)) {
                connected = true;
                breakReported = false;
                synchronized (openDevices) {
                    openDevices.add(this);
                }
                events.add(5);
                if (setup) {
                    events.add(23);
                }
            } else {
                events.add(26);
            }
            return 1;
        } catch (IOException | NumberFormatException ex) {
            return 0;
        }
    }

    /** Closes the connection. */
    void close() {
        connected = false;
        listening = false;
        talking = false;
        camera.close();
        synchronized (openDevices) {
            openDevices.remove(this);
        }
    }

    /** The next event code, 0 when the camera went away, -1 when there is none. */
    int pollEvent() {
        try {
            Integer event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        } catch (InterruptedException ex) {
            return -1;
        }
        if (connected && !breakReported && !camera.isOnline()) {
            breakReported = true;
            return 0;
        }
        return -1;
    }

    /** The next H.264 frame, empty when not connected. */
    byte[] getVideoData() {
        if (!connected) {
            sleep();
            return new byte[0];
        }
        return camera.nextH264Frame();
    }

    /** The next audio buffer while listening, else null. */
    byte[] getAudioData() {
        return listening && connected ? camera.nextAudio(640) : null;
    }

    /** Starts listening; event 9 follows. */
    int startListen() {
        if (!connected) {
            return 0;
        }
        listening = true;
        events.add(9);
        return 1;
    }

    /** Stops listening. */
    int stopListen() {
        listening = false;
        return connected ? 1 : 0;
    }

    /** Starts talking; event 12 follows. */
    int startTalk() {
        if (!connected) {
            return 0;
        }
        talking = true;
        events.add(12);
        return 1;
    }

    /** Stops talking. */
    int stopTalk() {
        talking = false;
        return connected ? 1 : 0;
    }

    /** Sends talk audio. */
    int sendVoiceData(byte[] data) {
        return talking ? camera.talk(data, data.length) : 0;
    }

    /** Pan/tilt command (PTZ_STOP, PTZ_UP, PTZ_DOWN, PTZ_LEFT, PTZ_RIGHT). */
    void ptzStandard(int command) {
        switch (command) {
            case PTZ_UP:
                camera.move(0, -STEP);
                break;
            case PTZ_DOWN:
                camera.move(0, STEP);
                break;
            case PTZ_LEFT:
                camera.move(-STEP, 0);
                break;
            case PTZ_RIGHT:
                camera.move(STEP, 0);
                break;
            default:
                camera.move(0, 0);
                break;
        }
    }

    /** Goes to a preset position (PRESET_1 to PRESET_4). */
    void ptzPreset(int preset) {
        camera.gotoPreset(preset);
    }

    /** Image flip on (non-zero) or off. */
    void setImageFlip(int flip) {
        camera.setFlip(flip != 0);
    }

    /** Cruising on (1) or off. */
    void setCruise(int on) {
        camera.setCruise(on == 1);
    }

    /** The mode of the last connect: 0 live, 1 setup. */
    int getConnectMode() {
        return connectMode;
    }

    /** Length of the recording being played: the stand-in camera keeps none. */
    int getRecordTotalTime() {
        return 0;
    }

    /** Stops playing a recording: closes a connection opened for playback. */
    void stopPlayRecord() {
        if (playback) {
            close();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
