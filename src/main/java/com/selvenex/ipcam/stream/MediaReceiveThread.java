/*
 * Pulls video frames and chooses, per frame, between saving a snapshot, decoding and drawing,
 * writing frameType and frameCapture on the shared CameraSession. EventNotifyThread starts it on
 * event 5, and CameraSession clears videoRunning and joins it before releasing frameCapture.
 */
package com.selvenex.ipcam.stream;

import android.graphics.Bitmap;

import com.selvenex.ipcam.media.FrameCapture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads frames while videoRunning is true and adds their length to the shared counter. A pending
 * snapshot takes the frame; otherwise H.264 frames go to frameCapture and all others go to
 * renderer.drawFrame.
 */
final class MediaReceiveThread extends Thread
{
    private CameraDevice device = null;

    final CameraSession session;

    public MediaReceiveThread(CameraSession session, CameraDevice device)
    {
        this.session = session;
        this.device = device;
    }

    @Override
    public final void run()
    {
        System.out.println("[INFO]Media thread has started.");

        while (this.session.videoRunning) {
            // Only an empty array is skipped, and it is retried at once without sleeping.
            byte[] frame = session.cameraDevice.getVideoData();
            if (frame.length == 0) {
                continue;
            }
            // frames beginning with an H.264 start code are type 0, everything else type 1
            if ((frame[0] == 0) && (frame[1] == 0) && (frame[2] == 0) && (frame[3] == 1))
                session.frameType = 0;
            else if ((frame[0] == 0) && (frame[1] == 0) && (frame[2] == 1))
                session.frameType = 0;
            else {
                session.frameType = 1;
            }

            CameraDevice.byteCount = (frame.length + CameraDevice.byteCount);

            // For a non-H.264 frame the raw frame bytes are written unchanged to snapshotPath, and
            // this frame is not drawn.
            if ((session.snapshotPending) && (session.frameType == 1)) {
                try {
                    FileOutputStream out = new FileOutputStream(session.snapshotPath);
                    try {
                        out.write(frame);
                    } finally {
                        out.close();
                    }
                    // The folder for the message is everything before the last slash of
                    // snapshotPath.
                    String folder = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                    session.postStatus(false, "图片已保存到" + folder);
                } catch (IOException e) {
                    // On a write failure the parent directory is created, so a later snapshot can
                    // succeed. This one is reported as failed and the request is still cleared.
                    session.postStatus(false, "图片保存失败");
                    try {
                        String folder = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                        File dir = new File(folder);
                        if ((!dir.exists()) && (!dir.isDirectory()))
                            dir.mkdir();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }

                session.snapshotPending = false;
                continue;
            }if ((session.snapshotPending) && (session.frameType == 0) && (session.frameCapture != null)) {
                Bitmap bitmap = FrameCapture.captureBitmap();
                if (bitmap != null) {
                    String folder = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                    File dir = new File(folder);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(session.snapshotPath);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        session.postStatus(false, "图片已保存到" + folder);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared even when no bitmap came back or the write failed; no failure message is
                // posted in those cases.
                session.snapshotPending = false;
                continue;
            }if (session.frameType == 0) {
                // Created on the first H.264 frame with the session's renderer.
                if (session.frameCapture == null)
                    session.frameCapture = new FrameCapture(session.renderer);

                session.frameCapture.decode(frame);
                continue;
            }if (1 == session.frameType)
                session.renderer.drawFrame(frame, frame.length);
        }
        System.out.println("Video receive thread has exited.");
    }
}
