package com.selvenex.ipcam.stream;

/**
 * Writes device audio to session.audioTrack while audioRunning is true. pause clears the flag and
 * joins before releasing the track.
 */
final class AudioPlayThread extends Thread {
    final CameraSession session;
    private CameraDevice device;

    public AudioPlayThread(CameraSession paramCameraDevice, CameraDevice paramMediaFetch) {
        this.device = null;
        this.session = paramCameraDevice;
        this.device = paramMediaFetch;
    }

    @Override
    public final void run() {
        System.out.println("[INFO]Listen thread has started.");
        while (this.session.audioRunning) {
            byte[] arrayOfByte = this.device.getAudioData();
            // A null or empty buffer means no data yet, so it waits 1 ms and polls again.
            if ((arrayOfByte == null) || (arrayOfByte.length == 0)) {
                try {
                    Thread.sleep(1L);
                    continue;
                } catch (InterruptedException localInterruptedException) {
                    continue;
                }
            }

            CameraDevice.byteCount = (arrayOfByte.length + CameraDevice.byteCount);
            this.session.audioTrack.write(arrayOfByte, 0, arrayOfByte.length);
        }

        System.out.println("Video receive thread has exited.");
    }
}
