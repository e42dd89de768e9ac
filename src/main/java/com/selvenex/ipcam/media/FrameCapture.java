package com.selvenex.ipcam.media;

import android.graphics.Bitmap;

import com.selvenex.ipcam.mediaplayer.JNIH264StreamDecode;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.nio.ByteBuffer;

/**
 * Decodes a camera's H.264 frames (Annex B, one access unit each) and draws each picture through
 * the VideoRenderer. The last picture is kept for snapshots.
 */
public class FrameCapture {

    private static Bitmap lastPicture;

    private final VideoRenderer renderer;
    private H264Decoder decoder = new H264Decoder();
    private byte[][] buffer;
    private Picture rgb;
    private Transform toRgb;
    private int[] pixels;

    public FrameCapture(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Decodes and draws one frame. null restarts the decoder, which then waits for the next
     * frame that carries the stream parameters.
     */
    public synchronized void decode(byte[] frame) {
        if (decoder == null) {
            return; // released
        }
        if (frame == null) {
            decoder = new H264Decoder();
            buffer = null;
            return;
        }
        JNIH264StreamDecode.write(frame);
        if (buffer == null) {
            if (!hasStreamParameters(frame)) {
                return; // decoding starts at a frame that carries them
            }
            VideoCodecMeta meta = decoder.getCodecMeta(ByteBuffer.wrap(frame));
            if (meta == null) {
                return;
            }
            int width = (meta.getSize().getWidth() + 15) & ~15;
            int height = (meta.getSize().getHeight() + 15) & ~15;
            buffer = Picture.create(width, height, ColorSpace.YUV420).getData();
        }
        Picture picture;
        try {
            picture = decoder.decodeFrame(ByteBuffer.wrap(frame), buffer);
        } catch (RuntimeException e) {
            return; // a frame that refers to pictures this decoder has not seen
        }
        if (picture == null) {
            return;
        }
        Bitmap bitmap = toBitmap(picture);
        lastPicture = bitmap;
        if (renderer != null) {
            renderer.drawBitmap(bitmap);
        }
    }

    private static boolean hasStreamParameters(byte[] frame) {
        for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(frame))) {
            if (nal.remaining() > 0 && (nal.get(nal.position()) & 0x1f) == 7) {
                return true; // a sequence parameter set
            }
        }
        return false;
    }

    private Bitmap toBitmap(Picture picture) {
        if (rgb == null || rgb.getWidth() != picture.getWidth() || rgb.getHeight() != picture.getHeight()) {
            rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
            toRgb = ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB);
        }
        toRgb.transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        if (pixels == null || pixels.length != width * height) {
            pixels = new int[width * height];
        }
        byte[] data = rgb.getPlaneData(0);
        int stride = rgb.getWidth() * 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0, i = y * stride; x < width; x++, i += 3) {
                // jcodec keeps samples as value - 128
                pixels[y * width + x] = 0xff000000 | ((data[i] + 128) << 16) | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized void release() {
        decoder = null;
        buffer = null;
        rgb = null;
        pixels = null;
    }

    /**
     * The last picture any FrameCapture decoded, or null.
     */
    public static Bitmap captureBitmap() {
        return lastPicture;
    }
}
