package com.selvenex.ipcam.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws camera pictures on a SurfaceView, scaled to fill it: still-image frames (JPEG, PNG, BMP)
 * as they come, and the pictures FrameCapture decodes from H.264.
 */
public class VideoRenderer {

    private final SurfaceHolder holder;

    public VideoRenderer(SurfaceView surfaceView) {
        holder = surfaceView.getHolder();
    }

    /**
     * Decodes one still-image frame and draws it.
     */
    public void drawFrame(byte[] frame, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, length);
        if (bitmap != null) {
            drawBitmap(bitmap);
        }
    }

    public synchronized void drawBitmap(Bitmap bitmap) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return; // no surface yet, or it is gone
        }
        try {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
