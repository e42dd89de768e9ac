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

    public MediaReceiveThread(CameraSession session, CameraDevice paramCameraDevice)
    {
        this.session = session;
        this.device = paramCameraDevice;
    }

    @Override
    public final void run()
    {
        System.out.println("[INFO]Media thread has started.");

        while (this.session.videoRunning) {
            byte[] arrayOfByte = session.cameraDevice.getVideoData();
            // Empty frames are skipped without sleeping, so the loop polls continuously until data
            // arrives or videoRunning is cleared.
            if (arrayOfByte.length == 0) {
                continue;
            }
            // frames beginning with an H.264 start code are type 0, everything else type 1
            if ((arrayOfByte[0] == 0) && (arrayOfByte[1] == 0) && (arrayOfByte[2] == 0) && (arrayOfByte[3] == 1))
                session.frameType = 0;
            else if ((arrayOfByte[0] == 0) && (arrayOfByte[1] == 0) && (arrayOfByte[2] == 1))
                session.frameType = 0;
            else {
                session.frameType = 1;
            }

            CameraDevice.byteCount = (arrayOfByte.length + CameraDevice.byteCount);

            // A snapshot of a type-1 frame writes the raw bytes to snapshotPath, and that frame is
            // not rendered.
            if ((session.snapshotPending) && (session.frameType == 1)) {
                try {
                    FileOutputStream localFileOutputStream = new FileOutputStream(session.snapshotPath);
                    try {
                        localFileOutputStream.write(arrayOfByte);
                    } finally {
                        localFileOutputStream.close();
                    }
                    String str4 = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                    session.postStatus(false, "图片已保存到" + str4);
                } catch (IOException localIOException) {
                    // On a write failure the parent directory is created, so a later snapshot can
                    // succeed. This one is reported as failed and the request is still cleared.
                    session.postStatus(false, "图片保存失败");
                    try {
                        String str5 = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                        File localFile = new File(str5);
                        if ((!localFile.exists()) && (!localFile.isDirectory()))
                            localFile.mkdir();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    localIOException.printStackTrace();
                }

                session.snapshotPending = false;
                continue;
            }if ((session.snapshotPending) && (session.frameType == 0) && (session.frameCapture != null)) {
                Bitmap bitmap = FrameCapture.captureBitmap();
                if (bitmap != null) {
                    String str1 = session.snapshotPath.substring(0, session.snapshotPath.lastIndexOf("/"));
                    File localFile1 = new File(str1);
                    if (!localFile1.exists()) {
                        localFile1.mkdir();
                    }
                    File localFile2 = new File(session.snapshotPath);
                    if (!localFile2.exists()) {
                        try {
                            localFile2.createNewFile();
                        } catch (IOException localIOException1) {
                            localIOException1.printStackTrace();
                        }
                    }

                    try {
                        BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile2));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, localBufferedOutputStream);
                            localBufferedOutputStream.flush();
                        } finally {
                            localBufferedOutputStream.close();
                        }
                        session.postStatus(false, "图片已保存到" + str1);
                    } catch (FileNotFoundException localFileNotFoundException) {
                        localFileNotFoundException.printStackTrace();
                    } catch (IOException localIOException3) {
                        localIOException3.printStackTrace();
                    }
                }

                session.snapshotPending = false;
                continue;
            }if (session.frameType == 0) {
                // The decoder is created on the first H.264 frame.
                if (session.frameCapture == null)
                    session.frameCapture = new FrameCapture(session.renderer);

                session.frameCapture.decode(arrayOfByte);
                continue;
            }if (1 == session.frameType)
                session.renderer.drawFrame(arrayOfByte, arrayOfByte.length);
        }
        System.out.println("Video receive thread has exited.");
    }
}
