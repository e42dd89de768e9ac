package com.selvenex.ipcam.mediaplayer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the H.264 stream being shown into an MP4 file: startRecord opens it, every frame the
 * decoder gets is written from the first key frame on, stopRecord closes it.
 */
public class JNIH264StreamDecode {

    /** Frames are stamped at this rate. */
    private static final int FRAME_RATE = 10;

    private static SeekableByteChannel channel;
    private static MP4Muxer muxer;
    private static MuxerTrack track;
    private static long frameNo;

    /**
     * @return 0 when the file is open for recording, -1 otherwise
     */
    public static synchronized int startRecord(String path) {
        if (channel != null) {
            return -1;
        }
        try {
            channel = NIOUtils.writableChannel(new File(path));
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            track = null;
            frameNo = 0;
            return 0;
        } catch (IOException e) {
            close();
            return -1;
        }
    }

    /**
     * Adds one Annex B frame to the recording, if one is open.
     */
    public static synchronized void write(byte[] frame) {
        if (muxer == null) {
            return;
        }
        boolean key = H264Utils.idrSlice(H264Utils.splitFrame(ByteBuffer.wrap(frame)));
        if (track == null) {
            if (!key) {
                return; // a recording starts at a key frame
            }
            VideoCodecMeta meta = new H264Decoder().getCodecMeta(ByteBuffer.wrap(frame));
            if (meta == null) {
                return; // a key frame without its stream parameters
            }
            track = muxer.addVideoTrack(Codec.H264, meta);
        }
        try {
            track.addFrame(Packet.createPacket(ByteBuffer.wrap(frame.clone()), frameNo, FRAME_RATE, 1, frameNo,
                    key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            frameNo++;
        } catch (IOException e) {
            close();
        }
    }

    /**
     * @return 0 when the recording was closed into a playable file, -1 otherwise
     */
    public static synchronized int stopRecord() {
        if (muxer == null) {
            return -1;
        }
        int result = -1; // nothing was recorded without a key frame
        try {
            if (track != null) {
                muxer.finish();
                result = 0;
            }
        } catch (IOException e) {
            result = -1;
        }
        close();
        return result;
    }

    private static void close() {
        NIOUtils.closeQuietly(channel);
        channel = null;
        muxer = null;
        track = null;
    }
}
