/*
 * Stand-in for the cameras behind the Java device stand-ins (stream.CameraDevice and the vendor
 * fetches InHouseMediaFetch, HyMediaFetch, PsdMediaFetch). It logs in to the camera at the
 * address the DDNS record gives with the stand-in camera protocol (TCP: the client sends
 * "LOGIN <user> <password>\n", the camera answers "OK\n" or refuses with any other line and keeps
 * the connection open while it is online), then makes what the camera sends itself: a generated
 * picture (colour gradient with a moving bar; pan, tilt and flip applied) 10 times a second, as
 * H.264 frames encoded with jcodec or as BMP frames, and a 440 Hz tone as 8 kHz 16-bit PCM.
 */
package com.selvenex.ipcam.standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StandInCamera {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    private static final long FRAME_MS = 100;
    private static final int SAMPLE_RATE = 8000;
    private static final int TIMEOUT_MS = 3000;

    private Socket socket;
    private volatile boolean online;
    private int frameNo;
    private long nextFrameAt;
    private long nextAudioAt;
    private long sampleNo;

    private volatile int moveX;
    private volatile int moveY;
    private volatile int panX;
    private volatile int panY;
    private volatile boolean flip;
    private volatile boolean cruise;

    private H264Encoder encoder;
    private Picture rgb;
    private Picture yuv;
    private Transform toYuv;
    private ByteBuffer encoded;

    /**
     * Connects and logs in.
     *
     * @return true when the camera took the login, false when it refused it
     * @throws IOException when nothing answers at host:port
     */
    public boolean login(String host, int port, String user, String password) throws IOException {
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            out.write(("LOGIN " + (user == null ? "" : user) + " " + (password == null ? "" : password) + "\n").getBytes(Charset.forName("UTF-8")));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
            if (!"OK".equals(answer)) {
                s.close();
                return false;
            }
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        online = true;
        nextFrameAt = System.currentTimeMillis();
        nextAudioAt = nextFrameAt;
        return true;
    }

    /**
     * Whether the camera still holds the connection open; false once it closed it.
     */
    public synchronized boolean isOnline() {
        if (!online) {
            return false;
        }
        try {
            socket.setSoTimeout(1);
            if (socket.getInputStream().read() < 0) {
                online = false;
            }
        } catch (SocketTimeoutException e) {
            // nothing to read: still there
        } catch (IOException e) {
            online = false;
        }
        return online;
    }

    public synchronized void close() {
        online = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
            socket = null;
        }
    }

    /** Pan/tilt: every frame moves the view by (dx, dy) pixels until move(0, 0). */
    public void move(int dx, int dy) {
        moveX = dx;
        moveY = dy;
    }

    /** Turns to preset position n. */
    public void gotoPreset(int n) {
        moveX = 0;
        moveY = 0;
        panX = n * WIDTH / 8;
        panY = 0;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /** Cruise: keeps panning on its own while on. */
    public void setCruise(boolean cruise) {
        this.cruise = cruise;
    }

    /** Talk audio for the camera's speaker; returns the bytes it took (none when offline). */
    public int talk(byte[] data, int length) {
        return online ? Math.min(length, data.length) : 0;
    }

    /** The next picture as one H.264 access unit (Annex B); the first one is a key frame. */
    public byte[] nextH264Frame() {
        int[] pixels = nextPicture();
        if (encoder == null) {
            encoder = H264Encoder.createH264Encoder();
            rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            yuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
            toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
            encoded = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
        }
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++, j += 3) {
            data[j] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[j + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[j + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        toYuv.transform(rgb, yuv);
        encoded.clear();
        return NIOUtils.toArray(encoder.encodeFrame(yuv, encoded).getData());
    }

    /** The next picture as a 24-bit BMP file. */
    public byte[] nextBmpFrame() {
        int[] pixels = nextPicture();
        int rowSize = WIDTH * 3;
        int size = 54 + rowSize * HEIGHT;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        bmp.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * HEIGHT).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = HEIGHT - 1; y >= 0; y--) { // BMP rows go bottom up
            for (int x = 0; x < WIDTH; x++) {
                int p = pixels[y * WIDTH + x];
                bmp.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
            }
        }
        return bmp.array();
    }

    /** The next length bytes of the tone (at least one sample), when they are due. */
    public byte[] nextAudio(int length) {
        int samples = Math.max(1, length / 2);
        nextAudioAt = waitUntil(nextAudioAt);
        nextAudioAt += samples * 1000L / SAMPLE_RATE;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++, sampleNo++) {
            short v = (short) (Math.sin(2 * Math.PI * 440 * sampleNo / SAMPLE_RATE) * 8000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private int[] nextPicture() {
        nextFrameAt = waitUntil(nextFrameAt) + FRAME_MS;
        panX += cruise ? moveX + 4 : moveX;
        panY += moveY;
        int[] pixels = new int[WIDTH * HEIGHT];
        int bar = (frameNo++ * 8) % WIDTH;
        for (int y = 0; y < HEIGHT; y++) {
            int sy = flip ? HEIGHT - 1 - y : y;
            int gy = Math.floorMod(sy + panY, HEIGHT);
            for (int x = 0; x < WIDTH; x++) {
                int gx = Math.floorMod(x + panX, WIDTH);
                int p;
                if (x >= bar && x < bar + 24) {
                    p = 0xffffff;
                } else {
                    p = (gx * 255 / WIDTH) << 16 | (gy * 255 / HEIGHT) << 8 | 0x80;
                }
                pixels[y * WIDTH + x] = 0xff000000 | p;
            }
        }
        return pixels;
    }

    /** Sleeps until time; returns it, or now when a slow reader fell behind. */
    private static long waitUntil(long time) {
        long now = System.currentTimeMillis();
        if (time <= now) {
            return now - time > FRAME_MS ? now : time;
        }
        try {
            Thread.sleep(time - now);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return time;
    }
}
